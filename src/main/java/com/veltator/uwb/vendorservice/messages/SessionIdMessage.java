/*
 * Base for messages carrying one int session id in arg1. For example, session 42 gives arg1 = 42,
 * and extractSessionId returns 42.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public abstract class SessionIdMessage extends TypedMessage {
    private final int mSessionId;

    public static int extractSessionId(Message msg) {
        return msg.arg1;
    }

    public SessionIdMessage(int sessionId) {
        mSessionId = sessionId;
    }

    public int getSessionId() {
        return mSessionId;
    }

    @Override
    public void fill(Message message) {
        // arg1 is a full int, so every session id value round-trips unchanged.
        message.arg1 = mSessionId;
    }
}

/*
 * STOP message carrying only a session id in arg1. from reads arg1 without checking what.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class SessionStopMessage extends SessionIdMessage {

    public static SessionStopMessage from(Message msg) {
        return new SessionStopMessage(SessionIdMessage.extractSessionId(msg));
    }

    public SessionStopMessage(int sessionId) {
        super(sessionId);
    }

    @Override
    public int getMessageType() {
        return CccMessages.STOP;
    }
}

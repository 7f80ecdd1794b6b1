/*
 * CLOSE message carrying only a session id in arg1. from reads arg1 without checking what, so it
 * decodes any message it is given.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class SessionCloseMessage extends SessionIdMessage {

    public static SessionCloseMessage from(Message msg) {
        return new SessionCloseMessage(SessionIdMessage.extractSessionId(msg));
    }

    public SessionCloseMessage(int sessionId) {
        super(sessionId);
    }

    @Override
    public int getMessageType() {
        return CccMessages.CLOSE;
    }
}

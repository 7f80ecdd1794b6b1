/*
 * START message carrying StartParams in serialized form. from casts the extracted value back, so a
 * bundle holding another type fails with ClassCastException.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

import com.veltator.uwb.vendorservice.params.StartParams;

public class SessionStartMessage extends SerializableMessage<StartParams> {

    public static SessionStartMessage from(Message msg) {
        return new SessionStartMessage((StartParams) extractPayload(msg));
    }

    public SessionStartMessage(StartParams params) {
        super(params);
    }

    @Override
    public int getMessageType() {
        return CccMessages.START;
    }
}

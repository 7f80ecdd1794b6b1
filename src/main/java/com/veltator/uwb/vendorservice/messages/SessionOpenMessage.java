/*
 * OPEN message whose payload is a HAL CccSessionParams, stored as a Parcelable. from recovers the
 * params from the data bundle and yields a null payload if the bundle has none.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

import hardware.veltator.uwb.CccSessionParams;

public class SessionOpenMessage extends ParcelableMessage<CccSessionParams> {

    public static SessionOpenMessage from(Message msg) {
        return new SessionOpenMessage(ParcelableMessage.extractPayload(msg));
    }

    public SessionOpenMessage(CccSessionParams payload) {
        super(payload);
    }

    @Override
    public int getMessageType() {
        return CccMessages.OPEN;
    }
}

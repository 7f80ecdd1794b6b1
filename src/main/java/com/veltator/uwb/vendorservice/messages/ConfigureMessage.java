/*
 * Wraps a HAL CccConfig as a CONFIGURE message. get stores it as a Parcelable in the data bundle,
 * and from reads it back.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

import hardware.veltator.uwb.CccConfig;

public class ConfigureMessage extends ParcelableMessage<CccConfig> {

    public static ConfigureMessage from(Message msg) {
        return new ConfigureMessage(ParcelableMessage.extractPayload(msg));
    }

    public ConfigureMessage(CccConfig config) {
        super(config);
    }

    @Override
    public int getMessageType() {
        return CccMessages.CONFIGURE;
    }
}

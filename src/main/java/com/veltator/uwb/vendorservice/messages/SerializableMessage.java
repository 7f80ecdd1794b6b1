/*
 * Serializable variant that stores its payload under the same "payload" key. extractPayload
 * returns a plain Serializable, so each subclass casts it, for example to StartParams or String.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Bundle;
import android.os.Message;

import java.io.Serializable;

public abstract class SerializableMessage<T extends Serializable> extends PayloadMessage<T> {

    public static Serializable extractPayload(Message msg) {
        return msg.getData().getSerializable(BUNDLE_KEY);
    }

    public SerializableMessage(T payload) {
        super(payload);
    }

    @Override
    public void writePayload(T payload, Bundle data) {
        data.putSerializable(BUNDLE_KEY, payload);
    }
}

/*
 * Stores a Parcelable payload under the shared "payload" key. extractPayload returns it as
 * whatever type the caller infers, so a type mismatch fails at the caller, and a bundle without
 * the key yields null.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

public abstract class ParcelableMessage<T extends Parcelable> extends PayloadMessage<T> {

    public static <T extends Parcelable> T extractPayload(Message msg) {
        return msg.getData().getParcelable(PayloadMessage.BUNDLE_KEY);
    }

    public ParcelableMessage(T payload) {
        super(payload);
    }

    @Override
    public void writePayload(T payload, Bundle data) {
        data.putParcelable(PayloadMessage.BUNDLE_KEY, payload);
    }
}

/*
 * Base for messages whose content travels in the data Bundle rather than in arg1. fill builds a
 * fresh Bundle, lets the subclass store the payload under BUNDLE_KEY through writePayload, then
 * attaches it.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Bundle;
import android.os.Message;

public abstract class PayloadMessage<T> extends TypedMessage {
    protected static final String BUNDLE_KEY = "payload";

    private final T mPayload;

    public PayloadMessage(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }

    @Override
    public void fill(Message message) {
        Bundle b = new Bundle();
        writePayload(mPayload, b);
        // setData replaces any bundle the message already held, so other data put there before
        // fill is lost.
        message.setData(b);
    }

    public abstract void writePayload(T payload, Bundle data);
}

/*
 * get takes a pooled Message, sets what from getMessageType, and then calls fill. Subclasses
 * should write only their content in fill, leaving what as set here.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public abstract class TypedMessage {

    public Message get() {
        Message message = Message.obtain();
        message.what = getMessageType();
        fill(message);
        return message;
    }

    public abstract void fill(Message message);

    public abstract int getMessageType();
}

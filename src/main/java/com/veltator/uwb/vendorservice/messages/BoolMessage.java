/*
 * Base for messages carrying one boolean, encoded in Message.arg1 as 1 or 0.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public abstract class BoolMessage extends TypedMessage {

    /**
     * Any arg1 other than 1 decodes as false, so a message that was never filled reads back false.
     */
    protected static boolean getExtraFrom(Message message) {
        return message.arg1 == 1;
    }

    private final boolean mExtra;

    public BoolMessage(boolean extra) {
        mExtra = extra;
    }

    @Override
    public void fill(Message message) {
        message.arg1 = mExtra ? 1 : 0;
    }

    public boolean getExtra() {
        return mExtra;
    }
}

/*
 * SET_ENABLED message carrying the target state as arg1 = 1 or 0. getTargetState returns the same
 * value as getExtra.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class SetEnabledMessage extends BoolMessage {

    public static SetEnabledMessage from(Message msg) {
        return new SetEnabledMessage(BoolMessage.getExtraFrom(msg));
    }

    public SetEnabledMessage(boolean isEnabled) {
        super(isEnabled);
    }

    public boolean getTargetState() {
        return getExtra();
    }

    @Override
    public int getMessageType() {
        return CccMessages.SET_ENABLED;
    }
}

/*
 * SET_NFC_ALWAYS_ON message carrying the flag as arg1 = 1 or 0. Any other arg1 decodes as false.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class SetNfcAlwaysOnMessage extends BoolMessage {

    public static SetNfcAlwaysOnMessage from(Message msg) {
        return new SetNfcAlwaysOnMessage(BoolMessage.getExtraFrom(msg));
    }

    public SetNfcAlwaysOnMessage(boolean isEnabled) {
        super(isEnabled);
    }

    @Override
    public int getMessageType() {
        return CccMessages.SET_NFC_ALWAYS_ON;
    }
}

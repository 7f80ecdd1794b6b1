/*
 * Builds a pooled NFCC_COEX_WATCHDOG message with no arguments or data bundle.
 */
package com.veltator.uwb.vendorservice.messages;

import android.os.Message;

public class NfccCoexWatchdogMessage {
    public Message get() {
        Message msg = Message.obtain();
        msg.what = CccMessages.NFCC_COEX_WATCHDOG;
        return msg;
    }
}

/*
 * Checked exception, with a message and an optional cause, that NfcManagerProvider.getNfcManager
 * may throw.
 */
package com.veltator.uwb.vendorservice.nfc;

public class NfcUnavailableException extends Exception {
    public NfcUnavailableException(String message) {
        super(message);
    }

    public NfcUnavailableException(String message, Throwable e) {
        super(message, e);
    }
}

/*
 * Receives always-on state changes that NfcManager did not request itself.
 */
package com.veltator.uwb.vendorservice.nfc;

public interface NfcStateListener {
    void onAlwaysOnStateChanged(boolean isOn);
}

/*
 * Supplies an NfcManager; getting one may throw NfcUnavailableException.
 */
package com.veltator.uwb.vendorservice.nfc;

public interface NfcManagerProvider {
    NfcManager getNfcManager() throws NfcUnavailableException;
}

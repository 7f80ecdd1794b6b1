/*
 * Checks a country code and writes it, lower-cased, as a system property through the injected
 * SystemPropertiesSetter. Only strings of exactly two characters pass: "US" is written as "us",
 * while null, "" or "USA" throw IllegalArgumentException before anything is logged or written.
 */
package com.veltator.uwb.vendorservice;

import com.veltator.uwb.vendorservice.nfc.NfcManager;
import com.veltator.uwb.vendorservice.se.props.SystemPropertiesSetter;
import com.veltator.uwb.vendorservice.utils.Logger;

/**
 * To handle country code property
 */
public class CountryCode {
    private static final int COUNTRY_CODE_LENGTH = 2;
    private final NfcManager mNfcManager;
    private final SystemPropertiesSetter mSysPropSetter;

    public CountryCode(NfcManager nfcManager, SystemPropertiesSetter sysPropSetter) {
        mNfcManager = nfcManager;
        mSysPropSetter = sysPropSetter;
    }

    public void setCountryCode(String code) throws Exception {
        if (code == null || code.length() != COUNTRY_CODE_LENGTH) {
            throw new IllegalArgumentException("Invalid country code: " + code);
        }

        String newValue = code.toLowerCase();
        // The log shows the code as passed in, not the lower-cased value that writeProp stores.
        Logger.d("Setting country code to: " + code);
        writeProp(newValue);
    }

    private void writeProp(String newValue) {
        Logger.d("Writing country code prop: " + newValue);
        mSysPropSetter.setCountryCode(newValue);
    }
}

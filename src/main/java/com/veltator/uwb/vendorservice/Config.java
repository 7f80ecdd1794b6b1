/*
 * Immutable, serializable holder for the SE reader name; toString prints it in the form
 * Config{readerName='...'} so the value appears directly in log output.
 */
package com.veltator.uwb.vendorservice;

import java.io.Serializable;

/**
 * Service config
 */
public class Config implements Serializable {
    private final String mSeReaderName;

    public Config(String seReaderName) {
        mSeReaderName = seReaderName;
    }

    public String getSeReaderName() {
        return mSeReaderName;
    }

    @Override
    public String toString() {
        return "Config{" + "readerName='" + mSeReaderName + '\'' + '}';
    }
}

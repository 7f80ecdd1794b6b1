/*
 * Reads one system property, named PREFIX plus a suffix, through a SystemPropertiesProvider when
 * constructed, and caches the value. It can then log the value or report it as missing. The name
 * is only a label used in log lines.
 */
package com.veltator.uwb.vendorservice.se.props;

import com.veltator.uwb.vendorservice.utils.Logger;

public class SeProp {
    public static final String PREFIX = "persist.vendor.se.";

    private final SystemPropertiesProvider mPropertiesProvider;
    private final String mName;
    private final String mProp;
    private final String mValue;

    public SeProp(SystemPropertiesProvider propertiesProvider, String name, String prop) {
        mPropertiesProvider = propertiesProvider;
        mName = name;
        mProp = prop;
        // The property is read once here, so later changes to it are not seen by getValue or log.
        mValue = read();
    }

    private String getFullName() {
        return PREFIX + mProp;
    }

    private String read() {
        return mPropertiesProvider.get(getFullName());
    }

    private void logMissing() {
        Logger.w(mName + " [" + getFullName() + "] prop is missing ");
    }

    private void logProp() {
        Logger.i(mName + " [" + getFullName() + "]: " + mValue);
    }

    /**
     * An empty string counts as unset, the same as null.
     */
    public boolean isSet() {
        return mValue != null && !mValue.isEmpty();
    }

    public String getValue() {
        return mValue;
    }

    public void log() {
        if (isSet()) {
            logProp();
        } else {
            logMissing();
        }
    }
}

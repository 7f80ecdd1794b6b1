/*
 * Reads any Android system property by key, and writes the country code into one fixed vendor
 * calibration property, acting as both provider and setter.
 */
package com.veltator.uwb.vendorservice.android.se.props;

import android.os.SystemProperties;

import com.veltator.uwb.vendorservice.se.props.SystemPropertiesProvider;
import com.veltator.uwb.vendorservice.se.props.SystemPropertiesSetter;

public class DefaultSystemPropsManager implements SystemPropertiesProvider, SystemPropertiesSetter {

    private static final String COUNTRY_CODE_PROP = "vendor.uwb.calibration.country_code";

    @Override
    public String get(final String key) {
        return SystemProperties.get(key);
    }

    @Override
    public void setCountryCode(String countryCodeByteString) {
        // The string is written exactly as given, with no format check here.
        SystemProperties.set(COUNTRY_CODE_PROP, countryCodeByteString);
    }

}

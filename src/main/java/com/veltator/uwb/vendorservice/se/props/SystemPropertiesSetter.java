/*
 * Writes a country code; implementations decide how it is stored.
 */
package com.veltator.uwb.vendorservice.se.props;

public interface SystemPropertiesSetter {
    void setCountryCode(String countryCode);
}

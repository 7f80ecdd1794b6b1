/*
 * Creates SeProp objects that share one properties provider, so callers pass only a label and a
 * property suffix.
 */
package com.veltator.uwb.vendorservice.se.props;

public class SePropFactory {
    private final SystemPropertiesProvider mPropertiesProvider;

    public SePropFactory(SystemPropertiesProvider propertiesProvider) {
        mPropertiesProvider = propertiesProvider;
    }

    /**
     * Each call builds a new SeProp, which reads the property at that moment.
     */
    public SeProp getSeProp(String name, String prop) {
        return new SeProp(mPropertiesProvider, name, prop);
    }
}

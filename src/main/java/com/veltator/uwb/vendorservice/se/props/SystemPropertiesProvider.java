/*
 * Looks up a system property by its full name. SeProp treats null or empty results as unset.
 */
package com.veltator.uwb.vendorservice.se.props;

public interface SystemPropertiesProvider {
    String get(String name);
}

/*
 * Maps a HAL CccConfig to the service's Config, carrying over only the secure-element reader name.
 */
package com.veltator.uwb.vendorservice.converters;

import com.veltator.uwb.vendorservice.Config;

import hardware.veltator.uwb.CccConfig;

public class HalConfigConverter {

    public static Config convert(CccConfig halConfig) {
        return new Config(halConfig.seReaderName);
    }
}

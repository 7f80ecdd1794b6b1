package com.veltator.uwb.vendorservice;

/**
 * Static storage of the version of the library
 */
public class VersionInfo {
    /**
     * UwbApp logs this once at startup as the service version.
     */
    public static final String NAME = "1.11-RC1";
}

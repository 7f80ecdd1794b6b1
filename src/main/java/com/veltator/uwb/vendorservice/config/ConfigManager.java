/*
 * Holds the current Config in memory; getConfig returns null until setConfig is first called, and
 * each call replaces the previous value.
 */
package com.veltator.uwb.vendorservice.config;

import com.veltator.uwb.vendorservice.Config;
import com.veltator.uwb.vendorservice.utils.Logger;

public class ConfigManager {
    private Config mConfig;

    public void setConfig(Config config) {
        Logger.d("Setting config to " + config);
        mConfig = config;
    }

    public Config getConfig() {
        return mConfig;
    }
}

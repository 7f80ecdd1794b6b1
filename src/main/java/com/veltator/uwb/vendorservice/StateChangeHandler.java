package com.veltator.uwb.vendorservice;

/**
 * Handler to report when the card state changes
 */
public interface StateChangeHandler {
    /**
     * The flag tells whether UWB is available after the card state change.
     */
    void setEnabled(boolean isUwbAvailable);
}

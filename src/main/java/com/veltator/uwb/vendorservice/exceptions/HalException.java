package com.veltator.uwb.vendorservice.exceptions;

/**
 * Thrown when a call to HAL fails for some reason.
 */
public class HalException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public HalException(String message) {
        super(message);
    }
}

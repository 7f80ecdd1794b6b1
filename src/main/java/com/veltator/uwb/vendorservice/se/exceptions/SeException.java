/*
 * Checked error for secure-element failures, optionally keeping the underlying cause.
 */
package com.veltator.uwb.vendorservice.se.exceptions;

public class SeException extends Exception {
    public SeException(String errorMessage) {
        super(errorMessage);
    }

    public SeException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
    }
}

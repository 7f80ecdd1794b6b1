/*
 * Unchecked exception with a fixed message saying the CCC service is not initialized.
 */
package com.veltator.uwb.vendorservice.exceptions;

public class NotInitializedException extends RuntimeException {

    public NotInitializedException() {
        super("CCC Service is not initialized");
    }

}

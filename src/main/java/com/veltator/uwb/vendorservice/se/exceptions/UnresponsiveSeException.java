/*
 * SeException with a fixed message for when the SE gives no response.
 */
package com.veltator.uwb.vendorservice.se.exceptions;

public class UnresponsiveSeException extends SeException {
    public UnresponsiveSeException() {
        super("No response from SE");
    }
}

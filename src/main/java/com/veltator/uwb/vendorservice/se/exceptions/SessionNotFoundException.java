/*
 * Checked error carrying a message about a session not found.
 */
package com.veltator.uwb.vendorservice.se.exceptions;

public class SessionNotFoundException extends Exception {
    public SessionNotFoundException(String errorMessage) {
        super(errorMessage);
    }
}

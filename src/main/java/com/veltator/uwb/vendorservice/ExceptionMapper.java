package com.veltator.uwb.vendorservice;

import com.veltator.uwb.vendorservice.exceptions.CccStateException;
import com.veltator.uwb.vendorservice.se.exceptions.LifecycleException;
import com.veltator.uwb.vendorservice.se.exceptions.SessionNotFoundException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;

/**
 * Maps exceptions to status codes
 */
public class ExceptionMapper {
    /**
     * Any exception not matched below maps to 1. UsraException is checked first so that its own
     * status word decides the code.
     */
    public static int getErrorCode(Exception e) {
        if (e instanceof UsraException) {
            return mapUsraException((UsraException) e);
        } else if (e instanceof CccStateException || e instanceof LifecycleException) {
            return 3;
        } else if (e instanceof SessionNotFoundException) {
            return 4;
        }

        return 1;
    }

    // Maps the SE status word to a status code
    private static int mapUsraException(UsraException e) {
        // Status words not listed here fall back to 1, the same code as unknown exceptions.
        switch (e.getErrorCode()) {
            case 25602:
                return 2;
            case 27013:
                return 3;
            case 27272:
                return 4;
            default:
                return 1;
        }
    }
}

package com.veltator.uwb.vendorservice;

import com.veltator.uwb.vendorservice.exceptions.CccStateException;
import com.veltator.uwb.vendorservice.se.exceptions.LifecycleException;
import com.veltator.uwb.vendorservice.se.exceptions.SessionNotFoundException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;

import hardware.veltator.uwb.CccProtocolError;

/**
 * Maps exceptions to status codes
 */
public class ExceptionMapper {
    /**
     * Any exception not matched below maps to UNKNOWN. UsraException is checked first so that its
     * own status word decides the code.
     */
    public static int getErrorCode(Exception e) {
        if (e instanceof UsraException) {
            return mapUsraException((UsraException) e);
        } else if (e instanceof CccStateException || e instanceof LifecycleException) {
            return CccProtocolError.LIFECYCLE;
        } else if (e instanceof SessionNotFoundException) {
            return CccProtocolError.NOT_FOUND;
        }

        return CccProtocolError.UNKNOWN;
    }

    // Maps the SE status word to a status code
    private static int mapUsraException(UsraException e) {
        // Status words not listed here fall back to UNKNOWN, the same code as unknown exceptions.
        switch (e.getErrorCode()) {
            case Rsp.RESULT_ERR_BUSY:
                return CccProtocolError.SE_BUSY;
            case Rsp.RESULT_ERR_CONDITION_NOT_SATISFIED:
                return CccProtocolError.LIFECYCLE;
            case Rsp.RESULT_ERR_NOT_FOUND:
                return CccProtocolError.NOT_FOUND;
            default:
                return CccProtocolError.UNKNOWN;
        }
    }
}

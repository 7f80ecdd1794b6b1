/*
 * Checked error holding a numeric result code, matched against the Rsp result constants.
 */
package com.veltator.uwb.vendorservice.se.exceptions;

import com.veltator.uwb.vendorservice.se.rsp.Rsp;

public class UsraException extends Exception {
    private final int mErrorCode;

    public UsraException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * False for null or any other exception type, because instanceof fails on them. Only an error
     * code equal to RESULT_ERR_NOT_FOUND returns true.
     */
    public static boolean isSessionNotFound(Exception e) {
        return e instanceof UsraException &&
                ((UsraException) e).getErrorCode() == Rsp.RESULT_ERR_NOT_FOUND;
    }
}

/*
 * Checked error for a session found in an unexpected state. The byte constructor names the state
 * through SessionStateRsp.getName.
 */
package com.veltator.uwb.vendorservice.se.exceptions;

import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;

public class LifecycleException extends Exception {
    public LifecycleException(String message) {
        super(message);
    }

    public LifecycleException(byte state) {
        this("Unexpected USRA state: " + SessionStateRsp.getName(state));
    }
}

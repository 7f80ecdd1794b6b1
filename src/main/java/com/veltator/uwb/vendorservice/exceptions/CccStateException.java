/*
 * Checked exception for an operation requested while the controller is in a state that forbids it.
 * The message reads "Can't <operation> from state <state>", and both parts stay readable through
 * the getters.
 */
package com.veltator.uwb.vendorservice.exceptions;

import com.veltator.uwb.vendorservice.CccController;

public class CccStateException extends Exception {
    private final String mOperation;
    private final CccController.State mState;

    public CccStateException(String operation, CccController.State state) {
        super("Can't " + operation + " from state " + state);
        mOperation = operation;
        mState = state;
    }

    public String getOperation() {
        return mOperation;
    }

    public CccController.State getState() {
        return mState;
    }
}

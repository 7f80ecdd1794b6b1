/*
 * Requests that a session be suspended: instruction 0x09, with the session ID as data.
 */
package com.veltator.uwb.vendorservice.se.apdus;

public class SuspendSessionApdu extends SessionIdApdu {
    private static final byte INS = 0x09;

    public SuspendSessionApdu(int sessionId) {
        super(INS, sessionId);
    }
}

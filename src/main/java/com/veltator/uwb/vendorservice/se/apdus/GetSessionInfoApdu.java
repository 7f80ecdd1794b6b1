/*
 * Requests a session's information: instruction 0x04, with the session ID as data.
 */
package com.veltator.uwb.vendorservice.se.apdus;

public class GetSessionInfoApdu extends SessionIdApdu {
    private static final byte INS = 0x04;

    public GetSessionInfoApdu(int sessionId) {
        super(INS, sessionId);
    }
}

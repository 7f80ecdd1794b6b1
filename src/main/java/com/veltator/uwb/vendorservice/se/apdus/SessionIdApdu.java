/*
 * Base for commands whose only data is a session ID, with P1 and P2 left at zero.
 */
package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

public class SessionIdApdu extends Apdu {
    protected SessionIdApdu(byte ins, int sessionId) {
        super(ins, buildData(sessionId));
    }

    /**
     * The session ID, written with writeInt, is the entire data field.
     */
    protected static byte[] buildData(int sessionId) {
        return new CustomByteArrayOutputStream()
                .writeInt(sessionId)
                .toByteArray();
    }
}

package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

public class RecoverSessionApdu extends Apdu {
    private static final byte INS = 0x07;

    public RecoverSessionApdu(int sessionId, byte sessionState, long uwbT0) {
        super(INS, buildData(sessionId, sessionState, uwbT0));
    }

    /**
     * The data is the session ID, then the state byte, then UWB T0. The field order
     * must match what the receiver parses.
     */
    private static byte[] buildData(int sessionId, byte sessionState, long uwbT0) {
        return new CustomByteArrayOutputStream()
                .writeInt(sessionId)
                .writeByte(sessionState)
                .writeLong(uwbT0)
                .toByteArray();
    }
}

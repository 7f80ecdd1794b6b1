package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

public class RecoverSessionApdu extends Apdu {
    private static final byte INS = 0x07;

    public RecoverSessionApdu(int sessionId, byte sessionState, long seqNumber) {
        super(INS, buildData(sessionId, sessionState, seqNumber));
    }

    /**
     * The data is the session ID, then the state byte, then the sequence number. The field order
     * must match what the receiver parses.
     */
    private static byte[] buildData(int sessionId, byte sessionState, long seqNumber) {
        return new CustomByteArrayOutputStream()
                .writeInt(sessionId)
                .writeByte(sessionState)
                .writeLong(seqNumber)
                .toByteArray();
    }
}

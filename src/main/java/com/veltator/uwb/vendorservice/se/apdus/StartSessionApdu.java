package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

public class StartSessionApdu extends Apdu {
    private static final byte INS = 0x05;

    public StartSessionApdu(OpenParams openParams, long seqNumber) {
        super(INS, buildData(openParams, seqNumber));
    }

    /**
     * Field order and widths are fixed. Reordering a field or changing a write width shifts every
     * later field, and the sequence number always comes last.
     */
    private static byte[] buildData(OpenParams openParams, long seqNumber) {
        return new CustomByteArrayOutputStream()
                .writeShort(openParams.getProtocolVersion())
                .writeShort(openParams.getConfigId())
                .writeByte(openParams.getPulseShape())
                .writeInt(openParams.getSessionId())
                .writeByte(openParams.getRanMultiplier())
                .writeByte(openParams.getChapsPerSlots())
                .writeByte(openParams.getNumResponders())
                .writeByte(openParams.getSlotsPerRound())
                .writeByte(openParams.getSyncCodeIndex())
                .writeByte(openParams.getUwbChannel())
                .writeByte(openParams.getHoppingBitmask())
                .writeLong(seqNumber)
                .toByteArray();
    }
}

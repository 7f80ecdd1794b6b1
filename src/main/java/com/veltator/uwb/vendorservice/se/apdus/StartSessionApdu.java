/*
 * Builds the start-session command (instruction 0x05). Its data packs the session's open
 * parameters from OpenParams and then the given UWB T0, using CustomByteArrayOutputStream's
 * fixed-width writes.
 */
package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

public class StartSessionApdu extends Apdu {
    private static final byte INS = 0x05;

    /**
     * openParams must be non-null, since each of its getters is called while building the data.
     */
    public StartSessionApdu(OpenParams openParams, long uwbT0) {
        super(INS, buildData(openParams, uwbT0));
    }

    /**
     * Field order and widths are fixed. Reordering a field or changing a write width shifts every
     * later field, and UWB T0 always comes last.
     */
    private static byte[] buildData(OpenParams openParams, long uwbT0) {
        // The session ID sits after the protocol version, config ID and pulse shape, not at the
        // front as in SessionIdApdu commands. So this data cannot be read with that layout.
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
                .writeLong(uwbT0)
                .toByteArray();
    }
}

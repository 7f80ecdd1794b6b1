/*
 * Copies a HAL CccSessionParams into an OpenParams by passing each of its eleven fields to the
 * matching builder setter. Values pass through unchanged, with no range checks or unit conversion
 * in this class.
 */
package com.veltator.uwb.vendorservice.converters;

import com.veltator.uwb.vendorservice.params.OpenParams;

import hardware.veltator.uwb.CccSessionParams;

public class HalOpenParamsConverter {

    /**
     * The HAL field chapsPerSlot feeds setChapsPerSlots; the names differ slightly, so check both
     * sides when adding or renaming a field.
     */
    public OpenParams convert(CccSessionParams params) {
        // @formatter:off
        return new OpenParams.Builder()
                .setSessionId(params.sessionId)
                .setProtocolVersion(params.protocolVersion)
                .setConfigId(params.configId)
                .setPulseShape(params.pulseShape)
                .setRanMultiplier(params.ranMultiplier)
                .setChapsPerSlots(params.chapsPerSlot)
                .setNumResponders(params.numResponders)
                .setSlotsPerRound(params.slotsPerRound)
                .setSyncCodeIndex(params.syncCodeIndex)
                .setUwbChannel(params.uwbChannel)
                .setHoppingBitmask(params.hoppingBitmask).build();
        // @formatter:on
    }
}

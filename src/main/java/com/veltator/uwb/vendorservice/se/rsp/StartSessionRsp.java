/*
 * Parses a start-session response into STS index 0 and the hop-mode key, then packs them into
 * UsraSessionStartedParams.
 */
package com.veltator.uwb.vendorservice.se.rsp;

import com.veltator.uwb.vendorservice.params.UsraSessionStartedParams;

import java.nio.ByteBuffer;

public class StartSessionRsp extends Rsp {
    private int mStsIndex0;
    private int mHopModeKey;

    public StartSessionRsp(byte[] rsp) {
        super(rsp);

        // Both fields are read only when the response has more than eight bytes; shorter responses
        // leave them at 0.
        if (rsp.length > 8) {
            mStsIndex0 = readStsIndex0(rsp);
            mHopModeKey = readHopModeKey(rsp);
        }
    }

    public StartSessionRsp(int stsIndex0, int hopModeKey) {
        super(RESULT_SUCCESS);

        mStsIndex0 = stsIndex0;
        mHopModeKey = hopModeKey;
    }

    /**
     * Bytes 0 to 3, read big-endian.
     */
    private int readStsIndex0(byte[] rsp) {
        return readInt(rsp[0], rsp[1], rsp[2], rsp[3]);
    }

    /**
     * Bytes 4 to 7, read big-endian, right after STS index 0.
     */
    private int readHopModeKey(byte[] rsp) {
        return readInt(rsp[4], rsp[5], rsp[6], rsp[7]);
    }

    private int readInt(byte a, byte b, byte c, byte d) {
        return ByteBuffer.wrap(new byte[] {a, b, c, d}).getInt();
    }

    public int getStsIndex0() {
        return mStsIndex0;
    }

    public int getHopModeKey() {
        return mHopModeKey;
    }

    public UsraSessionStartedParams toParams() {
        return new UsraSessionStartedParams(getStsIndex0(), getHopModeKey());
    }
}

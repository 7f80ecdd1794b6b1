/*
 * Holds the status word of a secure-element response, taken from the response's last two bytes or
 * given directly. It compares that status with the result codes listed here.
 */
package com.veltator.uwb.vendorservice.se.rsp;

import java.nio.ByteBuffer;

public class Rsp {
    public static final short RESULT_SUCCESS = (short) 0x9000;
    public static final short RESULT_ERR_SYNC_TIME_FAILED = (short) 0xFFF6;
    public static final short RESULT_ERR_GENERIC = (short) 0xFFF5;
    public static final short RESULT_ERR_BUSY = (short) 0x6402;
    public static final short RESULT_ERR_START_OPERATION_FAILED = (short) 0x6502;
    public static final short RESULT_ERR_SET_PARAM_FAILED = (short) 0x6505;
    public static final short RESULT_ERR_START_SESSION_FAILED = (short) 0x6506;
    public static final short RESULT_ERR_SECURITY_NOT_SATISFIED = (short) 0x6982;
    public static final short RESULT_ERR_CONDITION_NOT_SATISFIED = (short) 0x6985;
    public static final short RESULT_ERR_DATA = (short) 0x6A80;
    public static final short RESULT_ERR_NOT_FOUND = (short) 0x6A88;
    public static final short RESULT_ERR_PARAMS = (short) 0x6A86;
    public static final short RESULT_ERR_RESOURCES = (short) 0x6A84;

    private final int result;

    /**
     * rsp must hold at least two bytes, or indexing throws. The status is read big-endian, the
     * ByteBuffer default, so trailing bytes 0x90 0x00 give 0x9000.
     */
    public Rsp(byte[] rsp) {
        int rspLength = rsp.length;
        byte result0 = rsp[rspLength - 2];
        byte result1 = rsp[rspLength - 1];

        // The short is sign-extended into the int, so 0x9000 is stored as -28672. That matches
        // RESULT_SUCCESS, which is widened the same way when compared.
        result = readShort(result0, result1);
    }

    /**
     * The status must be given in the same sign-extended form the constants widen to. For example,
     * RESULT_SUCCESS gives -28672, while a plain int 0x9000 would not match it.
     */
    public Rsp(int status) {
        this.result = status;
    }

    private short readShort(byte a, byte b) {
        return ByteBuffer.wrap(new byte[] {a, b})
                .getShort();
    }

    public int getResult() {
        return result;
    }

    public boolean isSuccess() {
        return getResult() == RESULT_SUCCESS;
    }
}

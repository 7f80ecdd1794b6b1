/*
 * Response carrying a session state byte along with the status word. The state constants are
 * distinct single bits, and getName turns a state into a readable label for messages.
 */
package com.veltator.uwb.vendorservice.se.rsp;

import com.veltator.uwb.vendorservice.utils.HexUtils;

public class SessionStateRsp extends Rsp {
    public static final byte SESSION_CREATED = 0x01;
    public static final byte SESSION_RUNNING = 0x02;
    public static final byte SESSION_SUSPEND_PENDING = 0x4;
    public static final byte SESSION_SUSPENDED = 0x8;
    public static final byte SESSION_TERMINATE_PENDING = 0x10;

    private static final int RSP_LENGTH = 0x3;

    private byte mState;

    public SessionStateRsp(byte[] rsp) {
        super(rsp);

        // Only a three-byte response (state byte plus status word) yields a state. Any other
        // length leaves mState at 0, which matches no constant.
        if (rsp.length == RSP_LENGTH) {
            mState = rsp[0];
        }
    }

    /**
     * Builds a successful response for a known state without any response bytes.
     */
    public SessionStateRsp(byte sessionState) {
        super(Rsp.RESULT_SUCCESS);
        mState = sessionState;
    }

    public byte getState() {
        return mState;
    }

    /**
     * Values that match no constant, including 0, fall to the default and are shown in hex.
     */
    public static String getName(byte state) {
        switch (state) {
            case SESSION_CREATED:
                return "SESSION_CREATED";
            case SESSION_RUNNING:
                return "SESSION_RUNNING";
            case SESSION_SUSPEND_PENDING:
                return "SESSION_SUSPEND_PENDING";
            case SESSION_SUSPENDED:
                return "SESSION_SUSPENDED";
            case SESSION_TERMINATE_PENDING:
                return "SESSION_TERMINATE_PENDING";
            default:
                return "UNKNOWN STATE: " + HexUtils.byteToHex(state);
        }
    }
}

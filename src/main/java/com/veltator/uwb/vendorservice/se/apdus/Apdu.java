/*
 * Builds command APDUs for the secure element. Subclasses supply an instruction byte, two
 * parameter bytes and optional data. toByteArray writes them after a fixed class byte.
 */
package com.veltator.uwb.vendorservice.se.apdus;

import com.veltator.uwb.vendorservice.utils.CustomByteArrayOutputStream;

import java.util.Arrays;

public class Apdu {
    /**
     * Written as the first byte of every serialised command, ahead of the instruction.
     */
    public static final byte DEFAULT_CHANNEL = (byte) 0x80;
    private final byte mIns;
    private final byte mP1;
    private final byte mP2;
    private final byte[] mData;

    protected Apdu(byte ins, byte p1, byte p2, byte[] data) {
        mIns = ins;
        mP1 = p1;
        mP2 = p2;
        mData = data;
    }

    protected Apdu(byte ins, byte[] data) {
        this(ins, (byte) 0x00, (byte) 0x00, data);
    }

    public byte[] toByteArray() {
        CustomByteArrayOutputStream dataStream = new CustomByteArrayOutputStream()
                .writeByte(DEFAULT_CHANNEL)
                .writeByte(mIns)
                .writeByte(mP1)
                .writeByte(mP2);

        // With null data no length byte is written, so the frame is only the four header bytes.
        if (mData != null) {
            int length = mData.length;
            // The data length goes out as one byte just before the data. For example, data of N
            // bytes gives 0x80, INS, P1, P2, then N, then the N data bytes.
            dataStream.writeByte(length)
                    .write(mData, 0, length);
        }

        return dataStream.toByteArray();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Both sides must be the same concrete class, so two subclasses with equal fields still
        // differ. Data arrays are compared by content.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Apdu apdu = (Apdu) object;

        return mIns == apdu.mIns
                && mP1 == apdu.mP1
                && mP2 == apdu.mP2
                && Arrays.equals(mData, apdu.mData);
    }
}

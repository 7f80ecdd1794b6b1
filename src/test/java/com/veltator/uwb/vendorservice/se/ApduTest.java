/*
 * Checks the USRA command bytes and response parsing. Each command starts with 0x80, an
 * instruction byte, two zero bytes and a data length, followed by big-endian fields. Each response
 * ends in a two-byte status word that the parsers read before any data.
 */
package com.veltator.uwb.vendorservice.se;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.se.apdus.GetSessionInfoApdu;
import com.veltator.uwb.vendorservice.se.apdus.RecoverSessionApdu;
import com.veltator.uwb.vendorservice.se.apdus.StartSessionApdu;
import com.veltator.uwb.vendorservice.se.apdus.SuspendSessionApdu;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;
import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;
import com.veltator.uwb.vendorservice.se.rsp.StartSessionRsp;

import org.junit.Test;

/** The USRA commands' bytes and the parsing of their responses. */
public class ApduTest {
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void commandsCarryTheirFieldsBigEndian() {
        OpenParams params = new OpenParams.Builder().setSessionId(0x01020304).setProtocolVersion(0x0100)
                .setConfigId(0x0203).setPulseShape((byte) 5).setRanMultiplier((byte) 6).setChapsPerSlots((byte) 7)
                .setNumResponders((byte) 8).setSlotsPerRound((byte) 9).setSyncCodeIndex((byte) 10)
                .setUwbChannel((byte) 11).setHoppingBitmask((byte) 0xFF).build();

        // The 24 data bytes are the protocol version and config id as two bytes each, the pulse
        // shape, the four-byte session id, the seven remaining byte fields and six zero bytes,
        // ending with 0x03 0xE8, which is 1000. Only two bytes of the int protocol version are
        // sent.
        assertArrayEquals(bytes(0x80, 0x05, 0, 0, 24, 0x01, 0x00, 0x02, 0x03, 5, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 0xFF,
                0, 0, 0, 0, 0, 0, 0x03, 0xE8), new StartSessionApdu(params, 1000).toByteArray());
        // The 13 data bytes are id 42 as four bytes, the byte 6, and 0x100000002 as eight bytes: 0
        // 0 0 1 0 0 0 2.
        assertArrayEquals(bytes(0x80, 0x07, 0, 0, 13, 0, 0, 0, 42, 6, 0, 0, 0, 1, 0, 0, 0, 2),
                new RecoverSessionApdu(42, (byte) 6, 0x100000002L).toByteArray());
        // GetSessionInfo and SuspendSession differ only in the instruction byte, 0x04 and 0x09,
        // and each carries the id as four bytes.
        assertArrayEquals(bytes(0x80, 0x04, 0, 0, 4, 0, 0, 0, 42), new GetSessionInfoApdu(42).toByteArray());
        assertArrayEquals(bytes(0x80, 0x09, 0, 0, 4, 0, 0, 0, 42), new SuspendSessionApdu(42).toByteArray());
        // Equality holds for the same command and id but not across command types.
        assertEquals(new SuspendSessionApdu(42), new SuspendSessionApdu(42));
        assertNotEquals(new SuspendSessionApdu(42), new GetSessionInfoApdu(42));
    }

    @Test
    public void theStatusWordIsTheLastTwoBytes() {
        // Success is read from the final 0x90 0x00, whatever data comes before it.
        assertTrue(new Rsp(bytes(1, 2, 0x90, 0x00)).isSuccess());
        Rsp notFound = new Rsp(bytes(0x6A, 0x88));
        assertFalse(notFound.isSuccess());
        assertEquals(Rsp.RESULT_ERR_NOT_FOUND, notFound.getResult());
    }

    @Test
    public void sessionStateIsReadOnlyFromAThreeByteResponse() {
        // The state byte is read only when the response is exactly one state byte plus the status
        // word; a four-byte response gives 0.
        assertEquals(SessionStateRsp.SESSION_SUSPENDED, new SessionStateRsp(bytes(0x08, 0x90, 0x00)).getState());
        assertEquals(0, new SessionStateRsp(bytes(0x08, 0x01, 0x90, 0x00)).getState());
    }

    @Test
    public void startResponseCarriesStsIndexAndHopModeKey() {
        // The data bytes 0 0 0x03 0xE8 give STS index 1000. The bytes 0x80 0 0 1 give hop mode key
        // 0x80000001, which is negative as an int. A response holding only the status word gives
        // index 0.
        StartSessionRsp rsp = new StartSessionRsp(bytes(0, 0, 0x03, 0xE8, 0x80, 0, 0, 1, 0x90, 0x00));
        assertEquals(1000, rsp.toParams().getStsIndex0());
        assertEquals(0x80000001, rsp.toParams().getHopModeKey());
        assertEquals(0, new StartSessionRsp(bytes(0x90, 0x00)).getStsIndex0());
    }
}

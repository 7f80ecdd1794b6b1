/*
 * Decodes only the class byte and four instructions, and keeps session states in a map that move
 * checks and changes under a lock. Start needs the created state, recover needs suspended and
 * suspend needs running; any other state, or an unknown session, returns an error status word.
 */
package com.veltator.uwb.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;

import com.veltator.uwb.vendorservice.se.SystemSeConnection;
import com.veltator.uwb.vendorservice.se.apdus.Apdu;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;
import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSecureElementService;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Stand-in for the USRA applet on the embedded secure element (a device). Robolectric's OMAPI
 * service (SEService's binding, reader, session and channel) hands the channel's APDUs to it. It
 * keeps the state of each session and answers the USRA commands built in se/apdus with the status
 * words of se/rsp/Rsp.
 */
public class UsraApplet extends ShadowSecureElementService.MockApplet {
    private static final int HEADER_LENGTH = 5;
    private static final int START_SESSION_ID_OFFSET = 5;
    private final Map<Integer, Byte> mSessions = new ConcurrentHashMap<>();

    /** Puts the applet behind the reader and lets SEService bind the secure element service. */
    public static UsraApplet install(String readerName) {
        UsraApplet applet = new UsraApplet(readerName);
        ShadowSecureElementService.addMockApplet(applet);
        Intent intent = new Intent("android.se.omapi.ISecureElementService")
                .setClassName("com.android.se", "com.android.se.SecureElementService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), new Binder());
        return applet;
    }

    public UsraApplet(String readerName) {
        super(readerName, SystemSeConnection.USRA_AID);
    }

    /** The secure element now holds this session, created. */
    public void createSession(int sessionId) {
        mSessions.put(sessionId, SessionStateRsp.SESSION_CREATED);
    }

    /** The session's state, or null when the secure element does not hold it. */
    public Byte getState(int sessionId) {
        return mSessions.get(sessionId);
    }

    @Override
    public byte[] processRequestApdu(byte[] command) {
        if (command[0] != Apdu.DEFAULT_CHANNEL) { // class not supported
            return status((short) 0x6E00);
        }
        ByteBuffer data = ByteBuffer.wrap(command, HEADER_LENGTH, command.length - HEADER_LENGTH);
        switch (command[1]) {
            case 0x04: { // get session info
                Byte state = mSessions.get(data.getInt());
                return state == null ? status(Rsp.RESULT_ERR_NOT_FOUND) : new byte[] {state, (byte) 0x90, 0x00};
            }
            case 0x05: { // start session: the session id follows version, config id and pulse shape
                int sessionId = data.getInt(HEADER_LENGTH + START_SESSION_ID_OFFSET);
                long uwbT0 = data.getLong(command.length - Long.BYTES);
                return started(command, sessionId, SessionStateRsp.SESSION_CREATED, uwbT0);
            }
            case 0x07: { // recover session: session id, state byte, sequence number
                int sessionId = data.getInt();
                data.get();
                return started(command, sessionId, SessionStateRsp.SESSION_SUSPENDED, data.getLong());
            }
            case 0x09: { // suspend session
                short result = move(data.getInt(), SessionStateRsp.SESSION_RUNNING, SessionStateRsp.SESSION_SUSPENDED);
                return status(result);
            }
            default: // instruction not supported
                return status((short) 0x6D00);
        }
    }

    /**
     * Runs the session from the given state and answers STS index 0 (the sequence number's low
     * bits) and the hop mode key (a CRC of the command), four bytes each.
     */
    private byte[] started(byte[] command, int sessionId, byte from, long uwbT0) {
        short result = move(sessionId, from, SessionStateRsp.SESSION_RUNNING);
        if (result != Rsp.RESULT_SUCCESS) {
            return status(result);
        }
        CRC32 crc = new CRC32();
        crc.update(command);
        return ByteBuffer.allocate(10).putInt((int) uwbT0).putInt((int) crc.getValue())
                .putShort(Rsp.RESULT_SUCCESS).array();
    }

    private synchronized short move(int sessionId, byte from, byte to) {
        Byte state = mSessions.get(sessionId);
        if (state == null) {
            return Rsp.RESULT_ERR_NOT_FOUND;
        }
        if (state != from) {
            return Rsp.RESULT_ERR_CONDITION_NOT_SATISFIED;
        }
        mSessions.put(sessionId, to);
        return Rsp.RESULT_SUCCESS;
    }

    private static byte[] status(short statusWord) {
        return ByteBuffer.allocate(2).putShort(statusWord).array();
    }
}

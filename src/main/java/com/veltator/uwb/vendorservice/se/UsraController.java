package com.veltator.uwb.vendorservice.se;

import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.params.UsraSessionStartedParams;
import com.veltator.uwb.vendorservice.se.apdus.GetSessionInfoApdu;
import com.veltator.uwb.vendorservice.se.apdus.RecoverSessionApdu;
import com.veltator.uwb.vendorservice.se.apdus.StartSessionApdu;
import com.veltator.uwb.vendorservice.se.apdus.SuspendSessionApdu;
import com.veltator.uwb.vendorservice.se.exceptions.SeException;
import com.veltator.uwb.vendorservice.se.tasks.ApduTaskFactory;

/**
 * Runs USRA session operations as APDU tasks from ApduTaskFactory. connect() must succeed before
 * any of them.
 */
public class UsraController {
    private final OmapiInterface mOmapi;
    private final ApduTaskFactory mTaskFactory;

    public UsraController(OmapiInterface omapi, ApduTaskFactory taskFactory) {
        mOmapi = omapi;
        mTaskFactory = taskFactory;
    }

    public void connect() throws SeException {
        mOmapi.connect();
    }

    public void disconnect() {
        mOmapi.disconnect();
    }

    /**
     * Gets the session state
     *
     * @param sessionId of the session whose state should be retrieved
     * @return the session state
     * @throws Exception in case of failure
     */
    public byte getState(int sessionId) throws Exception {
        GetSessionInfoApdu command = new GetSessionInfoApdu(sessionId);
        // Only the state byte of the session info response is returned.
        return mTaskFactory.getSessionInfoTask().execute(command).getState();
    }

    /**
     * Starts the session
     *
     * @param openParams session open parameters
     * @param uwbT0 time instant T0, based on UWBS local reference time
     * @return the session started parameters
     * @throws Exception in case of failure
     */
    public UsraSessionStartedParams startSession(
            OpenParams openParams,
            long uwbT0
    ) throws Exception {
        StartSessionApdu command = new StartSessionApdu(openParams, uwbT0);
        // Task failures propagate to the caller. The response is converted to
        // UsraSessionStartedParams.
        return mTaskFactory.startSessionTask().execute(command).toParams();
    }

    /**
     * Recovers the session
     *
     * @param sessionId session ID of the session that needs to be recovered
     * @param appState state byte of the session
     * @param uwbT0 time instant T0, based on UWBS local reference time
     * @return the session started parameters
     * @throws Exception in case of failure
     */
    public UsraSessionStartedParams recoverSession(
            int sessionId,
            int appState,
            long uwbT0
    ) throws Exception {
        // Only the low 8 bits of appState are kept, so 0x1A5 becomes 0xA5. Java bytes are signed,
        // so 0xA5 reads back as -91.
        byte stateByte = (byte) appState;
        RecoverSessionApdu command = new RecoverSessionApdu(sessionId, stateByte, uwbT0);
        return mTaskFactory.recoverSessionTask().execute(command).toParams();
    }

    /**
     * Suspends the session
     *
     * @param sessionId which should be suspended
     * @throws Exception in case of failure
     */
    public void suspendSession(int sessionId) throws Exception {
        SuspendSessionApdu command = new SuspendSessionApdu(sessionId);
        // The response is discarded. Success only means that execute() did not throw.
        mTaskFactory.suspendSessionTask().execute(command);
    }
}

/*
 * Runs the lifecycle of one CCC ranging session on the USRA secure element as a state machine held
 * in mState. Each request checks mState, reads the session's USRA state with getState, sends the
 * USRA command and moves to the next state. Suspend and some close and disable paths stop in
 * SUSPENDING, CLOSING or DISABLING; onNfccCoexStopped finishes them, while onNfccCoexWatchdog
 * forces a close. open connects to USRA, and each session end goes through closeAndDiscard, which
 * notifies the SessionClosedListener, drops the stored params and disconnects. The listener must
 * be registered before any close path runs, because the closing method references are bound to it
 * when created.
 */
package com.veltator.uwb.vendorservice;

import com.veltator.uwb.vendorservice.exceptions.CccStateException;
import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.params.StartParams;
import com.veltator.uwb.vendorservice.params.StartedParams;
import com.veltator.uwb.vendorservice.params.UsraSessionStartedParams;
import com.veltator.uwb.vendorservice.se.UsraController;
import com.veltator.uwb.vendorservice.se.exceptions.LifecycleException;
import com.veltator.uwb.vendorservice.se.exceptions.SessionNotFoundException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;
import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;
import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.function.Consumer;

/**
 * This is the core class for the CCC service
 * It is holding all the business logic
 *
 * Should be called synchronously only from inside the CCC service thread
 */
public class CccController {
    /**
     * DISABLED and ENABLED hold no session, and ACTIVE holds an open session, started or not.
     * SUSPENDING, CLOSING and DISABLING wait for the NFCC coex stop event.
     */
    public enum State {DISABLED, ENABLED, ACTIVE, SUSPENDING, CLOSING, DISABLING}

    /**
     * Starts DISABLED, so open fails until setEnabled(true) moves it to ENABLED.
     */
    public State mState = State.DISABLED;

    private SessionClosedListener mSessionClosedListener;
    /**
     * The single open session, or null when there is none. checkSessionExists matches request ids
     * against it, and start overwrites its ranMultiplier.
     */
    private OpenParams mCurrentSessionParams;
    private final UsraController mUsraController;
    private final CountryCode mCountryCode;
    private final WakeLockManager mWakeLockManager;

    public CccController(UsraController usraController, CountryCode countryCode, WakeLockManager wakeLockManager) {
        mUsraController = usraController;
        mCountryCode = countryCode;
        mWakeLockManager = wakeLockManager;
    }

    public void registerSessionCloseListener(SessionClosedListener listener) {
        mSessionClosedListener = listener;
    }

    /**
     * Only SESSION_CREATED or SESSION_SUSPENDED allow an open. A getState failure propagates
     * unchanged.
     */
    private void checkSessionCanBeOpened(int sessionId) throws Exception {
        byte sessionState = mUsraController.getState(sessionId);
        if (sessionState != SessionStateRsp.SESSION_CREATED && sessionState != SessionStateRsp.SESSION_SUSPENDED) {
            throw new LifecycleException("Can't open from USRA state " + sessionState);
        }
    }

    /**
     * Requires ENABLED, so only one session can be open at a time. The USRA connection is made
     * before the state check and closed again if the check fails. A failed open therefore leaves
     * no connection and mState unchanged.
     */
    public void open(OpenParams openParams) throws Exception {
        Logger.d("Opening");
        if (mState != State.ENABLED) {
            throw new CccStateException("open", mState);
        }

        mUsraController.connect();
        try {
            checkSessionCanBeOpened(openParams.getSessionId());
        } catch (Exception e) {
            mUsraController.disconnect();
            throw e;
        }
        mCurrentSessionParams = openParams;
        setState(State.ACTIVE);
    }

    /**
     * Needs ACTIVE and the id of the stored session. mState stays ACTIVE on success, which is the
     * state suspend expects next.
     */
    public StartedParams start(StartParams startParams) throws Exception {
        if (mState != State.ACTIVE) {
            throw new CccStateException("start", mState);
        }

        int sessionId = startParams.getSessionId();
        checkSessionExists(sessionId);
        int ranMultiplier = startParams.getRanMultiplier();
        // The multiplier is stored before the USRA state check, so it stays even if the start then
        // fails, and recoverSession reads it back from here. The byte cast keeps the low 8 bits,
        // so 300 is stored as 44.
        mCurrentSessionParams.setRanMultiplier((byte) ranMultiplier);

        byte sessionState = mUsraController.getState(sessionId);
        Logger.d("Session state is " + SessionStateRsp.getName(sessionState) + " on USRA");
        // Same two states as for open: a created session starts fresh, a suspended one recovers.
        if (sessionState != SessionStateRsp.SESSION_SUSPENDED && sessionState != SessionStateRsp.SESSION_CREATED) {
            throw new LifecycleException("Can't start from USRA state: " + sessionState);
        }

        long uwbT0 = startParams.getT0();
        UsraSessionStartedParams startedParams = startFromState(sessionState, mCurrentSessionParams, uwbT0);

        // The wake lock is taken only after USRA has started or recovered the session. It is
        // released when the coex stop or watchdog event arrives.
        mWakeLockManager.acquire();
        return new StartedParams.Builder()
                .setHopModeKey(startedParams.getHopModeKey())
                .setStartingStsIndex(startedParams.getStsIndex0())
                .setUwbT0(uwbT0)
                .setSyncCodeIndex(mCurrentSessionParams.getSyncCodeIndex())
                .build();
    }

    /**
     * A created session gets a full start with the stored params; a suspended one is recovered
     * from its id and ranMultiplier only.
     */
    private UsraSessionStartedParams startFromState(byte sessionState, OpenParams openParameters, long uwbT0) throws Exception{
        switch (sessionState) {
            case SessionStateRsp.SESSION_CREATED:
                return startSession(openParameters, uwbT0);
            case SessionStateRsp.SESSION_SUSPENDED:
                return recoverSession(openParameters, uwbT0);
            default:
                throw new LifecycleException("Can't start session from state: " + SessionStateRsp.getName(sessionState));
        }
    }

    private UsraSessionStartedParams startSession(OpenParams openParameters, long uwbT0) throws Exception {
        Logger.d("Starting session");
        return mUsraController.startSession(openParameters, uwbT0);
    }

    private UsraSessionStartedParams recoverSession(OpenParams openParameters, long uwbT0) throws Exception {
        Logger.d("Recovering session");
        return mUsraController.recoverSession(openParameters.getSessionId(), openParameters.getRanMultiplier(), uwbT0);
    }

    /**
     * Needs ACTIVE, the stored session id and a SESSION_RUNNING USRA state. After the suspend
     * command mState is SUSPENDING until onNfccCoexStopped sees SESSION_SUSPENDED and returns to
     * ACTIVE.
     */
    public void suspend(int sessionId) throws Exception {
        if (mState != State.ACTIVE) {
            throw new CccStateException("suspend", mState);
        }

        checkSessionExists(sessionId);

        byte sessionState = mUsraController.getState(sessionId);
        if (sessionState == SessionStateRsp.SESSION_RUNNING) {
            mUsraController.suspendSession(sessionId);
            setState(State.SUSPENDING);
        } else {
            throw new LifecycleException("Session can't be suspended from state " + SessionStateRsp.getName(sessionState));
        }
    }

    /**
     * From SUSPENDING the close is only recorded as CLOSING, and onNfccCoexStopped performs it.
     * From ACTIVE, a running session is suspended and closed later the same way; otherwise, or
     * when the suspend or the state read fails, it is closed at once.
     */
    public void close(int sessionId) throws Exception {
        switch (mState) {
            case CLOSING:
            case DISABLED:
            case ENABLED:
            case DISABLING:
                throw new CccStateException("close", mState);
            case SUSPENDING:
                setState(State.CLOSING);
                return;
            default:
                break;
        }

        // Reached only from ACTIVE. A wrong id throws here before any USRA call, leaving the
        // session as it was.
        checkSessionExists(sessionId);
        try {
            byte state = mUsraController.getState(sessionId);
            if (state == SessionStateRsp.SESSION_RUNNING) {
                try {
                    Logger.d("Closing running session, trying to suspend it first");
                    mUsraController.suspendSession(sessionId);
                    setState(State.CLOSING);
                    return;
                } catch (Exception e) {
                    Logger.e("Failed to suspend session, closing anyway", e);
                }
            }
            Logger.d("Closing session from USRA state: " + SessionStateRsp.getName(state));
        } catch (Exception e) {
            Logger.e("Failed to get USRA state, closing anyway", e);
        }
        // At this point the session was not running, or the suspend or the state read failed. The
        // listener gets onSessionClosed and the controller returns to ENABLED.
        closeAndDiscard(sessionId);
        setState(State.ENABLED);
    }

    /**
     * Throws SessionNotFoundException both when no session is open and when the ids differ.
     */
    private void checkSessionExists(int sessionId) throws SessionNotFoundException {
        if (mCurrentSessionParams == null) {
            throw new SessionNotFoundException("No current session");
        }
        int currentSessionId = mCurrentSessionParams.getSessionId();
        if (currentSessionId != sessionId) {
            throw new SessionNotFoundException("Provided id (" + sessionId +
                    ") does not match current session id (" + currentSessionId + ")");
        }
    }

    public void setState(State newState) {
        mState = newState;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            enable();
        } else {
            disable();
        }
    }

    /**
     * Sets ENABLED from any state without touching USRA or the stored session.
     */
    private void enable() {
        Logger.d("Enabling CCC Controller");
        setState(State.ENABLED);
    }

    /**
     * A session in flight is not dropped silently. States waiting for coex stop become DISABLING,
     * and ACTIVE either closes the session with an error or suspends it first.
     */
    private void disable() {
        Logger.d("Disabling CCC controller");
        switch (mState) {
            case DISABLED:
                Logger.e("Already disabled, ignoring");
                break;
            case CLOSING:
            case SUSPENDING:
                Logger.d("State change to " + mState + " in progress");
                // The pending coex stop event then closes the session with an error and sets
                // DISABLED.
                setState(State.DISABLING);
                break;
            case DISABLING:
                Logger.e("Disable already in progress");
                break;
            case ENABLED:
                Logger.d("Current state is ENABLED, updating");
                setState(State.DISABLED);
                break;
            default:
                Logger.d("Disabling from ACTIVE state");
                int sessionId = mCurrentSessionParams.getSessionId();
                try {
                    byte sessionState = mUsraController.getState(sessionId);
                    // A session that was opened but never started needs no suspend, so it is
                    // closed with onUnexpectedClose straight away.
                    if (sessionState == SessionStateRsp.SESSION_CREATED) {
                        Logger.d("Session was not started yet, closing and disabling");
                        closeWithError(sessionId);
                        setState(State.DISABLED);
                    } else if (sessionState == SessionStateRsp.SESSION_RUNNING) {
                        mUsraController.suspendSession(sessionId);
                        setState(State.DISABLING);
                    } else {
                        throw new LifecycleException(sessionState);
                    }
                } catch (Exception e) {
                    Logger.e("Failed to gracefully close session while disabling", e);
                    closeWithError(sessionId);
                    setState(State.DISABLED);
                }
        }
    }

    /**
     * The wake lock is released before the state check, so it is dropped even when the event is
     * ignored.
     */
    public void onNfccCoexStopped() {
        Logger.d("NFCC coex has stopped");
        mWakeLockManager.release();

        switch (mState) {
            case DISABLED:
            case ENABLED:
                Logger.e("State is " + mState + " ignoring");
                return;
            default:
                break;
        }

        int sessionId = mCurrentSessionParams.getSessionId();
        try {
            byte sessionState = mUsraController.getState(sessionId);
            switch (sessionState) {
                // After a stop USRA must report suspended; any other state goes to the catch and
                // closes with an error.
                case SessionStateRsp.SESSION_SUSPENDED:
                    break;
                default:
                    throw new LifecycleException(sessionState);
            }

            // ACTIVE means nothing was waiting for this stop, so the session is closed with an
            // error. CLOSING finishes a requested close, SUSPENDING confirms the suspend and keeps
            // the session, and DISABLING closes with an error.
            switch (mState) {
                case ACTIVE:
                    Logger.e("Unexpected NFCC stopped from active state");
                    closeWithError(sessionId);
                    setState(State.ENABLED);
                    break;
                case CLOSING:
                    closeAndDiscard(sessionId);
                    setState(State.ENABLED);
                    break;
                case SUSPENDING:
                    Logger.v("Suspend is effective");
                    setState(State.ACTIVE);
                    break;
                case DISABLING:
                    closeWithError(sessionId);
                    setState(State.DISABLED);
                    break;
            }
        } catch (Exception e) {
            if (UsraException.isSessionNotFound(e)) {
                Logger.w("Session " + sessionId + " not found on USRA, " +
                        "this is expected if it was stopped by a TERMINATE command");
            } else {
                Logger.e("USRA state check failed, closing", e);
            }
            closeWithError(sessionId);
            // A disable in progress ends in DISABLED; every other state ends in ENABLED.
            setState(mState == State.DISABLING ? State.DISABLED : State.ENABLED);
        }
    }

    public void closeWithError(int sessionId) {
        closeAndDiscard(sessionId, mSessionClosedListener::onUnexpectedClose);
    }

    private void closeAndDiscard(int sessionId) {
        closeAndDiscard(sessionId, mSessionClosedListener::onSessionClosed);
    }

    /**
     * The listener runs before the params are cleared and USRA is disconnected; an exception
     * thrown by it would skip both.
     */
    private void closeAndDiscard(int sessionId, Consumer<Integer> listenerMethod) {
        listenerMethod.accept(sessionId);
        mCurrentSessionParams = null;
        mUsraController.disconnect();
    }

    /**
     * Only allowed while no session is open or pending, that is in ENABLED or DISABLED.
     */
    public void setCountryCode(String countryCode) throws Exception {
        if (mState != State.ENABLED && mState != State.DISABLED) {
            throw new CccStateException("setCountryCode", mState);
        }
        mCountryCode.setCountryCode(countryCode);
    }

    /**
     * Unlike onNfccCoexStopped, this reads the USRA state only for the log. Whatever it reports,
     * the session is closed as a normal close with onSessionClosed, and the state becomes ENABLED,
     * DISABLING included.
     */
    public void onNfccCoexWatchdog() {
        Logger.w("NFCC coex watchdog has triggered");
        mWakeLockManager.release();

        switch (mState) {
            case DISABLED:
            case ENABLED:
                Logger.e("State is " + mState + " ignoring");
                return;
            default:
                break;
        }

        int sessionId = mCurrentSessionParams.getSessionId();
        try {
            byte sessionState = mUsraController.getState(sessionId);
            Logger.d("USRA session state is " + SessionStateRsp.getName(sessionState));
        } catch (Exception e) {
            Logger.e("Failed to get state for session " + sessionId);
        }
        Logger.d("Closing session");
        closeAndDiscard(sessionId, mSessionClosedListener::onSessionClosed);
        setState(State.ENABLED);
    }
}

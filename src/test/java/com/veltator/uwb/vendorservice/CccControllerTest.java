/*
 * Drives CccController's state machine directly. Each OmapiInterface command goes to a UsraApplet,
 * while connect and disconnect are recorded in mEvents. build wires the controller, a country code
 * sink and a WakeLockManager, then registers a listener that logs closes, enables the controller
 * and creates session 42. Every test therefore starts ENABLED with one session the SE knows. Two
 * flags make the SE answer not found, either for every command or for the suspend command only.
 * Tests read mController.mState and mEvents to check both the resulting state and which callbacks
 * fired, in order.
 */
package com.veltator.uwb.vendorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.veltator.uwb.stubs.UsraApplet;
import com.veltator.uwb.vendorservice.CccController.State;
import com.veltator.uwb.vendorservice.exceptions.CccStateException;
import com.veltator.uwb.vendorservice.params.OpenParams;
import com.veltator.uwb.vendorservice.params.StartParams;
import com.veltator.uwb.vendorservice.se.OmapiInterface;
import com.veltator.uwb.vendorservice.se.UsraController;
import com.veltator.uwb.vendorservice.se.exceptions.LifecycleException;
import com.veltator.uwb.vendorservice.se.exceptions.SessionNotFoundException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;
import com.veltator.uwb.vendorservice.se.tasks.ApduTaskFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** CccController's states, on the USRA applet stand-in reached without OMAPI. */
@RunWith(RobolectricTestRunner.class)
public class CccControllerTest {
    private final UsraApplet mApplet = new UsraApplet("eSE1");
    private final List<String> mEvents = new ArrayList<>();
    private CccController mController;
    /** The SE answers every command with "not found", as after a TERMINATE from elsewhere. */
    private boolean mSessionLost;
    /** The SE refuses the suspend command. */
    private boolean mSuspendFails;

    @Before
    public void build() {
        OmapiInterface omapi = new OmapiInterface() {
            @Override
            public void connect() {
                mEvents.add("connect");
            }

            @Override
            public byte[] sendApdu(byte[] command) {
                // Byte 1 of a command is its instruction, and ApduTest shows SuspendSessionApdu
                // puts 0x09 there, so mSuspendFails refuses only the suspend. The two refusal
                // bytes are the status word Rsp reads as RESULT_ERR_NOT_FOUND.
                boolean refused = mSessionLost || (mSuspendFails && command[1] == 0x09);
                return refused ? new byte[] {0x6A, (byte) 0x88} : mApplet.processRequestApdu(command);
            }

            @Override
            public void disconnect() {
                mEvents.add("disconnect");
            }
        };
        PowerManager powerManager = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        // CountryCode gets a null first argument and a sink that logs each code it writes.
        mController = new CccController(new UsraController(omapi, new ApduTaskFactory(omapi)),
                new CountryCode(null, code -> mEvents.add("country " + code)), new WakeLockManager(powerManager));
        mController.registerSessionCloseListener(new SessionClosedListener() {
            @Override
            public void onSessionClosed(int sessionId) {
                mEvents.add("closed " + sessionId);
            }

            @Override
            public void onUnexpectedClose(int sessionId) {
                mEvents.add("unexpected " + sessionId);
            }
        });
        // Enabling here makes ENABLED the starting state. Session 42 on the applet lets open(42)
        // succeed, while open(7) finds nothing.
        mController.setEnabled(true);
        mApplet.createSession(42);
    }

    private static OpenParams session(int sessionId) {
        return new OpenParams.Builder().setSessionId(sessionId).build();
    }

    private void open() throws Exception {
        mController.open(session(42));
        // Clearing after the open leaves only the events of the step under test, so the open's
        // connect does not show up in later assertions.
        mEvents.clear();
    }

    private void start() throws Exception {
        open();
        mController.start(new StartParams(42, 6, 1000));
    }

    private static boolean wakeLockHeld() {
        // Reads only the most recently created wake lock.
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    @Test
    public void openNeedsEnabledAndASessionCreatedOrSuspended() throws Exception {
        mController.setEnabled(false);
        assertThrows(CccStateException.class, () -> mController.open(session(42)));
        mController.setEnabled(true);

        // An open for a session the applet does not hold fails with the SE's error, and the
        // connection it opened is dropped again, as the connect then disconnect pair shows.
        assertThrows(UsraException.class, () -> mController.open(session(7)));
        assertEquals(List.of("connect", "disconnect"), mEvents);

        start();
        // Forcing ENABLED while session 42 still runs on the applet makes the next open fail on
        // the SE's lifecycle rule, a LifecycleException, rather than on the controller's state, a
        // CccStateException.
        mController.setState(State.ENABLED);
        assertThrows(LifecycleException.class, () -> mController.open(session(42)));
    }

    @Test
    public void startNeedsTheOpenSessionNotYetRunning() throws Exception {
        assertThrows(CccStateException.class, () -> mController.start(new StartParams(42, 6, 1000)));
        open();
        // With a session open, a different id gives SessionNotFoundException; a second start of
        // the same session gives LifecycleException.
        assertThrows(SessionNotFoundException.class, () -> mController.start(new StartParams(7, 6, 1000)));

        mController.start(new StartParams(42, 6, 1000));
        assertThrows(LifecycleException.class, () -> mController.start(new StartParams(42, 6, 1000)));
    }

    @Test
    public void suspendNeedsARunningSessionAndStaysActiveWhenTheSeRefusesIt() throws Exception {
        open();
        // Suspending a session that is open but not started is refused and the state stays ACTIVE,
        // so ACTIVE covers both opened and running sessions.
        assertThrows(LifecycleException.class, () -> mController.suspend(42));
        assertEquals(State.ACTIVE, mController.mState);

        mController.start(new StartParams(42, 6, 1000));
        mSuspendFails = true;
        assertThrows(UsraException.class, () -> mController.suspend(42));
        assertEquals(State.ACTIVE, mController.mState);
    }

    @Test
    public void openParamsWithTheSameValuesAreOneKey() {
        // OpenParams needs value equality and a matching hashCode, since a HashSet lookup uses
        // both.
        assertTrue(new HashSet<>(List.of(session(42))).contains(session(42)));
    }

    @Test
    public void closeIsRefusedWithoutASessionAndWaitsForAPendingSuspend() throws Exception {
        assertThrows(CccStateException.class, () -> mController.close(42));
        start();
        assertThrows(SessionNotFoundException.class, () -> mController.close(7));

        // After a suspend, close does not finish at once: the state becomes CLOSING and no
        // callback fires until onNfccCoexStopped completes it with closed 42 and a disconnect.
        mController.suspend(42);
        mController.close(42);
        assertEquals(State.CLOSING, mController.mState);
        assertEquals(List.of(), mEvents);

        mController.onNfccCoexStopped();
        assertEquals(List.of("closed 42", "disconnect"), mEvents);
        assertEquals(State.ENABLED, mController.mState);
    }

    @Test
    public void closeGoesOnWhenTheSeHasLostTheSession() throws Exception {
        open();
        // Every command now answers not found, yet close still reports closed and disconnects, so
        // a session the SE has already dropped counts as closed.
        mSessionLost = true;

        mController.close(42);
        assertEquals(List.of("closed 42", "disconnect"), mEvents);
        assertEquals(State.ENABLED, mController.mState);
    }

    @Test
    public void disableWhileSuspendingEndsDisabledWhenCoexStops() throws Exception {
        start();
        mController.suspend(42);
        // Disabling while a suspend is pending gives DISABLING. When coex stops, the session is
        // reported as an unexpected close, not a normal one, and the state ends DISABLED.
        mController.setEnabled(false);
        assertEquals(State.DISABLING, mController.mState);

        mController.onNfccCoexStopped();
        assertEquals(List.of("unexpected 42", "disconnect"), mEvents);
        assertEquals(State.DISABLED, mController.mState);
    }

    @Test
    public void disableWithASuspendedSessionClosesItWithAnError() throws Exception {
        start();
        mController.suspend(42);
        // Once coex stops after a suspend, the controller stays ACTIVE with the session suspended,
        // and a later disable closes it at once as unexpected.
        mController.onNfccCoexStopped();
        assertEquals(State.ACTIVE, mController.mState);

        mController.setEnabled(false);
        assertEquals(List.of("unexpected 42", "disconnect"), mEvents);
        assertEquals(State.DISABLED, mController.mState);
    }

    @Test
    public void coexStoppedWithoutASessionIsIgnored() {
        // With no session open, coex stopping changes no state and logs nothing.
        mController.onNfccCoexStopped();
        assertEquals(List.of(), mEvents);
        assertEquals(State.ENABLED, mController.mState);
    }

    @Test
    public void watchdogClosesEvenWhenTheSeDoesNotAnswer() throws Exception {
        start();
        mSessionLost = true;

        // The watchdog closes the running session even when every command is refused, and it
        // releases the wake lock held since the start.
        mController.onNfccCoexWatchdog();
        assertEquals(List.of("closed 42", "disconnect"), mEvents);
        assertEquals(State.ENABLED, mController.mState);
        assertFalse(wakeLockHeld());
    }
}

/*
 * Runs the whole service as the HAL sees it. Devices.start brings up the service with a UwbHal, an
 * applet and an NFC controller, and each test sends HAL calls through mHal.controller() or host
 * events through mDevices. call clears the HAL's lines, runs one step, lets mDevices.settle finish
 * the work that step queued and returns a copy, so each assertion sees only that step's callbacks.
 * openSession42 and startSession42 build the shared starting points: reader configured, session 42
 * created on the applet, opened, and optionally started. Tests also check the applet's session
 * state, the wake lock, and how many SE service connections were unbound.
 */
package com.veltator.uwb.vendorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.se.omapi.Channel;

import com.veltator.uwb.stubs.Devices;
import com.veltator.uwb.stubs.UwbHal;
import com.veltator.uwb.vendorservice.se.SystemSeConnection;
import com.veltator.uwb.vendorservice.se.rsp.SessionStateRsp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import hardware.veltator.uwb.CccConfig;
import hardware.veltator.uwb.CccSessionParams;
import hardware.veltator.uwb.ICccController;

/** The HAL's calls and the host's events, through the service that UwbApp started. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private Devices mDevices;
    private UwbHal mHal;

    private interface Call {
        void run(ICccController controller) throws Exception;
    }

    @Before
    public void start() throws Exception {
        SystemProperties.set("persist.vendor.se.sraversion", "020200000000");
        mDevices = Devices.start(null);
        mHal = mDevices.hal;
    }

    /** Runs a HAL call or a host event and returns the callback lines that follow it. */
    private List<String> call(Call call) throws Exception {
        mHal.lines.clear();
        call.run(mHal.controller());
        mDevices.settle();
        // A copy is returned because the next call clears mHal.lines.
        return new ArrayList<>(mHal.lines);
    }

    private static CccSessionParams session(int sessionId) {
        CccSessionParams params = new CccSessionParams();
        params.sessionId = sessionId;
        return params;
    }

    /** Init and configure, then session 42 held by the SE and opened. */
    private void openSession42() throws Exception {
        mDevices.init();
        configure();
        mDevices.applet.createSession(42);
        // onOpen 42 is the only line, so an open sends exactly one callback.
        assertEquals(List.of("onOpen 42"), call(c -> c.openSession(session(42))));
    }

    private void configure() throws Exception {
        CccConfig config = new CccConfig();
        config.seReaderName = Devices.SE_READER;
        call(c -> c.configure(config));
    }

    private void startSession42() throws Exception {
        openSession42();
        // Only the session id and the 1000 passed in are compared; the rest of the onStart line is
        // left unchecked.
        assertTrue(call(c -> c.startSession(42, 1000, 6)).get(0).startsWith("onStart 42 1000 "));
    }

    private static boolean wakeLockHeld() {
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    private static int unboundSeConnections() {
        // Each session that ends unbinds one SE service connection, so the count rises by one per
        // closed session: 1 after the first close and 2 after the second.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
    }

    @Test
    public void initAsksTheSeStateAndEnablesCccWhenNobodyAnswers() throws Exception {
        // init answers onInitDone at once and broadcasts an SE state request. The sleep then waits
        // out Devices.SE_STATE_WAIT_MS with no answer, after which an open succeeds.
        assertEquals(List.of("onInitDone"), call(c -> c.init(mHal.callbacks)));
        List<Intent> broadcasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.veltator.uwb.action.SE_STATE_REQUEST", broadcasts.get(0).getAction());

        Thread.sleep(Devices.SE_STATE_WAIT_MS);
        configure();
        mDevices.applet.createSession(42);
        assertEquals(List.of("onOpen 42"), call(c -> c.openSession(session(42))));
    }

    @Test
    public void configureNamesTheReaderOfTheOmapiChannel() throws Exception {
        mDevices.init();
        mDevices.applet.createSession(42);
        // Without configure the service has no reader name, so the open fails with code 1 even
        // though the applet holds session 42; the same open works after configure.
        assertEquals(List.of("onOpenFailed 42 1"), call(c -> c.openSession(session(42))));

        configure();
        assertEquals(List.of("onOpen 42"), call(c -> c.openSession(session(42))));
    }

    @Test
    public void countryCodeIsWrittenInLowerCase() throws Exception {
        mDevices.init();
        assertEquals(List.of("onCountryCodeSet"), call(c -> c.setCountryCode("FR")));
        // The property holds the lower-case code. A three-letter code fails with code 1 and leaves
        // the earlier value in place.
        assertEquals("fr", SystemProperties.get("vendor.uwb.calibration.country_code"));

        assertEquals(List.of("onCountryCodeFailed 1"), call(c -> c.setCountryCode("FRA")));
        assertEquals("fr", SystemProperties.get("vendor.uwb.calibration.country_code"));
    }

    @Test
    public void nfcAlwaysOnIsSetAndWaitedFor() throws Exception {
        mDevices.init();
        assertEquals(List.of("onNfcStateChange true"), call(c -> c.setNfcAlwaysOn(true)));
        assertTrue(mDevices.nfc.isControllerAlwaysOn());
    }

    @Test
    public void openNeedsASessionTheSeHolds() throws Exception {
        openSession42();
        // After the open, the applet still reports the session as created, not running.
        assertEquals(Byte.valueOf(SessionStateRsp.SESSION_CREATED), mDevices.applet.getState(42));

        // Setting the country code while a session is open fails with code 3. After the close,
        // opening an id the applet never created fails with code 4.
        assertEquals(List.of("onCountryCodeFailed 3"), call(c -> c.setCountryCode("FR")));
        call(c -> c.closeSession(42));
        assertEquals(List.of("onOpenFailed 7 4"), call(c -> c.openSession(session(7))));
    }

    @Test
    public void aLateSeConnectedSignalIsNotTakenForTheNextConnect() throws Exception {
        SystemSeConnection connection = new SystemSeConnection(RuntimeEnvironment.getApplication());
        // onConnected fires on another thread before any connect; it must neither block that
        // thread nor count for the connect that follows, which must still yield an open channel.
        Thread lateSignal = new Thread(connection::onConnected);
        lateSignal.start();
        lateSignal.join(1000);
        assertFalse(lateSignal.isAlive());

        FutureTask<Channel> open = new FutureTask<>(() -> {
            connection.connect();
            return connection.openChannel(Devices.SE_READER);
        });
        new Thread(open).start();
        // connect blocks on its own thread while the test keeps idling the main looper, where
        // Robolectric delivers service connection callbacks.
        while (!open.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(open.get().isOpen());
    }

    @Test
    public void startRunsACreatedSessionAndRecoversASuspendedOne() throws Exception {
        startSession42();
        assertEquals(Byte.valueOf(SessionStateRsp.SESSION_RUNNING), mDevices.applet.getState(42));
        assertTrue(wakeLockHeld());

        // The stop suspends the session and coex stopping completes that. A new start then
        // recovers the suspended session with the new 2000, and the applet reports it RUNNING
        // again.
        call(c -> c.stopSession(42));
        call(ICccController::onNfccCoexStopped);
        assertTrue(call(c -> c.startSession(42, 2000, 6)).get(0).startsWith("onStart 42 2000 "));
        assertEquals(Byte.valueOf(SessionStateRsp.SESSION_RUNNING), mDevices.applet.getState(42));
    }

    @Test
    public void stopSuspendsTheSessionUntilCoexStops() throws Exception {
        startSession42();

        assertEquals(List.of("onStop 42"), call(c -> c.stopSession(42)));
        assertEquals(Byte.valueOf(SessionStateRsp.SESSION_SUSPENDED), mDevices.applet.getState(42));
        // Coex stopping after a stop sends no callback but drops the wake lock. A second stop on
        // the now suspended session fails with code 3.
        assertEquals(List.of(), call(ICccController::onNfccCoexStopped));
        assertFalse(wakeLockHeld());
        assertEquals(List.of("onStopFailed 42 3"), call(c -> c.stopSession(42)));
    }

    @Test
    public void closeEndsACreatedSessionAtOnceAndARunningOneWhenCoexStops() throws Exception {
        openSession42();
        assertEquals(List.of("onClose 42"), call(c -> c.closeSession(42)));
        assertEquals(1, unboundSeConnections());

        mDevices.applet.createSession(43);
        assertEquals(List.of("onOpen 43"), call(c -> c.openSession(session(43))));
        call(c -> c.startSession(43, 1000, 6));
        // Closing a running session only begins the close. onClose 43 arrives when coex stops, and
        // that second close brings the unbound count to two.
        assertEquals(List.of(), call(c -> c.closeSession(43)));
        assertEquals(List.of("onClose 43"), call(ICccController::onNfccCoexStopped));
        assertEquals(2, unboundSeConnections());
        assertFalse(wakeLockHeld());
    }

    @Test
    public void coexStoppedWhileRunningClosesUnexpectedly() throws Exception {
        startSession42();

        // Coex stopping without a stop first is reported as an unexpected close, and the wake lock
        // is released.
        assertEquals(List.of("onUnexpectedClose 42 1"), call(ICccController::onNfccCoexStopped));
        assertFalse(wakeLockHeld());
    }

    @Test
    public void watchdogClosesTheRunningSession() throws Exception {
        startSession42();

        // The watchdog ends the running session with a normal onClose and unbinds its SE
        // connection.
        assertEquals(List.of("onClose 42"), call(ICccController::onNfccCoexWatchdog));
        assertFalse(wakeLockHeld());
        assertEquals(1, unboundSeConnections());
    }

    @Test
    public void busySeClosesTheSessionAndRefusesOpensUntilReady() throws Exception {
        openSession42();

        // The SE turning busy closes an opened session at once, and opens are refused until the SE
        // is reported ready again.
        assertEquals(List.of("onUnexpectedClose 42 1"), call(c -> mDevices.sendSeState(false)));
        assertEquals(List.of("onOpenFailed 42 3"), call(c -> c.openSession(session(42))));

        call(c -> mDevices.sendSeState(true));
        assertEquals(List.of("onOpen 42"), call(c -> c.openSession(session(42))));
    }

    @Test
    public void busySeDisablesARunningSessionWhenCoexStops() throws Exception {
        startSession42();

        // With a session running, the busy signal sends nothing; the session ends as an unexpected
        // close only when coex stops.
        assertEquals(List.of(), call(c -> mDevices.sendSeState(false)));
        assertEquals(List.of("onUnexpectedClose 42 1"), call(ICccController::onNfccCoexStopped));
    }

    @Test
    public void halDeathReregistersAndInitWorksAgain() throws Exception {
        mDevices.init();

        // When the HAL dies, the service sends its controller again, and a fresh init succeeds.
        assertEquals(List.of("sendController"), call(c -> mHal.die()));
        assertEquals(List.of("onInitDone"), call(c -> c.init(mHal.callbacks)));
    }

    @Test
    public void alwaysOnChangesTheServiceDidNotRequestReachTheHal() throws Exception {
        mDevices.init();

        // An always-on change made directly on the NFC controller is still reported to the HAL,
        // and setting it back reports the new value.
        assertEquals(List.of("onNfcStateChange true"), call(c -> mDevices.nfc.change(true)));
        assertEquals(List.of("onNfcStateChange false"), call(c -> c.setNfcAlwaysOn(false)));
    }
}

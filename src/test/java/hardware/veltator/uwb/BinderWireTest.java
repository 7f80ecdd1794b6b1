/*
 * Checks that every method of ICccController, ICccSessionCallbacks and IUwbVendor keeps its
 * arguments across a Binder transaction. Each test wraps a Stub in remote(), gets a Proxy from
 * Stub.asInterface, calls through it, and compares what the Stub side recorded. Controller calls
 * land in mCalls via RecordingController, and callbacks land in the UwbHal's lines. Distinct,
 * out-of-range and negative argument values make a swapped, truncated or sign-lost field show up
 * in the expected strings.
 */
package hardware.veltator.uwb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.veltator.uwb.stubs.UwbHal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each call and callback goes through its Proxy, in a Parcel, to the Stub. */
@RunWith(RobolectricTestRunner.class)
public class BinderWireTest {
    /**
     * Filled by RecordingController, one entry per call, in the order the calls arrived.
     */
    private final List<String> mCalls = new ArrayList<>();

    /** A binder of another process, as asInterface sees it: it only carries parcels to the stub. */
    private static IBinder remote(IBinder stub) {
        // Handing the Stub itself to asInterface would return the local object and skip
        // parcelling. This plain Binder has no local interface attached, so asInterface has to
        // build a Proxy that writes a Parcel.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // transact runs the stub's onTransact, which reads the arguments back out of data
                // and writes any result into reply.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void controllerCallsReachTheStubWithTheirArguments() throws Exception {
        ICccController.Stub stub = new RecordingController();
        ICccController proxy = ICccController.Stub.asInterface(remote(stub));
        UwbHal hal = UwbHal.register(null);
        CccSessionParams params = new CccSessionParams();
        // Every field gets its own value, so two fields swapped in marshalling would change the
        // expected string; 0x100 prints as 256, and -1 checks that the sign survives.
        params.sessionId = 42;
        params.protocolVersion = 0x100;
        params.configId = 3;
        params.pulseShape = 1;
        params.ranMultiplier = 2;
        params.chapsPerSlot = 3;
        params.numResponders = 4;
        params.slotsPerRound = 5;
        params.syncCodeIndex = 6;
        params.uwbChannel = 9;
        params.hoppingBitmask = -1;
        CccConfig config = new CccConfig();
        config.seReaderName = "eSE1";

        // The callbacks object crosses as a binder; RecordingController.init calls onInitDone on
        // what it receives, and the assertion on hal.lines requires that call to reach the HAL.
        proxy.init(hal.callbacks);
        proxy.openSession(params);
        // 1L << 40 is 1099511627776, above the int range, so a uwbT0 cut to 32 bits would fail the
        // check.
        proxy.startSession(42, 1L << 40, 6);
        proxy.stopSession(42);
        proxy.onNfccCoexStopped();
        proxy.closeSession(42);
        proxy.setNfcAlwaysOn(true);
        proxy.configure(config);
        proxy.setCountryCode("FR");
        proxy.onNfccCoexWatchdog();

        assertEquals(List.of("init", "open 42 256 3 1 2 3 4 5 6 9 -1", "start 42 1099511627776 6", "stop 42",
                "coexStopped", "close 42", "nfcAlwaysOn true", "configure eSE1", "country FR", "watchdog"), mCalls);
        assertEquals(List.of("onInitDone"), hal.lines);
        // Version and hash are also asked through the proxy and must equal the constants the
        // implementation returns.
        assertEquals(ICccController.VERSION, proxy.getInterfaceVersion());
        assertEquals(ICccController.HASH, proxy.getInterfaceHash());
    }

    @Test
    public void callbacksReachTheStubWithTheirArguments() throws Exception {
        UwbHal hal = UwbHal.register(null);
        // This time the HAL's callbacks stub sits behind remote(), so each call below is parcelled
        // to it and reported as one line.
        ICccSessionCallbacks proxy = ICccSessionCallbacks.Stub.asInterface(remote(hal.callbacks.asBinder()));

        proxy.onOpen(1);
        proxy.onOpenFailed(2, 4);
        proxy.onStart(3, 1000, -7);
        proxy.onStartFailed(4, 3);
        proxy.onStop(5);
        proxy.onStopFailed(6, 2);
        proxy.onClose(7);
        proxy.onUnexpectedClose(8, 1);
        proxy.onStateChanged(true);
        proxy.onNfcStateChange(false);
        proxy.onInitDone();
        proxy.onCountryCodeSet();
        proxy.onCountryCodeFailed(1);

        assertEquals(List.of("onOpen 1", "onOpenFailed 2 4", "onStart 3 1000 -7", "onStartFailed 4 3", "onStop 5",
                "onStopFailed 6 2", "onClose 7", "onUnexpectedClose 8 1", "onStateChanged true",
                "onNfcStateChange false", "onInitDone", "onCountryCodeSet", "onCountryCodeFailed 1"), hal.lines);
        assertEquals(ICccSessionCallbacks.VERSION, proxy.getInterfaceVersion());
        assertEquals(ICccSessionCallbacks.HASH, proxy.getInterfaceHash());
    }

    /** The HAL hands its controller to the service's HAL registration through IUwbVendor. */
    @Test
    public void theControllerReachesTheHal() throws Exception {
        UwbHal hal = UwbHal.register(null);
        ICccController.Stub controller = new RecordingController();

        // hal is itself an IUwbVendor.Stub. The controller is written into the Parcel as a binder,
        // and assertSame requires the HAL to read back that very object, not a proxy to it.
        IUwbVendor.Stub.asInterface(remote(hal)).sendController(controller);

        assertSame(controller, hal.controller());
    }

    /**
     * Records each call as a string built from all its arguments; init first answers on the
     * callbacks it was given, then records.
     */
    private class RecordingController extends ICccController.Stub {
        @Override
        public void init(ICccSessionCallbacks callbacks) throws RemoteException {
            callbacks.onInitDone();
            mCalls.add("init");
        }

        @Override
        public void openSession(CccSessionParams p) {
            // Fields are printed in the order of the expected "open" string, so this order must
            // stay in step with it.
            mCalls.add("open " + p.sessionId + " " + p.protocolVersion + " " + p.configId + " " + p.pulseShape
                    + " " + p.ranMultiplier + " " + p.chapsPerSlot + " " + p.numResponders + " "
                    + p.slotsPerRound + " " + p.syncCodeIndex + " " + p.uwbChannel + " " + p.hoppingBitmask);
        }

        @Override
        public void startSession(int sessionId, long uwbT0, int ranMultiplier) {
            mCalls.add("start " + sessionId + " " + uwbT0 + " " + ranMultiplier);
        }

        @Override
        public void stopSession(int sessionId) {
            mCalls.add("stop " + sessionId);
        }

        @Override
        public void onNfccCoexStopped() {
            mCalls.add("coexStopped");
        }

        @Override
        public void closeSession(int sessionId) {
            mCalls.add("close " + sessionId);
        }

        @Override
        public void setNfcAlwaysOn(boolean alwaysOn) {
            mCalls.add("nfcAlwaysOn " + alwaysOn);
        }

        @Override
        public void configure(CccConfig config) {
            mCalls.add("configure " + config.seReaderName);
        }

        @Override
        public void setCountryCode(String countryCode) {
            mCalls.add("country " + countryCode);
        }

        @Override
        public void onNfccCoexWatchdog() {
            mCalls.add("watchdog");
        }

        @Override
        public int getInterfaceVersion() {
            return VERSION;
        }

        @Override
        public String getInterfaceHash() {
            return HASH;
        }
    }
}

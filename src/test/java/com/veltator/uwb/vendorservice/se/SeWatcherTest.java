/*
 * Drives a SeWatcher whose property source is the mProps map, and whose intents handler and timer
 * are fakes that record into mEvents. It then checks which requests, timer cancels and enable
 * reports each USRA version and SE state sequence produces. The fakes also capture the SE state
 * listener and the scheduled timeout task, so tests can fire them by hand.
 */
package com.veltator.uwb.vendorservice.se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.veltator.uwb.vendorservice.se.props.SePropFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SeWatcher's USRA version check and SE state changes, and the version property's parsing. */
@RunWith(RobolectricTestRunner.class)
public class SeWatcherTest {
    /**
     * Read through mProps::get, so a version that was put as null, or never put, reads as null.
     */
    private final Map<String, String> mProps = new HashMap<>();
    private final List<String> mEvents = new ArrayList<>();
    private SeStateChangedListener mSeListener;
    private Runnable mTimeout;

    private final SeWatcher mWatcher = new SeWatcher(new SePropFactory(mProps::get), new SEIntentsHandler() {
        @Override
        public void sendSeStateRequest() {
            mEvents.add("request");
        }

        @Override
        public void registerSeStateChangedListener(SeStateChangedListener listener) {
            mSeListener = listener;
        }
    }, new RequestTimer() {
        @Override
        public void schedule(Runnable task, int timeout) {
            // The timeout value is ignored and nothing fires by itself; a timeout happens only
            // when a test runs mTimeout.
            mTimeout = task;
        }

        @Override
        public void cancel() {
            mEvents.add("cancel");
        }
    });

    /**
     * The property must be set before checkUsraVersion reads it; each call also registers one more
     * listener on the same watcher.
     */
    private void watch(String sraVersion) {
        mProps.put("persist.vendor.se.sraversion", sraVersion);
        mWatcher.registerListener(enabled -> mEvents.add("enabled " + enabled));
        mWatcher.checkUsraVersion();
    }

    @Test
    public void missingMalformedOrOldUsraVersionsNeverEnable() {
        // The cases are null (no property), "0202" (too short, so fromProp throws, as the last
        // test shows) and 0201 (version 2.1, below 2.2). Each pass yields exactly one cancel, no
        // request and no enable, even though the SE then reports ready.
        for (String version : new String[] {null, "0202", "020100000000"}) {
            watch(version);
            mSeListener.onSeStateChanged(true);
        }
        assertEquals(List.of("cancel", "cancel", "cancel"), mEvents);
    }

    @Test
    public void anUnansweredStateRequestEnables() {
        // 3.0 is at least 2.2, so a state request goes out at once.
        watch("030000000000");
        assertEquals(List.of("request"), mEvents);

        mTimeout.run();
        assertEquals(List.of("request", "enabled true"), mEvents);
    }

    @Test
    public void busyDisablesAndReadyEnablesOnlyOnChanges() {
        // 0202 is exactly 2.2, which passes; clearing drops the initial request so only the state
        // changes are compared.
        watch("020200000000");
        mEvents.clear();

        mSeListener.onSeStateChanged(false);
        mSeListener.onSeStateChanged(true);
        mSeListener.onSeStateChanged(true);
        mSeListener.onSeStateChanged(false);
        // Every state change cancels the timer, but only a real change is reported: the first
        // false finds the SE already disabled, and the repeated true adds nothing.
        assertEquals(List.of("cancel", "cancel", "enabled true", "cancel", "cancel", "enabled false"), mEvents);
    }

    @Test
    public void usraVersionIsReadFromTheFirstFourHexDigits() throws Exception {
        // "02" gives major 2 and "0A" gives minor 10, whatever the trailing FFs; 2.10 passes 2.2
        // because minors compare as numbers.
        UsraVersion version = UsraVersion.fromProp("020AFFFFFFFF");
        assertEquals(2, version.getMajor());
        assertEquals(10, version.getMinor());
        assertTrue(version.isGreaterOrEqualThan(new UsraVersion(2, 2)));
        assertTrue(new UsraVersion(3, 0).isGreaterOrEqualThan(new UsraVersion(2, 2)));
        assertFalse(new UsraVersion(2, 1).isGreaterOrEqualThan(new UsraVersion(2, 2)));
        assertFalse(new UsraVersion(1, 9).isGreaterOrEqualThan(new UsraVersion(2, 2)));
        assertThrows(Exception.class, () -> UsraVersion.fromProp("0202"));
    }
}

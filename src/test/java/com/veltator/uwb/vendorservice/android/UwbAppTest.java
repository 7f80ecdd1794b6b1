/*
 * Constructing Devices starts UwbApp on the main looper, which looks up the HAL under DESCRIPTOR
 * plus /default and hands it the service as controller. While the service manager reports the HAL
 * missing, the lookup repeats once a second until its tries run out.
 */
package com.veltator.uwb.vendorservice.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltator.uwb.stubs.Devices;
import com.veltator.uwb.vendorservice.exceptions.HalException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.List;

import hardware.veltator.uwb.IUwbVendor;

/** Android creates UwbApp, which registers the service with the HAL. */
@RunWith(RobolectricTestRunner.class)
public class UwbAppTest {
    private static final String HAL_NAME = IUwbVendor.DESCRIPTOR + "/default";
    private Devices mDevices;

    @Before
    public void installDevices() {
        mDevices = new Devices(null);
    }

    @Test
    public void startRegistersTheControllerWithTheHal() throws Exception {
        // Settling runs the queued start, so the registration has happened before the checks.
        mDevices.settle();

        assertTrue(mDevices.hal.controller() instanceof UwbVendorService);
        assertEquals(List.of("sendController"), mDevices.hal.lines);
    }

    @Test
    public void startRetriesEverySecondWhileTheHalIsMissing() {
        ShadowServiceManager.setServiceAvailability(HAL_NAME, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(mDevices.hal.controller());

        ShadowServiceManager.setServiceAvailability(HAL_NAME, true);
        // One more second after the HAL appears is enough, because a retry is queued every second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(mDevices.hal.controller() instanceof UwbVendorService);
    }

    @Test
    public void startGivesUpAfterTwentyTries() {
        ShadowServiceManager.setServiceAvailability(HAL_NAME, false);
        // The first try runs at once and then one runs per second, so 18 seconds pass quietly and
        // the twentieth try, at 19 seconds, throws HalException out of the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));

        assertThrows(HalException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
    }
}

/*
 * Checks three service rules without the full device set. ExceptionMapper turns thrown exceptions
 * into the CccProtocolError codes the HAL receives. CountryCode refuses codes that are not two
 * letters. A call reaching CccService before init makes its worker thread end with
 * NotInitializedException.
 */
package com.veltator.uwb.vendorservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.veltator.uwb.vendorservice.exceptions.CccStateException;
import com.veltator.uwb.vendorservice.exceptions.NotInitializedException;
import com.veltator.uwb.vendorservice.se.exceptions.LifecycleException;
import com.veltator.uwb.vendorservice.se.exceptions.SessionNotFoundException;
import com.veltator.uwb.vendorservice.se.exceptions.UsraException;
import com.veltator.uwb.vendorservice.se.rsp.Rsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import hardware.veltator.uwb.CccProtocolError;

/** The error codes the HAL is told, the country code rule, and calls before init. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    @Test
    public void exceptionsMapToProtocolErrors() {
        // A UsraException maps by its SE result: busy, condition not satisfied and not found each
        // get their own code, and any other result becomes UNKNOWN. The controller's state
        // exception and the lifecycle exception both give LIFECYCLE, and an unrelated exception
        // type gives UNKNOWN.
        assertEquals(CccProtocolError.SE_BUSY, ExceptionMapper.getErrorCode(new UsraException(Rsp.RESULT_ERR_BUSY)));
        assertEquals(CccProtocolError.LIFECYCLE,
                ExceptionMapper.getErrorCode(new UsraException(Rsp.RESULT_ERR_CONDITION_NOT_SATISFIED)));
        assertEquals(CccProtocolError.NOT_FOUND, ExceptionMapper.getErrorCode(new UsraException(Rsp.RESULT_ERR_NOT_FOUND)));
        assertEquals(CccProtocolError.UNKNOWN, ExceptionMapper.getErrorCode(new UsraException(Rsp.RESULT_ERR_DATA)));
        assertEquals(CccProtocolError.LIFECYCLE,
                ExceptionMapper.getErrorCode(new CccStateException("open", CccController.State.DISABLED)));
        assertEquals(CccProtocolError.LIFECYCLE, ExceptionMapper.getErrorCode(new LifecycleException("state")));
        assertEquals(CccProtocolError.NOT_FOUND, ExceptionMapper.getErrorCode(new SessionNotFoundException("id")));
        assertEquals(CccProtocolError.UNKNOWN, ExceptionMapper.getErrorCode(new IllegalStateException()));
    }

    @Test
    public void countryCodesOtherThanTwoLettersAreNotWritten() {
        List<String> written = new ArrayList<>();
        CountryCode countryCode = new CountryCode(null, written::add);

        // Both null and a one-letter code throw before the sink is called, so nothing is written.
        assertThrows(IllegalArgumentException.class, () -> countryCode.setCountryCode(null));
        assertThrows(IllegalArgumentException.class, () -> countryCode.setCountryCode("F"));
        assertEquals(List.of(), written);
    }

    @Test
    public void callsBeforeInitEndTheWorkerWithNotInitialized() throws Exception {
        // The loopers that exist before construction are saved, so the one the new service creates
        // can be picked out as its worker.
        Set<Looper> loopers = new HashSet<>(ShadowLooper.getAllLoopers());
        CccService service = new CccService(null, RuntimeEnvironment.getApplication(), null, null);
        Looper worker = ShadowLooper.getAllLoopers().stream().filter(looper -> !loopers.contains(looper))
                .findFirst().get();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The handler captures the worker's exception so the test can inspect it, and join waits
        // up to five seconds for that thread to end.
        worker.getThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));

        // stopSession does not throw to the caller here; the failure arises on the worker, which
        // is why the test watches that thread.
        service.stopSession(42);
        worker.getThread().join(5000);

        assertTrue(crash.get() instanceof NotInitializedException);
    }
}

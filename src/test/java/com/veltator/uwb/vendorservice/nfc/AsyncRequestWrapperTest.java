/*
 * Checks AsyncRequestWrapper, whose setState asks for a change through requestChange and then
 * waits for onStateChanged or a timeout. The subclass here keeps the state in mState and records
 * each request. Depending on the flags, it refuses the request, answers from another thread,
 * answers on the calling thread before the wait, changes silently, or does not change at all.
 * Reports with no request behind them go to onUnrequestedStateChange.
 */
package com.veltator.uwb.vendorservice.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** A state change request and its wait for the change. */
@RunWith(RobolectricTestRunner.class)
public class AsyncRequestWrapperTest {
    private final List<String> mEvents = new ArrayList<>();
    private boolean mState;
    private boolean mAccept = true;
    /** Whether the resource changes state when asked, and tells of it. */
    private boolean mAnswers = true;
    /** Whether it changes state when asked, and tells nobody. */
    private boolean mChangesSilently;
    /** Whether it tells of the change on the requesting thread, before the request waits. */
    private boolean mAnswersAtOnce;

    private final AsyncRequestWrapper mRequest = new AsyncRequestWrapper() {
        @Override
        protected boolean getCurrentState() {
            return mState;
        }

        @Override
        protected boolean requestChange(boolean newState) {
            mEvents.add("request " + newState);
            if (mAccept && mChangesSilently) {
                mState = newState;
            } else if (mAccept && mAnswersAtOnce) {
                mState = newState;
                onStateChanged(newState);
            } else if (mAccept && mAnswers) {
                // The answer comes from a new thread, so setState must either already be waiting
                // or catch a report that arrives before it waits.
                new Thread(() -> {
                    mState = newState;
                    onStateChanged(newState);
                }).start();
            }
            return mAccept;
        }

        @Override
        protected void onUnrequestedStateChange(boolean newState) {
            mEvents.add("unrequested " + newState);
        }
    };

    @Test
    public void aRequestWaitsForTheChange() throws Exception {
        mRequest.setState(true);
        assertEquals(List.of("request true"), mEvents);
    }

    @Test
    public void nothingIsRequestedWhenAlreadyInState() throws Exception {
        mRequest.setState(false);
        // setState(false) matches the starting state, so nothing is requested. The later report of
        // true had no request behind it, so it is logged as unrequested.
        mRequest.onStateChanged(true);
        assertEquals(List.of("unrequested true"), mEvents);
    }

    @Test
    public void aRefusedRequestFails() {
        mAccept = false;
        assertThrows(Exception.class, () -> mRequest.setState(true));
    }

    @Test
    public void aTimeoutFailsUnlessTheStateChangedAnyway() throws Exception {
        mAnswers = false;
        // With no answer, a 50 ms wait fails. If the state changed silently, the check after the
        // timeout sees the new value and setState returns normally.
        assertThrows(Exception.class, () -> mRequest.setState(true, 50));

        mChangesSilently = true;
        mRequest.setState(true, 50);
        assertEquals(true, mState);
    }

    @Test
    public void aChangeToldWhenNobodyWaitsDoesNotHangItsThread() throws Exception {
        mAnswersAtOnce = true;
        // The report arrives before setState waits, while nobody is waiting yet. The daemon thread
        // and the five-second get make the test fail rather than hang if onStateChanged blocks.
        FutureTask<Void> request = new FutureTask<>(() -> {
            mRequest.setState(true, 50);
            return null;
        });
        Thread thread = new Thread(request);
        thread.setDaemon(true);
        thread.start();

        request.get(5, TimeUnit.SECONDS);
        assertEquals(true, mState);
    }
}

/*
 * Turns an asynchronous on/off change into a blocking call with a timeout. setState asks the
 * subclass to start the change through requestChange, then waits on the queue. Another thread
 * reports changes through onStateChanged, which hands a value over only once getCurrentState
 * equals the target. Changes reported while no request is pending go to onUnrequestedStateChange
 * instead.
 */
package com.veltator.uwb.vendorservice.nfc;

import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * Request state change of a resource, and wait for it to happen asynchronously.
 * Call {@link #onStateChanged(boolean)} when the state changed to notify the request it succeeded.
 */
public abstract class AsyncRequestWrapper {
    private static final int ON_RESPONSE_TIMEOUT_MS = 600;
    private static final int OFF_RESPONSE_TIMEOUT_MS = 2000;
    /**
     * This queue holds nothing, so onStateChanged waits until setState is polling, for as long as
     * the longest request waits at most.
     */
    private final SynchronousQueue<Boolean> mQueue = new SynchronousQueue<>();
    private boolean mTargetState;
    /**
     * Volatile because setState writes it on one thread and onStateChanged reads it on another; it
     * decides whether a callback is a reply or an unrequested change.
     */
    private volatile boolean mHasRequest = false;

    public void setState(boolean state) throws Exception {
        // Picks the timeout by direction: turning on waits at most 600 ms, turning off at most
        // 2000 ms.
        setState(state, pickTimeout(state));
    }

    public void setState(boolean newState, int timeoutMs) throws Exception {
        if (isAlreadyInTargetState(newState)) {
            return;
        }
        mTargetState = newState;
        // Set before requestChange, so a callback that arrives while the request is still being
        // issued counts as a reply, not as unrequested.
        mHasRequest = true;
        if (!requestChange(newState)) {
            mHasRequest = false;
            throw new Exception("Failed to request");
        }
        final Boolean result = mQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
        mHasRequest = false;
        if (result == null) {
            final String errorMsg = "Request timeout out after " + timeoutMs + "ms";
            // On timeout the state is read again; if it already matches, the call only logs a
            // warning and returns normally.
            if (!isAlreadyInTargetState(newState)) {
                throw new Exception(errorMsg);
            } else {
                Logger.w(errorMsg + " but NFC state did change to " + newState);
            }
        } else {
            Logger.i("Successfully changed state to: " + mTargetState);
        }
    }

    private boolean isAlreadyInTargetState(boolean targetState) {
        return getCurrentState() == targetState;
    }

    public synchronized void onStateChanged(boolean newStateValue) {
        if (!mHasRequest) {
            onUnrequestedStateChange(newStateValue);
            return;
        }
        // The state is read again rather than taken from newStateValue, so a callback for an
        // intermediate state does not release the waiting caller.
        final boolean currentState = getCurrentState();
        if (currentState != mTargetState) {
            Logger.i("State changed to " + currentState + " while waiting for " + mTargetState);
            return;
        }
        try {
            // Blocks this callback thread until setState takes the value or 2000 ms pass; if no
            // caller polls by then, offer returns false and the value is dropped.
            mQueue.offer(currentState, OFF_RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e("Failed to notify queue", e);
        }
    }

    private int pickTimeout(boolean newState) {
        return newState ? ON_RESPONSE_TIMEOUT_MS : OFF_RESPONSE_TIMEOUT_MS;
    }

    protected abstract boolean getCurrentState();

    protected abstract boolean requestChange(boolean newState);

    protected void onUnrequestedStateChange(boolean newState) {
        // Default ignored
    }
}

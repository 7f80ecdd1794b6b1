/*
 * Wraps a single partial wake lock created at construction and makes acquire and release tolerant
 * of repeats: acquiring while held, or releasing while not held, only logs a warning.
 */
package com.veltator.uwb.vendorservice;

import android.os.PowerManager;

import com.veltator.uwb.vendorservice.utils.Logger;

/**
 * To handle the wakelock
 */
public class WakeLockManager {
    private static final String WAKE_LOCK_TAG = "UwbVendorService::ActiveSession";
    private final PowerManager.WakeLock mLock;

    public WakeLockManager(PowerManager powerManager) {
        mLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
    }

    public void acquire() {
        // A held lock is never acquired a second time, so its reference count stays at one and a
        // single release frees it.
        if (mLock.isHeld()) {
            Logger.w("Wake lock is already held, ignoring acquire request");
        } else {
            Logger.d("Acquiring wake lock");
            mLock.acquire();
        }
    }

    public void release() {
        if (mLock.isHeld()) {
            Logger.d("Releasing wake lock");
            mLock.release();
        } else {
            Logger.w("Trying to release wake lock while it's not held, ignoring");
        }
    }
}

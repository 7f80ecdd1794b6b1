/*
 * Binder controller for the UWB vendor HAL. The constructor looks up IUwbVendor, links a death
 * recipient and hands itself to the HAL through sendController. After that, each incoming AIDL
 * call is forwarded to CccService. When the HAL process dies, the recipient unlinks the old
 * handle, resets CccService and runs registerToHAL again, up to MAX_HAL_ACQUIRE_RETRIES times.
 * mHalHandle is overwritten by every registerToHAL call.
 */
package com.veltator.uwb.vendorservice.android;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.veltator.uwb.vendorservice.CccService;
import com.veltator.uwb.vendorservice.exceptions.HalException;
import com.veltator.uwb.vendorservice.utils.Logger;

import hardware.veltator.uwb.CccConfig;
import hardware.veltator.uwb.CccSessionParams;
import hardware.veltator.uwb.ICccController;
import hardware.veltator.uwb.ICccSessionCallbacks;
import hardware.veltator.uwb.IUwbVendor;

/**
 * This is the controller registered to the HAL.
 * It will receive and transmit all AIDL calls
 */
public class UwbVendorService extends ICccController.Stub {
    private static final int HAL_ACQUIRE_RETRY_DELAY_MS = 1000;
    private static final int MAX_HAL_ACQUIRE_RETRIES = 10;

    private final CccService mCccService;
    private IUwbVendor mHalHandle;
    private DeathRecipient mHalDeathRecipient;

    public UwbVendorService(final CccService service) throws HalException {
        this.mCccService = service;
        // The recipient is assigned before the first registerToHAL call because that call links it
        // to the HAL binder.
        mHalDeathRecipient = () -> {
            Logger.w("Hal process has died");
            // Unlinking the dead handle first means the recipient ends up linked only to the
            // binder that the next successful registerToHAL links.
            mHalHandle.asBinder().unlinkToDeath(mHalDeathRecipient, 0);
            // The reset runs once per death, before any reconnect attempt, even if every attempt
            // later fails.
            mCccService.reset();

            // Keeps track of the number of retries.
            int retryCount = 0;
            // Retry re-registering the client to HAL.
            boolean registered = false;
            // Each attempt sleeps HAL_ACQUIRE_RETRY_DELAY_MS first, so the earliest reconnect
            // comes 1 s after the death and ten attempts take at least 10 s. After the tenth
            // failure the loop exits with no registration.
            while (!registered && retryCount < MAX_HAL_ACQUIRE_RETRIES) {
                try {
                    Logger.d("Waiting for " + HAL_ACQUIRE_RETRY_DELAY_MS + "ms before re-connecting");
                    Thread.sleep(HAL_ACQUIRE_RETRY_DELAY_MS);

                    Logger.d("Trying to re-connect to HAL");
                    registerToHAL();
                    registered = true;
                } catch (Exception e) {
                    Logger.e("Failed to connect to HAL", e);
                    retryCount++;
                }
            }
        };
        registerToHAL();
    }

    private void registerToHAL() throws HalException {
        Logger.d("Getting IUwbVendor HAL");
        // The service name is the descriptor plus "/default". A missing service gives a null
        // binder, asInterface then returns null, and HalException is thrown.
        IBinder binder = ServiceManager.getService(IUwbVendor.DESCRIPTOR + "/default");
        mHalHandle = IUwbVendor.Stub.asInterface(binder);
        if (mHalHandle == null) {
            throw new HalException("HAL is unavailable");
        }

        Logger.d("HAL acquired, sending this as a controller");
        try {
            // The death link is made before sendController. A RemoteException from either call is
            // turned into HalException, which the constructor or the retry loop sees.
            mHalHandle.asBinder().linkToDeath(mHalDeathRecipient, 0);
            mHalHandle.sendController(this);
            Logger.d("Controller sent");
        } catch (RemoteException e) {
            throw new HalException("Registering to HAL failed");
        }
    }

    /**
     * This override and the ones after it pass their arguments unchanged to the matching
     * CccService method and add no checks. A RemoteException thrown there propagates back to the
     * HAL caller.
     */
    @Override
    public void init(final ICccSessionCallbacks callbacks) throws RemoteException {
        mCccService.init(callbacks);
    }

    @Override
    public void openSession(final CccSessionParams params) throws RemoteException {
        mCccService.openSession(params);
    }

    @Override
    public void startSession(int sessionId, long uwbT0, int ranMultiplier)
        throws RemoteException {
        mCccService.startSession(sessionId, uwbT0, ranMultiplier);
    }

    @Override
    public void stopSession(int sessionId) throws RemoteException {
        mCccService.stopSession(sessionId);
    }

    @Override
    public void onNfccCoexStopped() throws RemoteException {
        mCccService.onNfccCoexStopped();
    }

    @Override
    public void onNfccCoexWatchdog() throws RemoteException {
        mCccService.onNfccCoexWatchdog();
    }

    @Override
    public void setNfcAlwaysOn(boolean alwaysOn) throws RemoteException {
        mCccService.setNfcAlwaysOn(alwaysOn);
    }

    @Override
    public void closeSession(int sessionId) throws RemoteException {
        mCccService.closeSession(sessionId);
    }

    @Override
    public void configure(final CccConfig config) throws RemoteException {
        mCccService.configure(config);
    }

    @Override
    public void setCountryCode(String code) throws RemoteException {
        mCccService.setCountryCode(code);
    }

    @Override
    public int getInterfaceVersion() {
        // This value and the hash below are reported for stable AIDL version checks.
        return VERSION;
    }

    @Override
    public String getInterfaceHash() {
        return HASH;
    }
}

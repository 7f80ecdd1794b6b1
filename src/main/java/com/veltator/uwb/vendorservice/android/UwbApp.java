/*
 * Application entry point that builds the vendor service on the main thread and retries when that
 * fails. onCreate posts initRun to the main looper, and initRun calls init. init wires the system
 * property manager, SeWatcher, the NFC manager provider and CccService together, then creates
 * UwbVendorService, which registers itself with the HAL. On failure initRun counts the attempt in
 * mFailCount and reposts itself.
 */
package com.veltator.uwb.vendorservice.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.veltator.uwb.vendorservice.CccService;
import com.veltator.uwb.vendorservice.VersionInfo;
import com.veltator.uwb.vendorservice.android.nfc.SystemNfcManagerProvider;
import com.veltator.uwb.vendorservice.android.se.SystemSeIntentsHandler;
import com.veltator.uwb.vendorservice.android.se.props.DefaultSystemPropsManager;
import com.veltator.uwb.vendorservice.se.RequestTimer;
import com.veltator.uwb.vendorservice.se.SeWatcher;
import com.veltator.uwb.vendorservice.se.props.SePropFactory;
import com.veltator.uwb.vendorservice.utils.Logger;

/**
 * This is the application instance that will handle the initialization of the vendor service
 */
public class UwbApp extends Application {
    private static final int MAX_FAIL_COUNT = 20;
    private static final int RETRY_DELAY_MS = 1000;
    private Handler mMainHandler;
    private int mFailCount;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("Starting UWB vendor service v" + VersionInfo.NAME);
        // A main-looper handler, so the first init and every retry run on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        mFailCount = 0;
        mMainHandler.post(initRun);
    }

    private final Runnable initRun = new Runnable() {
        @Override
        public void run() {
            try {
                init();
            } catch (Exception e) {
                Logger.w("Failed to start due to: " + e.getMessage());
                ++mFailCount;
                // Retries are RETRY_DELAY_MS apart. Failures 1 to 19 reschedule, and the 20th
                // rethrows out of the main-thread handler, which ends the process after about 19
                // seconds of retries.
                if (mFailCount >= MAX_FAIL_COUNT) {
                    Logger.e("Max fail exceeded, crashing");
                    throw e;
                } else {
                    Logger.w("Max fail [" + MAX_FAIL_COUNT + "] not reached [" + mFailCount
                        + "], let's retry in " + RETRY_DELAY_MS + " ms");
                    mMainHandler.postDelayed(this, RETRY_DELAY_MS);
                }
            }
        }
    };

    private void init() {
        DefaultSystemPropsManager sysPropMgr = new DefaultSystemPropsManager();
        SeWatcher seWatcher = new SeWatcher(new SePropFactory(sysPropMgr), new SystemSeIntentsHandler(this), new RequestTimer());

        final SystemNfcManagerProvider nfcManagerProvider = new SystemNfcManagerProvider(
            this
        );

        Logger.d("Creating CccService");
        CccService cccService = new CccService(nfcManagerProvider, this, seWatcher, sysPropMgr);

        Logger.d("Creating UwbVendorService");
        // The instance is not kept in a field, because its constructor does the work by
        // registering with the HAL. A HalException from that step lands in initRun's retry
        // handling.
        new UwbVendorService(cccService);
    }
}

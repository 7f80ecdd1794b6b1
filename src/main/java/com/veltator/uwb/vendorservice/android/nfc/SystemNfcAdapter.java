/*
 * INfcAdapter implementation backed by the platform NfcAdapter. The constructor blocks until
 * getNfcAdapter finds an adapter or gives up with NfcUnavailableException. Most later calls
 * delegate to the stored adapter. The exception is registerNfcEnabledListener, which listens for
 * adapter-state broadcasts through the constructor's context.
 */
package com.veltator.uwb.vendorservice.android.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextParams;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

import com.veltator.uwb.vendorservice.nfc.INfcAdapter;
import com.veltator.uwb.vendorservice.nfc.NfcUnavailableException;
import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * SystemNfcAdapter calls the Android system directly to get the NFC adapter
 */
public class SystemNfcAdapter implements INfcAdapter {
    /**
     * Together these bound the wait for an adapter: 240 attempts with 250 ms sleeps comes to about
     * 60 seconds.
     */
    private static final int MAX_NFC_ACQUIRE_RETRIES = 240;
    private static final int RETRY_DELAY_MS = 250;
    private final Context mContext;
    private NfcAdapter mAdapter;

    public SystemNfcAdapter(Context context) throws NfcUnavailableException {
        mContext = context;
        // Retries until the NFC adapter becomes available
        mAdapter = getNfcAdapter(context);
    }

    private NfcAdapter getDefaultNfcAdapter(Context context) {
        Logger.w("Using context: " + context);
        // Either the manager lookup or getDefaultAdapter can yield null, and getNfcAdapter treats
        // both as not available yet.
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        Logger.w("Using nfcManager: " + nfcManager);
        if (nfcManager == null) {
            return null;
        } else {
            return nfcManager.getDefaultAdapter();
        }
    }

    private NfcAdapter getNfcAdapter(Context context) throws NfcUnavailableException {
        for (int i = 0; i < MAX_NFC_ACQUIRE_RETRIES; ++i) {
            Logger.w("Try " + i + "/" + MAX_NFC_ACQUIRE_RETRIES);

            // After a failed attempt, the local context is replaced with a new one made by
            // createContext(ContextParams.EMPTY), and the next attempt uses it. mContext keeps the
            // original context.
            NfcAdapter adapter = getDefaultNfcAdapter(context);
            if (adapter != null) {
                Logger.w("Found NFC adapter");
                return adapter;
            } else {
                Logger.w("NFC adapter not found, retrying");
            }

            // Use a fresh context for the next attempt
            context = context.createContext(ContextParams.EMPTY);

            // The sleep also follows the last failed attempt, before the final exception is
            // thrown. An interrupt ends the wait early and is wrapped with its cause.
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                throw new NfcUnavailableException("Interrupted during retry", e);
            }
        }
        throw new NfcUnavailableException("No NFC Adapter found");
    }

    @Override
    public void registerControllerAlwaysOnListener(Consumer<Boolean> nfcAlwaysOnStateConsumer, Executor executor) {
        // The Consumer is adapted to the platform listener by method reference, so each always-on
        // state change is delivered on the supplied executor.
        mAdapter.registerControllerAlwaysOnListener(
            executor,
            nfcAlwaysOnStateConsumer::accept
        );
    }

    @Override
    public boolean setControllerAlwaysOn(boolean isEnabled) {
        return mAdapter.setControllerAlwaysOn(isEnabled);
    }

    @Override
    public boolean isControllerAlwaysOn() {
        return mAdapter.isControllerAlwaysOn();
    }

    @Override
    public void registerNfcEnabledListener(Consumer<Boolean> nfcEnabledListener) {
        BroadcastReceiver nfcEnabledReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is returned when the extra is absent. That value, like the transitional
                // turning-on and turning-off states, matches neither branch and is ignored.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);

                if (state == NfcAdapter.STATE_ON){
                    nfcEnabledListener.accept(true);
                } else if (state == NfcAdapter.STATE_OFF){
                    nfcEnabledListener.accept(false);
                }
            }
        };
        IntentFilter nfcEnabledIntentFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        // Each call registers a fresh receiver on the constructor's context, so calling twice
        // delivers every state change to both listeners.
        mContext.registerReceiver(nfcEnabledReceiver, nfcEnabledIntentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public boolean enable() {
        return mAdapter.enable();
    }
    @Override
    public boolean disable() {
        return mAdapter.disable(false);
    }
    @Override
    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }
}

/*
 * Exposes blocking setters and plain getters for the NFC enabled and always-on states of an
 * INfcAdapter. Each state has its own AsyncRequestWrapper, and the constructor routes the
 * adapter's change listeners into those wrappers. A set call therefore returns once the matching
 * callback arrives or its timeout ends. Always-on changes that nobody requested are forwarded to
 * the registered NfcStateListener.
 */
package com.veltator.uwb.vendorservice.nfc;

import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.concurrent.Executor;

public class NfcManager {
    private final INfcAdapter mNfcAdapter;
    private NfcStateListener mStateListener;

    /**
     * Unrequested always-on changes reach mStateListener; while it is null they are only logged.
     */
    private final AsyncRequestWrapper mSetNfcAlwaysOnRequest = new AsyncRequestWrapper() {
        @Override
        protected boolean getCurrentState() {
            return mNfcAdapter.isControllerAlwaysOn();
        }

        @Override
        protected boolean requestChange(boolean newState) {
            return mNfcAdapter.setControllerAlwaysOn(newState);
        }

        @Override
        protected void onUnrequestedStateChange(boolean newState) {
            Logger.w("Unrequested alwaysOn state change to: " + newState);
            if (mStateListener != null) {
                mStateListener.onAlwaysOnStateChanged(newState);
            }
        }
    };

    /**
     * Keeps the default onUnrequestedStateChange, so enable or disable changes made elsewhere
     * reach no listener.
     */
    private final AsyncRequestWrapper mEnableNfcRequest = new AsyncRequestWrapper() {
        @Override
        public boolean getCurrentState() {
            return mNfcAdapter.isEnabled();
        }

        @Override
        public boolean requestChange(boolean newState) {
            return newState ? mNfcAdapter.enable() : mNfcAdapter.disable();
        }
    };

    public NfcManager(INfcAdapter nfcAdapter, Executor executor) {
        mNfcAdapter = nfcAdapter;
        nfcAdapter.registerControllerAlwaysOnListener(mSetNfcAlwaysOnRequest::onStateChanged, executor);
        // This listener takes no executor, so the callback is posted to one here. This keeps
        // onStateChanged, which can wait for setState to poll, off the adapter's callback thread.
        nfcAdapter.registerNfcEnabledListener(enabled -> notifyNfcStateChanged(enabled, executor));
    }

    private void notifyNfcStateChanged(boolean enabled, Executor executor) {
        executor.execute(() -> mEnableNfcRequest.onStateChanged(enabled));
    }

    public boolean isControllerAlwaysOn() throws Exception {
        return mNfcAdapter.isControllerAlwaysOn();
    }
    public void setNfcAlwaysOn(boolean isOn) throws Exception{
        Logger.d("Setting NFC alwaysOn to " + isOn);
        // Blocks the caller for up to 600 ms when turning on or 2000 ms when turning off. Throws
        // if the adapter rejects the request or the state is still wrong after the wait, and
        // returns at once if already in that state.
        mSetNfcAlwaysOnRequest.setState(isOn);
    }

    public boolean isNfcEnabled() {
        return mNfcAdapter.isEnabled();
    }

    public void setNfcEnabled(boolean enabled) throws Exception {
        Logger.d("Setting NFC enabled to " + enabled);
        mEnableNfcRequest.setState(enabled);
    }

    public void registerAlwaysOnChangeListener(NfcStateListener stateListener) {
        // Replaces any earlier listener; only one is held.
        mStateListener = stateListener;
    }
}

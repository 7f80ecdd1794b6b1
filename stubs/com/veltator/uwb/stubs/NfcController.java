/*
 * Answers NfcAdapter's calls through a delegating proxy; always-on support is fixed to true, every
 * set succeeds, and a single listener is kept, a later one replacing it.
 */
package com.veltator.uwb.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.INfcAdapter;
import android.nfc.INfcControllerAlwaysOnListener;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the NFC controller (a device), served as the "nfc" service to NfcAdapter's own code.
 * It keeps the controller always-on state and tells the registered listener of each change.
 */
public class NfcController {
    private boolean mAlwaysOn;
    private INfcControllerAlwaysOnListener mListener;

    public static NfcController install() {
        NfcController controller = new NfcController();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowServiceManager.addBinderService(Context.NFC_SERVICE, INfcAdapter.class,
                ReflectionHelpers.createDelegatingProxy(INfcAdapter.class, controller));
        return controller;
    }

    public boolean isControllerAlwaysOnSupported() {
        return true;
    }

    public synchronized boolean isControllerAlwaysOn() {
        return mAlwaysOn;
    }

    public boolean setControllerAlwaysOn(boolean value) throws RemoteException {
        change(value);
        return true;
    }

    public synchronized void registerControllerAlwaysOnListener(INfcControllerAlwaysOnListener listener) {
        mListener = listener;
    }

    /** The controller's always-on state changes, requested or not, and the listener hears it. */
    public void change(boolean alwaysOn) throws RemoteException {
        INfcControllerAlwaysOnListener listener;
        synchronized (this) {
            mAlwaysOn = alwaysOn;
            listener = mListener;
        }
        if (listener != null) {
            listener.onControllerAlwaysOnChanged(alwaysOn);
        }
    }

    /** The executors the adapter's listener hands the changes to, to wait for. */
    public synchronized Iterable<Executor> listenerExecutors() {
        if (mListener == null) {
            return Collections.emptyList();
        }
        Map<?, Executor> listeners = ReflectionHelpers.getField(mListener, "mListenerMap");
        return listeners.values();
    }
}

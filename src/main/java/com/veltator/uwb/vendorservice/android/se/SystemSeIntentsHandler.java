/*
 * Carries secure-element state between this service and other apps through broadcasts.
 * sendSeStateRequest sends a request broadcast. registerSeStateChangedListener stores a listener
 * and, on its first call, registers a receiver for state-changed broadcasts. Each received
 * broadcast is reduced to a boolean and passed to whichever listener is stored at that moment,
 * since the receiver callback and the registration method share the listener field.
 */
package com.veltator.uwb.vendorservice.android.se;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.veltator.uwb.vendorservice.se.SEIntentsHandler;
import com.veltator.uwb.vendorservice.se.SeStateChangedListener;
import com.veltator.uwb.vendorservice.utils.Logger;

import java.util.Locale;

/**
 * Implements logic for sending/receiving custom broadcasts regarding SE state.
 */
public class SystemSeIntentsHandler implements SEIntentsHandler {
    private static final String PREFIX = "com.veltator.uwb.";
    private static final String ACTION_SE_STATE_CHANGED = PREFIX + "action.SE_STATE_CHANGED";
    private static final String ACTION_SE_STATE_REQUEST = PREFIX + "action.SE_STATE_REQUEST";
    private static final String EXTRA_SE_STATE = PREFIX + "extra.SE_STATE";
    private static final String PERMISSION_SE_STATE_REQUEST = PREFIX + "permission.SE_STATE_REQUEST";

    /**
     * Only this extra value counts as ready; every other value, including the -1 default for a
     * missing extra, reports not ready.
     */
    private static final int SE_READY = 0;

    private final Context mContext;
    private SeStateChangedListener mStateChangedListener;
    private BroadcastReceiver mReceiver;

    public SystemSeIntentsHandler(Context context) {
        mContext = context;
    }


    @Override
    public void sendSeStateRequest() {
        Logger.d("Sending " + ACTION_SE_STATE_REQUEST + " broadcast with permission: " + PERMISSION_SE_STATE_REQUEST);
        final Intent seIntent = new Intent(ACTION_SE_STATE_REQUEST);
        // Only receivers holding PERMISSION_SE_STATE_REQUEST are delivered this request.
        mContext.sendBroadcast(seIntent, PERMISSION_SE_STATE_REQUEST);
    }

    private void registerBroadcastReceiver() {
        final IntentFilter seStateFilter = new IntentFilter(ACTION_SE_STATE_CHANGED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int extra = intent.getIntExtra(EXTRA_SE_STATE, -1);
                Logger.d(String.format(Locale.getDefault(), "Received: %s with %s = %d", intent.getAction(), EXTRA_SE_STATE, extra));

                // The field is read when each broadcast arrives, so a listener swapped in later
                // receives subsequent events.
                mStateChangedListener.onSeStateChanged(extra == SE_READY);
            }
        };
        // Senders must hold the privileged secure-element permission. RECEIVER_EXPORTED admits
        // broadcasts from other apps, and the null scheduler delivers onReceive on the main
        // thread.
        mContext.registerReceiver(mReceiver, seStateFilter, "android.permission.SECURE_ELEMENT_PRIVILEGED_OPERATION", null, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void registerSeStateChangedListener(SeStateChangedListener listener) {
        mStateChangedListener = listener;
        // The receiver is registered once; repeat calls only replace the listener, so no duplicate
        // deliveries occur.
        if (mReceiver == null) {
            registerBroadcastReceiver();
        }
    }

}

/*
 * Keeps one controller and one death recipient, each replaced by the next call, and logs every
 * callback to lines, and to out when given; die calls the recipient directly.
 */
package com.veltator.uwb.stubs;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hardware.veltator.uwb.ICccController;
import hardware.veltator.uwb.ICccSessionCallbacks;
import hardware.veltator.uwb.IUwbVendor;

/**
 * Stand-in for the UWB HAL (a device's HAL process). It registers as IUwbVendor/default, keeps
 * the controller it is sent and the death recipient linked to it, and hands init a callbacks
 * object that reports each callback as one line ("onOpen 42", "onStart 42 1000 7", ...).
 */
public class UwbHal extends IUwbVendor.Stub {
    /** Every line reported so far, in order. */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final PrintStream mOut;
    private volatile ICccController mController;
    private volatile DeathRecipient mDeathRecipient;

    /** Registers a new HAL in the service manager; lines are printed to out when it is given. */
    public static UwbHal register(PrintStream out) {
        UwbHal hal = new UwbHal(out);
        ShadowServiceManager.addBinderService(DESCRIPTOR + "/default", IUwbVendor.class, hal);
        return hal;
    }

    private UwbHal(PrintStream out) {
        mOut = out;
    }

    public ICccController controller() {
        return mController;
    }

    @Override
    public void sendController(ICccController controller) {
        mController = controller;
        report("sendController");
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        mDeathRecipient = recipient;
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        boolean linked = mDeathRecipient == recipient;
        if (linked) {
            mDeathRecipient = null;
        }
        return linked;
    }

    /** The HAL process dies: the binder driver tells the linked recipient, if any. */
    public void die() {
        DeathRecipient recipient = mDeathRecipient;
        if (recipient != null) {
            recipient.binderDied();
        }
    }

    public void report(Object... words) {
        StringBuilder line = new StringBuilder();
        for (Object word : words) {
            line.append(line.length() == 0 ? "" : " ").append(word);
        }
        lines.add(line.toString());
        if (mOut != null) {
            mOut.println(line);
        }
    }

    /** The callbacks the HAL hands to init. */
    public final ICccSessionCallbacks callbacks = new ICccSessionCallbacks.Stub() {
        @Override
        public String getInterfaceHash() {
            return ICccSessionCallbacks.HASH;
        }

        @Override
        public int getInterfaceVersion() {
            return ICccSessionCallbacks.VERSION;
        }

        @Override
        public void onClose(int sessionHandle) {
            report("onClose", sessionHandle);
        }

        @Override
        public void onCountryCodeFailed(int reason) {
            report("onCountryCodeFailed", reason);
        }

        @Override
        public void onCountryCodeSet() {
            report("onCountryCodeSet");
        }

        @Override
        public void onInitDone() {
            report("onInitDone");
        }

        @Override
        public void onNfcStateChange(boolean nfcEnabled) {
            report("onNfcStateChange", nfcEnabled);
        }

        @Override
        public void onOpen(int sessionHandle) {
            report("onOpen", sessionHandle);
        }

        @Override
        public void onOpenFailed(int sessionHandle, int reason) {
            report("onOpenFailed", sessionHandle, reason);
        }

        @Override
        public void onStart(int sessionHandle, int stsIndex, int hopModeKey) {
            report("onStart", sessionHandle, stsIndex, hopModeKey);
        }

        @Override
        public void onStartFailed(int sessionHandle, int reason) {
            report("onStartFailed", sessionHandle, reason);
        }

        @Override
        public void onStateChanged(boolean isEnabled) {
            report("onStateChanged", isEnabled);
        }

        @Override
        public void onStop(int sessionHandle) {
            report("onStop", sessionHandle);
        }

        @Override
        public void onStopFailed(int sessionHandle, int error) {
            report("onStopFailed", sessionHandle, error);
        }

        @Override
        public void onUnexpectedClose(int sessionHandle, int error) {
            report("onUnexpectedClose", sessionHandle, error);
        }
    };
}

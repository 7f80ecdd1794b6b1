package com.veltator.uwb.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The devices the service runs on, as stand-ins under Robolectric: the UWB HAL, the secure element
 * with the USRA applet (reader eSE1) and the NFC controller. Android itself is Robolectric; the app
 * is the one Robolectric created from the manifest.
 */
public class Devices {
    public static final String SE_READER = "eSE1";
    /** Longer than the 500 ms the service waits for an answer to its SE state request. */
    public static final int SE_STATE_WAIT_MS = 800;
    private static final String ACTION_SE_STATE_CHANGED = "com.veltator.uwb.action.SE_STATE_CHANGED";
    private static final String EXTRA_SE_STATE = "com.veltator.uwb.extra.SE_STATE";
    private static final String SE_PERMISSION = "android.permission.SECURE_ELEMENT_PRIVILEGED_OPERATION";

    public final UwbHal hal;
    public final UsraApplet applet;
    public final NfcController nfc;

    /** Installs the devices, then lets the app's start run: it registers with the HAL. */
    public static Devices start(PrintStream out) throws InterruptedException {
        Devices devices = new Devices(out);
        devices.settle();
        return devices;
    }

    /** Installs the devices without letting anything run. */
    public Devices(PrintStream out) {
        hal = UwbHal.register(out);
        applet = UsraApplet.install(SE_READER);
        nfc = NfcController.install();
        // The SE manager, which sends the SE state broadcasts, holds the permission they need.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(SE_PERMISSION);
    }

    /** The SE manager's broadcast: 0 when the secure element is ready, 1 while it is busy. */
    public void sendSeState(boolean ready) {
        Intent intent = new Intent(ACTION_SE_STATE_CHANGED).putExtra(EXTRA_SE_STATE, ready ? 0 : 1);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The HAL's init, and the wait for the SE state request to go unanswered. */
    public void init() throws Exception {
        hal.controller().init(hal.callbacks);
        settle();
        Thread.sleep(SE_STATE_WAIT_MS);
        settle();
    }

    /**
     * Lets the service's work finish: the main looper, the other loopers (the worker thread) and
     * the executors of the NFC always-on listener, a few rounds so that work each hands on is done.
     */
    public void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    drain(new Handler(looper)::post, looper.getThread());
                }
            }
            for (Executor executor : nfc.listenerExecutors()) {
                drain(task -> {
                    executor.execute(task);
                    return true;
                }, null);
            }
        }
    }

    /**
     * Waits until a task given now has run, running the main looper meanwhile. A thread that died
     * (the service crashed on it) is not waited for.
     */
    private static void drain(Predicate<Runnable> queue, Thread thread) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        if (!queue.test(done::countDown)) {
            return;
        }
        while (!done.await(10, TimeUnit.MILLISECONDS) && (thread == null || thread.isAlive())) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

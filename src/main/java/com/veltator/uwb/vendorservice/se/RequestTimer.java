/*
 * Runs a Runnable once, after a delay in milliseconds, on the Timer's own background thread.
 * cancel() stops only the task from the most recent schedule() call.
 */
package com.veltator.uwb.vendorservice.se;

import java.util.Timer;
import java.util.TimerTask;

public class RequestTimer {
    private final Timer mTimer = new Timer();
    private TimerTask mTask;

    public void schedule(final Runnable task, int timeout) {
        mTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        mTimer.schedule(mTask, timeout);
    }

    public void cancel() {
        if (mTask != null) {
            mTask.cancel();
        }
    }
}

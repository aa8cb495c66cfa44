/*
 * Closes the given activity after five minutes on a single daemon timer thread. The constructor
 * schedules one task that posts finish() to the activity's UI thread. shutdown() stops the
 * executor, and with it a task that has not fired yet.
 */
package com.rendaro.nethospital.zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扫码页面五分钟无结果后自动关闭，省电
 */
public final class InactivityTimer {

    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    // A daemon thread, so a pending five-minute timer never keeps the process
                    // alive by itself.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public InactivityTimer(final Activity activity) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // finish() has to run on the UI thread, so the timer thread only posts it there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}

package com.hpplay.task;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.ResultCallback;

/**
 * Stand-in for the casting SDK's background task (not served): runs runTask() on a thread of its
 * own once the subclass is built and hands the result, with saveBlock, to the callback on the
 * main thread.
 */
public abstract class CallbackTask {

    public CallbackTask(final ResultCallback callback, final int saveBlock) {
        final Handler main = new Handler(Looper.getMainLooper());
        // posted, so that the subclass's constructor has set its fields before the thread starts
        main.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Object result = runTask();
                        if (callback != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(result, saveBlock);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    public abstract Object runTask();
}

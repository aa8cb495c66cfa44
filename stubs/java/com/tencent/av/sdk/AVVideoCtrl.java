package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent AV SDK's AVVideoCtrl (not served): no camera device; a camera request is
 * accepted and completes on the main thread.
 */
public class AVVideoCtrl {

    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public interface EnableCameraCompleteCallback {
        void onComplete(boolean enable, int result);
    }

    public interface SwitchCameraCompleteCallback {
        void onComplete(int cameraId, int result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int enableCamera(int cameraId, final boolean enable, final EnableCameraCompleteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(enable, 0);
            }
        });
        return 0;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(cameraId, 0);
            }
        });
        return 0;
    }
}

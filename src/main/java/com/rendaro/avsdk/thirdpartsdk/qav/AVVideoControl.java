/*
 * Tracks the camera's on/off and front/back state around the SDK's asynchronous enable and switch
 * calls. Each request refuses to start while either in-progress flag is set, then sets its own
 * flag. The flag is cleared when the SDK rejects the call at once, or when the completion runs. A
 * completion updates the state only on result 0, and it notifies QavsdkControl in every case. The
 * state carries over between rooms until initAVVideo resets it.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;

import com.rendaro.avsdk.util.LOG;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * 摄像头控制：打开/关闭、切换前后摄像头，完成后回调 QavsdkControl 的 onCameraEnabled / onCameraSwitched
 */
class AVVideoControl {
    private static final String TAG = "AVVideoControl";

    private final QavsdkControl qavsdkControl;

    private boolean mIsEnableCamera = false;
    private boolean mIsFrontCamera = true;
    /**
     * True from an accepted enableCamera until its completion runs. While true, it blocks both
     * enable and switch requests.
     */
    private boolean mIsInEnableCamera = false;
    private boolean mIsInSwitchCamera = false;

    AVVideoControl(Context context, QavsdkControl qavsdkControl) {
        this.qavsdkControl = qavsdkControl;
    }

    /**
     * 进入房间前重置：摄像头关闭，默认前置
     */
    void initAVVideo() {
        mIsEnableCamera = false;
        mIsFrontCamera = true;
        mIsInEnableCamera = false;
        mIsInSwitchCamera = false;
    }

    /**
     * Returns 0 when the request was accepted; the result arrives through onCameraEnabled.
     */
    int enableCamera(final boolean isEnable) {
        AVContext avContext = qavsdkControl.getAVContext();
        // Returns 1 while another camera operation is in flight, so an enable and a switch never
        // overlap.
        if (avContext == null || mIsInEnableCamera || mIsInSwitchCamera) {
            return 1;
        }
        mIsInEnableCamera = true;
        // Opens the side last confirmed by a switch. For example, after a successful switch to the
        // back camera, enabling opens the back one.
        int camera = mIsFrontCamera ? AVVideoCtrl.FRONT_CAMERA : AVVideoCtrl.BACK_CAMERA;
        int result = avContext.getVideoCtrl().enableCamera(camera, isEnable,
                new AVVideoCtrl.EnableCameraCompleteCallback() {
                    @Override
                    public void onComplete(boolean enable, int result) {
                        LOG.d(TAG, "enableCamera onComplete enable " + enable + " result " + result);
                        mIsInEnableCamera = false;
                        if (result == 0) {
                            // On failure the previous on/off state is kept. onCameraEnabled is
                            // called either way, so the owner always hears back.
                            mIsEnableCamera = enable;
                        }
                        qavsdkControl.onCameraEnabled();
                    }
                });
        // A non-zero return means the request wasn't accepted, so the flag is cleared here. Left
        // set, it would block every later enable and switch.
        if (result != 0) {
            mIsInEnableCamera = false;
        }
        return result;
    }

    /**
     * Returns 0 when the request was accepted; the result arrives through onCameraSwitched.
     */
    int toggleCamera() {
        AVContext avContext = qavsdkControl.getAVContext();
        // Switching needs the camera on. With it off, this returns 1 without asking the SDK.
        if (avContext == null || !mIsEnableCamera || mIsInEnableCamera || mIsInSwitchCamera) {
            return 1;
        }
        mIsInSwitchCamera = true;
        // Targets the opposite of the current side: front goes to back, and back goes to front.
        int camera = mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        int result = avContext.getVideoCtrl().switchCamera(camera,
                new AVVideoCtrl.SwitchCameraCompleteCallback() {
                    @Override
                    public void onComplete(int cameraId, int result) {
                        LOG.d(TAG, "switchCamera onComplete cameraId " + cameraId + " result " + result);
                        mIsInSwitchCamera = false;
                        if (result == 0) {
                            // The side is taken from the cameraId the SDK reports, not from the
                            // one requested.
                            mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                        }
                        qavsdkControl.onCameraSwitched();
                    }
                });
        if (result != 0) {
            mIsInSwitchCamera = false;
        }
        return result;
    }

    boolean isEnableCamera() {
        return mIsEnableCamera;
    }

    boolean isInEnableCamera() {
        return mIsInEnableCamera;
    }

    boolean isInSwitchCamera() {
        return mIsInSwitchCamera;
    }

    boolean isFrontCamera() {
        return mIsFrontCamera;
    }
}

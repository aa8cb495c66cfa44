/*
 * Wraps the audio controller of whatever AV context QavsdkControl currently holds. Every method
 * fetches the controller anew, so with no context each one does nothing, returns false, or reports
 * failure. The int results use 0 for success and 1 for failure. getHandfreeChecked reads back the
 * speaker output mode that initAVAudio sets.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;

import com.rendaro.avsdk.util.LOG;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;

/**
 * 音频控制：麦克风、扬声器、听筒/免提状态和音频服务（TRAE）
 */
class AVAudioControl {
    private static final String TAG = "AVAudioControl";

    private final QavsdkControl qavsdkControl;

    AVAudioControl(Context context, QavsdkControl qavsdkControl) {
        this.qavsdkControl = qavsdkControl;
    }

    /**
     * 进入房间前：视频通话默认免提（扬声器输出）
     */
    void initAVAudio() {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        if (audioCtrl != null) {
            audioCtrl.setAudioOutputMode(AVAudioCtrl.OUTPUT_MODE_SPEAKER);
        }
    }

    void startTRAEService() {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        if (audioCtrl != null) {
            audioCtrl.startTRAEService();
        }
    }

    void stopTRAEService() {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        if (audioCtrl != null) {
            audioCtrl.stopTRAEService();
        }
    }

    /**
     * Returns 0 on success, 1 without a context or when the SDK refuses.
     */
    int enableMic(boolean enable) {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        // Short-circuit: with no controller, enableMic is never called and the result is 1. A
        // controller that returns true gives 0.
        int result = audioCtrl != null && audioCtrl.enableMic(enable) ? 0 : 1;
        LOG.d(TAG, "enableMic " + enable + " result " + result);
        return result;
    }

    int enableSpeaker(boolean enable) {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        int result = audioCtrl != null && audioCtrl.enableSpeaker(enable) ? 0 : 1;
        LOG.d(TAG, "enableSpeaker " + enable + " result " + result);
        return result;
    }

    /**
     * 是否为免提（扬声器输出）
     */
    boolean getHandfreeChecked() {
        AVAudioCtrl audioCtrl = getAudioCtrl();
        // With no context this returns false, the same answer as earpiece output.
        return audioCtrl != null && audioCtrl.getAudioOutputMode() == AVAudioCtrl.OUTPUT_MODE_SPEAKER;
    }

    /**
     * Looked up on each call instead of cached, so a context that QavsdkControl has replaced or
     * released is never used.
     */
    private AVAudioCtrl getAudioCtrl() {
        AVContext avContext = qavsdkControl.getAVContext();
        return avContext == null ? null : avContext.getAudioCtrl();
    }
}

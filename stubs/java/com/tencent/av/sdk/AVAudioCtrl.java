package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's AVAudioCtrl (not served): no sound device; keeps the output
 * mode and the mic/speaker switches.
 */
public class AVAudioCtrl {

    public static final int OUTPUT_MODE_HEADSET = 0;
    public static final int OUTPUT_MODE_SPEAKER = 1;

    private int outputMode;
    private boolean micOn;
    private boolean speakerOn;

    public boolean setAudioOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public boolean enableMic(boolean enable) {
        micOn = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerOn = enable;
        return true;
    }

    public void startTRAEService() {
    }

    public void stopTRAEService() {
    }
}

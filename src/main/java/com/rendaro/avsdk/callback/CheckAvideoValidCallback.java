package com.rendaro.avsdk.callback;

/**
 * Answer of HJAVSDK.isAvideoValid: whether the video session may still be joined.
 */
public interface CheckAvideoValidCallback {

    void onCheckAvideoValidCompleted(boolean valid, int status, String message);
}

package com.rendaro.avsdk.callback;

/**
 * Result of showing or hiding the remote video.
 */
public interface ShowRemoteVideoCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

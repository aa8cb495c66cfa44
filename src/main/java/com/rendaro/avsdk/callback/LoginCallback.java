package com.rendaro.avsdk.callback;

/**
 * Result of the AV context login that starts HJAVSDK.enterRoom.
 */
public interface LoginCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

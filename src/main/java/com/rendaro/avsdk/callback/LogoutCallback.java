package com.rendaro.avsdk.callback;

/**
 * Result of the AV context logout at the end of HJAVSDK.exitRoom.
 */
public interface LogoutCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

/*
 * Reports whether turning the camera on or off worked, with an error code and message on failure.
 */
package com.rendaro.avsdk.callback;

/**
 * Result of HJAVSDK.enableCamera.
 */
public interface EnableCameraCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

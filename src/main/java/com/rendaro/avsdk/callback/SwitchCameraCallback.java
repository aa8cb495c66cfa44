/*
 * Reports whether switching between front and back camera worked. A failure carries an error code
 * and message.
 */
package com.rendaro.avsdk.callback;

/**
 * Result of HJAVSDK.toggleCamera.
 */
public interface SwitchCameraCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

/*
 * Reports the outcome of leaving the room. A failure carries an error code and message.
 */
package com.rendaro.avsdk.callback;

/**
 * Result of HJAVSDK.exitRoom.
 */
public interface ExitRoomCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);
}

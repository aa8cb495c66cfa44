package com.rendaro.avsdk.callback;

/**
 * Result of HJAVSDK.enterRoom, then the remote member events (2 = left, 3 = video on, 4 = switched to voice).
 */
public interface EnterRoomCallback {

    void onSuccessed();

    void onFailed(int errorCode, String errorMsg);

    void onRemoteMemberUpdate(int updateType);
}

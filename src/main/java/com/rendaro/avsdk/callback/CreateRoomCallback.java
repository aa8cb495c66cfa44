package com.rendaro.avsdk.callback;

import com.rendaro.avsdk.data.RoomInfo;

/**
 * Result of HJAVSDK.createRoom: the room info filled in by the server, or the failure.
 */
public interface CreateRoomCallback {

    void onSuccessed(RoomInfo roomInfo);

    void onFailed(int errorCode, String errorMsg);
}

package com.hpplay.callback;

/** Stand-in for the casting SDK's connect state callback (not served); the app implements it. */
public interface ConnectStateCallback {

    void onConnectFailed();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onConnecting();
}

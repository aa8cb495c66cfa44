/*
 * Keeps one lazily created instance that holds the current device, its connect callback and a
 * transport callback. start stores the device and callback and posts onConnecting then
 * onDeviceConnected together. reset posts onDeviceDisconnected only if a device was set, then
 * clears all three fields. release also drops the instance, so the next getInstance builds a fresh
 * one.
 */
package com.hpplay.link;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.TransportCallback;
import com.hpplay.model.DeviceInfo;

/**
 * The session of the connection to one TV: reports connecting, connected and, on reset,
 * disconnected to the connect callback, on the main thread.
 */
class LinkSession {
    private static LinkSession instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private ConnectStateCallback callback;
    private TransportCallback transportCallback;

    /**
     * synchronized so that two threads calling first can't each create an instance.
     */
    static synchronized LinkSession getInstance() {
        if (instance == null) {
            instance = new LinkSession();
        }
        return instance;
    }

    void start(DeviceInfo device, String sessionId, final ConnectStateCallback callback) {
        this.device = device;
        this.callback = callback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnecting();
                    callback.onDeviceConnected();
                }
            });
        }
    }

    void setTransportCallback(TransportCallback transportCallback) {
        this.transportCallback = transportCallback;
    }

    void reset() {
        // The callback is captured before the fields are cleared below. The posted runnable runs
        // later and would otherwise read null.
        final ConnectStateCallback connected = device != null ? callback : null;
        if (connected != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connected.onDeviceDisconnected();
                }
            });
        }
        device = null;
        callback = null;
        transportCallback = null;
    }

    void release() {
        reset();
        instance = null;
    }
}

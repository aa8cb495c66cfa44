package com.hpplay.callback;

import com.hpplay.model.DeviceInfo;

import java.util.List;

/** Stand-in for the casting SDK's device scan callback (not served); the app implements it. */
public interface DeviceServiceCallback {

    /** No cast device was found. */
    void onNoneCastDeviceService();

    /** Cast devices were found. */
    void onCastDeviceServiceAvailable(List<DeviceInfo> devices);
}

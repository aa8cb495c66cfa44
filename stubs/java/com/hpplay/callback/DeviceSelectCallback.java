package com.hpplay.callback;

import com.hpplay.model.DeviceInfo;

/** Stand-in for the casting SDK's device select callback (not served); the app implements it. */
public interface DeviceSelectCallback {

    /** A device was picked; mode 1 pushes media, any other mode mirrors the screen. */
    void onDeviceSelected(DeviceInfo device, int mode);
}

package com.hpplay.device;

import com.hpplay.callback.ResultCallback;
import com.hpplay.model.DeviceInfo;

/** Stand-in for the casting SDK's TV remote control (not served): the TV takes it at once. */
public class RemoteControl {

    public void setRemote(DeviceInfo device, ResultCallback listener) {
        if (listener != null) {
            listener.onResult(Boolean.TRUE, 0);
        }
    }
}

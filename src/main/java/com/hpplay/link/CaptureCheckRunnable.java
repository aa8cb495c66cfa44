package com.hpplay.link;

import com.hpplay.mirr.support.CaptureSupport;
import com.hpplay.util.DeviceUtils;

/**
 * Started by LinkControl.init: allows screen capture when the phone supports it.
 */
class CaptureCheckRunnable implements Runnable {
    final LinkControl control;

    CaptureCheckRunnable(LinkControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        if (CaptureSupport.isSupported()) {
            DeviceUtils.captureAllowed = true;
        }
    }
}

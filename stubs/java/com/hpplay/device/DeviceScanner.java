package com.hpplay.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.callback.DeviceServiceCallback;
import com.hpplay.model.DeviceInfo;
import com.hpplay.util.DeviceManager;

import java.util.List;

/**
 * Stand-in for the casting SDK's device scan (not served): finds the TVs named in the system
 * property "hpplay.tv" (comma separated, default one "TV"; empty means none) and answers on the
 * main thread.
 */
public class DeviceScanner {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DeviceServiceCallback callback;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            List<DeviceInfo> devices = DeviceManager.getInstance().getDevices();
            devices.clear();
            for (String name : System.getProperty("hpplay.tv", "TV").split(",")) {
                if (!name.trim().isEmpty()) {
                    devices.add(new DeviceInfo(name.trim()));
                }
            }
            if (callback == null) {
                return;
            }
            if (devices.isEmpty()) {
                callback.onNoneCastDeviceService();
            } else {
                callback.onCastDeviceServiceAvailable(devices);
            }
        }
    };

    public DeviceScanner(Context context, DeviceServiceCallback callback) {
        this.callback = callback;
    }

    public void start() {
        DeviceManager.scanStarted = true;
        mainHandler.post(scan);
    }

    public void stop() {
        mainHandler.removeCallbacks(scan);
        DeviceManager.scanStarted = false;
    }
}

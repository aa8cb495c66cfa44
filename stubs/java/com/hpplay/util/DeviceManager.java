package com.hpplay.util;

import android.content.Context;

import com.hpplay.model.DeviceInfo;
import com.hpplay.model.ServiceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the casting SDK's device registry (not served): the TVs the last scan found
 * (filled by DeviceScanner). A stand-in TV already runs everything a cast needs: it offers no
 * service to install.
 */
public class DeviceManager {

    public static boolean scanStarted;
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** The devices found, never null. */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    /** Casting through the TV's own app (older TVs): the stand-in TVs are never older. */
    public void castWithApp(Context context, DeviceInfo device) {
        Logger.info("DeviceManager", "cast with app on " + device.getName());
    }

    public void loadServices(Context context, DeviceInfo device) {
    }

    public List<ServiceEntry> getServices(Context context) {
        return new ArrayList<ServiceEntry>();
    }

    /** 1 when the named service is installed in the given version: none is offered. */
    public int checkInstall(String name, int version) {
        return 0;
    }

    public void installApp(Context context, DeviceInfo device, String path, String name) {
        Logger.info("DeviceManager", "install " + name + " on " + device.getName());
    }
}

package com.hpplay.model;

/** Stand-in for the casting SDK's detailed device description (not served): each value as given. */
public class DeviceDetail {

    private final String[] values;

    /** name, mac, model, version, imei, idfa, ip, cpu, memory, flash, router, in this order. */
    public DeviceDetail(String... values) {
        this.values = values;
    }

    public String getName() {
        return values[0];
    }

    public String getMac() {
        return values[1];
    }

    public String getModel() {
        return values[2];
    }

    public String getVersion() {
        return values[3];
    }

    public String getImei() {
        return values[4];
    }

    public String getIdfa() {
        return values[5];
    }

    public String getIp() {
        return values[6];
    }

    public String getCpu() {
        return values[7];
    }

    public String getMemory() {
        return values[8];
    }

    public String getFlash() {
        return values[9];
    }

    public String getRouter() {
        return values[10];
    }
}

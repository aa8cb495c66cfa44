package com.hpplay.model;

/**
 * Stand-in for the casting SDK's device info (not served): a TV found on the network, a current
 * one (version 60) reached on this machine, with no cast port of its own (port 0).
 */
public class DeviceInfo {

    private final String name;

    public DeviceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return "127.0.0.1";
    }

    public int getPort() {
        return 0;
    }

    /** The TV's receiver type; null for a TV that runs no receiver app. */
    public String getType() {
        return null;
    }

    public int getVersion() {
        return 60;
    }

    public long getFeature() {
        return 0;
    }
}

package com.hpplay.model;

/** Stand-in for the casting SDK's TV service entry (not served): status -1 needs installing. */
public class ServiceEntry {

    private final int status;
    private final String path;
    private final String name;
    private final int version;

    public ServiceEntry(int status, String path, String name, int version) {
        this.status = status;
        this.path = path;
        this.name = name;
        this.version = version;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}

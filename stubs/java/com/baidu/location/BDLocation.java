package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation (not served): one fix, or a failure code. */
public class BDLocation {

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The result code: 161 a fix, 62 none. */
    public int f() {
        return locType;
    }

    public double b() {
        return latitude;
    }

    public double c() {
        return longitude;
    }
}

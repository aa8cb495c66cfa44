package com.hpplay.mirr.support;

/** Stand-in for the casting SDK's firmware screen capture check (not served): no firmware capture here. */
public class CaptureSupport {

    public static boolean isSupported() {
        return false;
    }
}

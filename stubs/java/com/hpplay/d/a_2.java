package com.hpplay.d;

/** Stand-in for the casting SDK's device info (obfuscated name kept, not served): a TV found on the network. */
public class a_2 {

    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    /** The device name shown in the device list. */
    public String e() {
        return name;
    }
}

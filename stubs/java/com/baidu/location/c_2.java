package com.baidu.location;

/** Stand-in for the Baidu location SDK's location listener (obfuscated name kept, not served). */
public interface c_2 {

    void a(BDLocation location);
}

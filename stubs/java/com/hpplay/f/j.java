package com.hpplay.f;

/** Stand-in for a casting SDK callback interface (obfuscated name kept, not served); the app implements it only. */
public interface j {

    void a(Object o);
}

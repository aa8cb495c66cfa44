package com.hpplay.f;

import com.hpplay.d.a_2;

import java.util.List;

/** Stand-in for the casting SDK's device scan callback (obfuscated name kept, not served). */
public interface c_2 {

    /** No cast device was found. */
    void a();

    /** Cast devices were found. */
    void a(List<a_2> devices);
}

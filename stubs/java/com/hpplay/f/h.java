package com.hpplay.f;

/**
 * Stand-in for the casting SDK's cast listener (obfuscated name kept, not served). The stand-in
 * calls d() when mirroring to the TV starts and c() when it stops.
 */
public interface h {

    void a();

    void b();

    void c();

    void d();
}

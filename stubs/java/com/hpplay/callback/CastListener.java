package com.hpplay.callback;

/**
 * Stand-in for the casting SDK's cast listener (not served; the app implements it under the
 * obfuscated method names it calls). The stand-in calls d() when mirroring to the TV starts and
 * c() when it stops.
 */
public interface CastListener {

    void a();

    void b();

    void c();

    void d();
}

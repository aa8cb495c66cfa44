package com.hpplay.callback;

/** Stand-in for the casting SDK's state listener (not served); the app implements it. */
public interface StatusListener {

    void onStateChanged(int state);
}

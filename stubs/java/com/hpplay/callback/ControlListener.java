package com.hpplay.callback;

/** Stand-in for the casting SDK's state listener registry (not served). */
public interface ControlListener {

    void addStatusListener(StatusListener listener);

    void notifyState(int state);
}

package com.hpplay.callback;

/** Stand-in for the casting SDK's task result callback (not served); the app implements it. */
public interface ResultCallback {

    void onResult(Object result, int saveBlock);
}

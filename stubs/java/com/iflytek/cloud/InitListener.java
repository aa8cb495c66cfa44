package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK's InitListener (not served): told when the recognizer is ready. */
public interface InitListener {

    void onInit(int code);
}

package com.tencent.av.sdk;

/** Stand-in for the Tencent AV SDK's AVCallback (not served): result of an asynchronous call. */
public interface AVCallback {

    void onComplete(int result, String msg);
}

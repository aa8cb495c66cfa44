package com.tencent;

/** Stand-in for the Tencent IM SDK's TIMCallBack (not served): result of login and logout. */
public interface TIMCallBack {

    void onSuccess();

    void onError(int code, String desc);
}

package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Tencent IM SDK's TIMManager (not served): a plain login service. login answers
 * on the main thread, success when an identifier and a user signature are given, and keeps the
 * logged-in identifier until logout.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String loginUser = "";

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void disableCrashReport() {
        // the stand-in reports nothing
    }

    public void setEnv(int env) {
        // one service only: the test environment is the same as the live one
    }

    public void init(Context context) {
        // nothing to set up
    }

    public void login(int sdkAppId, final TIMUser user, final String userSig, final TIMCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user == null || TextUtils.isEmpty(user.identifier) || TextUtils.isEmpty(userSig)) {
                    callback.onError(6011, "identifier or user signature missing");
                } else {
                    loginUser = user.identifier;
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginUser = "";
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /** The identifier logged in now, "" when none. */
    public String getLoginUser() {
        return loginUser;
    }
}

package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Stand-in for MobTools' UI handler, older package (obfuscated name kept, not served): delivers a message to a callback on the main thread. */
public class i {

    public static boolean a(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}

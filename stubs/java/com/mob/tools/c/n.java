package com.mob.tools.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Stand-in for MobTools' UI handler (obfuscated name kept, not served): delivers a message to a callback on the main thread. */
public class n {

    public static boolean a(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}

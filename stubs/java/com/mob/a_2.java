package com.mob;

import android.content.Context;

/** Stand-in for the Mob SDK's init entry point (obfuscated name kept, not served): nothing to initialise. */
public class a_2 {

    public static void a(Context context) {
    }

    public static void a(Context context, String appKey, String appSecret) {
    }
}

package com.mob.tools.c;

import android.content.Context;

/** Stand-in for MobTools' resource helper (obfuscated name kept, not served). */
public class k {

    /** The id of the app's drawable of that name, 0 when there is none. */
    public static int a(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** Scales a size given for a screen designWidth pixels wide to this screen's width. */
    public static int a(Context context, int designWidth, int px) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (px * (float) screenWidth / designWidth + 0.5f);
    }
}

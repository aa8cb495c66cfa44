package com.tencent.av.opengl.utils;

import android.content.Context;

/** Stand-in for the Tencent AV SDK's GL Utils (not served). */
public class Utils {

    /** The stand-in views draw with the plain Canvas, which counts as GL version 2. */
    public static int getGLVersion(Context context) {
        return 2;
    }
}

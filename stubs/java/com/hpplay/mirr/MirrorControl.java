package com.hpplay.mirr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.hpplay.callback.CastListener;
import com.hpplay.model.DeviceInfo;
import com.hpplay.util.DeviceUtils;

/**
 * Stand-in for the casting SDK's screen mirroring (not served): asks the system for screen
 * capture (request code 1); the granted answer starts mirroring to the TV (CastListener.d() and
 * the broadcast com.hpplaysdk.happycast.mirrorsconnected), stop() ends it (c() and
 * ...mirrorsdisconnected). Nothing is sent anywhere.
 */
public class MirrorControl {

    private CastListener listener;

    public void start(Activity activity, DeviceInfo device, CastListener listener) {
        this.listener = listener;
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            activity.startActivityForResult(manager.createScreenCaptureIntent(), 1);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceUtils.mirroring = true;
        if (listener != null) {
            listener.d();
        }
        DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.mirrorsconnected");
    }

    public void stop() {
        DeviceUtils.mirroring = false;
        if (listener != null) {
            listener.c();
        }
        DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.mirrorsdisconnected");
    }
}

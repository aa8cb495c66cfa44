package com.hpplay.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.f.c_2;
import com.hpplay.f.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the casting SDK's link control (obfuscated name kept, not served): a plain TV.
 * A scan finds the TVs named in the system property "hpplay.tv" (comma separated, default one
 * "TV"; empty means none) and answers on the main thread. Mirroring asks the system for screen
 * capture (request code 1); a granted answer passed to a(int, int, Intent) starts it (h.d()),
 * i() or k() stop it (h.c()). Nothing is sent anywhere.
 */
public class a_2 {

    private static final int REQUEST_CAPTURE = 1;
    private static final a_2 INSTANCE = new a_2();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingScan;
    private com.hpplay.d.a_2 device;
    private h castListener;
    private boolean mirroring;

    public static a_2 a() {
        return INSTANCE;
    }

    /** Log switch. */
    public void a(boolean logEnabled) {
    }

    /** Init with the app key; the stand-in TV needs none. */
    public void a(Context context, String appKey) {
    }

    /** Starts a device scan. */
    public void a(Context context, final c_2 callback) {
        d();
        pendingScan = new Runnable() {
            @Override
            public void run() {
                pendingScan = null;
                List<com.hpplay.d.a_2> devices = new ArrayList<com.hpplay.d.a_2>();
                for (String name : System.getProperty("hpplay.tv", "TV").split(",")) {
                    if (!name.trim().isEmpty()) {
                        devices.add(new com.hpplay.d.a_2(name.trim()));
                    }
                }
                if (devices.isEmpty()) {
                    callback.a();
                } else {
                    callback.a(devices);
                }
            }
        };
        mainHandler.post(pendingScan);
    }

    /** Stops the device scan. */
    public void d() {
        if (pendingScan != null) {
            mainHandler.removeCallbacks(pendingScan);
            pendingScan = null;
        }
    }

    /** Connects to a device; the app passes no connect callback. */
    public void a(com.hpplay.d.a_2 device, Object connectCallback) {
        this.device = device;
    }

    /** Starts mirroring the screen to the connected device, after the system grants capture. */
    public void a(Activity activity, h listener) {
        castListener = listener;
        if (device == null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    /** The activity result of the capture request. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && device != null && !mirroring) {
            mirroring = true;
            final h listener = castListener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.d();
                    }
                }
            });
        }
    }

    /** Stops mirroring. */
    public void i() {
        if (mirroring) {
            mirroring = false;
            final h listener = castListener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.c();
                    }
                }
            });
        }
    }

    /** Disconnects from the device. */
    public void k() {
        i();
        device = null;
    }

    /** Whether the screen is being mirrored to a device. */
    public boolean j() {
        return mirroring;
    }
}

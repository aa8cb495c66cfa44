package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (obfuscated name kept, not served). It
 * reports the location set in the system properties "location.latitude" and "location.longitude"
 * (decimal degrees) to the registered listeners on the main thread, once after start and then
 * every scan span while started; without both properties it reports code 62 (no fix).
 */
public class g_2 {

    private static final int FIX = 161;
    private static final int NO_FIX = 62;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<c_2> listeners = new ArrayList<c_2>();
    private int scanSpan;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (c_2 listener : new ArrayList<c_2>(listeners)) {
                listener.a(location);
            }
            if (started && scanSpan >= 1000) {
                mainHandler.postDelayed(this, scanSpan);
            }
        }
    };

    public g_2(Context context) {
    }

    /** Sets the options. */
    public void a(i option) {
        scanSpan = option.scanSpan;
    }

    /** Whether the client is started. */
    public boolean b() {
        return started;
    }

    /** Registers a listener. */
    public void b(c_2 listener) {
        listeners.add(listener);
    }

    /** Unregisters a listener. */
    public void c(c_2 listener) {
        listeners.remove(listener);
    }

    /** Starts locating. */
    public void c() {
        if (!started) {
            started = true;
            mainHandler.post(report);
        }
    }

    /** Stops locating. */
    public void d() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    private static BDLocation readLocation() {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude != null && longitude != null) {
            try {
                return new BDLocation(FIX, Double.parseDouble(latitude), Double.parseDouble(longitude));
            } catch (NumberFormatException e) {
                // reported as no fix below
            }
        }
        return new BDLocation(NO_FIX, 0, 0);
    }
}

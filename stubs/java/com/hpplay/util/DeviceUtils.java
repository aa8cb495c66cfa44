package com.hpplay.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the casting SDK's device helpers (not served). The app key is the vendor's
 * encoding of the package name, which is not known here: encodePackageName gives none, so no key
 * is accepted (a licence stand-in refuses).
 */
public class DeviceUtils {

    public static boolean captureAllowed;
    public static boolean mirroring;

    /** The vendor's key for a package: not known to the stand-in. */
    public static String encodePackageName(String packageName) {
        return null;
    }

    public static boolean isCarMode(Context context) {
        UiModeManager mode = context == null ? null : (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return mode != null && mode.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /** Whether this phone can capture its screen without the system's screen capture (never). */
    public static boolean isCaptureAvailable(Context context) {
        return false;
    }

    public static boolean isLanConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    public static boolean isWifiConnected(WifiManager wifi) {
        return wifi != null && wifi.isWifiEnabled();
    }

    /** Broadcasts an action to the app's process. */
    public static void sendBroadcast(String action) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            app.sendBroadcast(new Intent(action));
        } catch (ReflectiveOperationException e) {
            Logger.warn("DeviceUtils", "no application to broadcast " + action);
        }
    }

    public static String getMac() {
        return "02:00:00:00:00:00";
    }

    /** This phone's first IPv4 address that is not the loopback. */
    public static String getIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("DeviceUtils", "no address: " + e);
        }
        return "127.0.0.1";
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }
}

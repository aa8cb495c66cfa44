package com.rendaro.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;

/**
 * Network state checks.
 */
public class NetworkUtil {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * The Wi-Fi MAC address. From Android 6 on, WifiInfo gives every app the same placeholder, so
     * the address is then read from the Wi-Fi interface itself; null when that can't be read.
     */
    public static String getWifiMac(WifiInfo info) {
        String mac = info.getMacAddress();
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                builder.append(builder.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02x", b));
            }
            return builder.toString();
        } catch (SocketException e) {
            return null;
        }
    }
}

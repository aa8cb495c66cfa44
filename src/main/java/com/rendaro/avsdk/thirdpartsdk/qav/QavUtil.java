/*
 * Sorts the active network into the five NETTYPE codes. A missing connectivity service, no active
 * network, or a network that isn't connected all give NETTYPE_NONE. Wi-Fi is checked by network
 * type before any mobile subtype is looked at.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型：0 无网络，1 WIFI，2 2G，3 3G，4 4G（交给 AVRoomMulti.setNetType）
 */
class QavUtil {
    static final int NETTYPE_NONE = 0;
    static final int NETTYPE_WIFI = 1;
    static final int NETTYPE_2G = 2;
    static final int NETTYPE_3G = 3;
    static final int NETTYPE_4G = 4;

    static int getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        // Any network that isn't Wi-Fi is graded by its subtype alone.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETTYPE_4G;
            // Every subtype not listed above counts as 3G. For example, NETWORK_TYPE_UMTS or
            // NETWORK_TYPE_UNKNOWN both return 3.
            default:
                return NETTYPE_3G;
        }
    }
}

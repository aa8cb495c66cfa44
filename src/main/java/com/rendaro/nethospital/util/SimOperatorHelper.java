/*
 * Reads the SIM subscriber ID through a TelephonyManager fetched once in the constructor and maps
 * a few known IMSI prefixes to names. It returns an empty string when the service, the permission
 * or the ID is missing, or when no prefix matches.
 */
package com.rendaro.nethospital.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 运营商工具类
 */
public class SimOperatorHelper {
    private TelephonyManager telephonyManager;

    public SimOperatorHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getCarrierName(Context context) {
        String name = "";
        if (telephonyManager != null) {
            // getSubscriberId needs READ_PHONE_STATE, so without that permission the method
            // returns early instead of throwing SecurityException.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return name;
            }

            String imsi = telephonyManager.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                return name;
            }

            // 根据IMSI前缀判断运营商
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                name = "";
            } else if (imsi.startsWith("46001")) {
                name = "";
            } else if (imsi.startsWith("46003")) {
                name = "";
            }
        }
        return name;
    }
}

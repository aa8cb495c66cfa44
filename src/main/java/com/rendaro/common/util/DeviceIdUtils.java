/*
 * Builds a device identifier by trying three sources in order: the telephony device ID when
 * READ_PHONE_STATE is granted, then Settings.Secure.ANDROID_ID, then a UUID derived from Build
 * fields. The first non-empty result is stored in a static field. Later calls return that stored
 * value without consulting any source, so within one process the value stays fixed even if
 * permissions change later.
 */
package com.rendaro.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识相关工具类
 *
 */

public class DeviceIdUtils {

    //缓存设备唯一标识
    private static String cachedDeviceId;

    /**
     * 获取设备标识（在没有READ_PHONE_STATE权限时不保证每次都相同）
     * <p>如果没有READ_PHONE_STATE权限，则使用安卓设备号代替IMEI标识；
     * 再没有则使用根据硬件信息生成的pseudoID代替</p>
     *
     * @param context 上下文
     * @return 设备标识
     */
    @NonNull
    public static String getDeviceId(Context context) {
        // An empty cache means the ID has not been computed yet. generatePseudoId always returns a
        // 36-character UUID string, so the cache is filled after the first call.
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        String deviceId = getTelephonyDeviceId(context);

        if (!TextUtils.isEmpty(deviceId)) {
            cachedDeviceId = deviceId;
            return cachedDeviceId;
        }

        deviceId = getAndroidId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            cachedDeviceId = deviceId;
            return cachedDeviceId;
        }

        cachedDeviceId = generatePseudoId();
        return cachedDeviceId;
    }

    /**
     * 获取IMEI设备唯一标识
     *
     * @param context 上下文
     * @return IMEI设备唯一标识（需要 READ_PHONE_STATE权限）
     */
    @Nullable
    private static String getTelephonyDeviceId(Context context) {
        String deviceId = null;

        //判断是否有READ_PHONE_STATE权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, this returns null so the caller moves on to ANDROID_ID.
            return deviceId;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can itself return null, for example on devices without telephony, which also
        // sends the caller on to ANDROID_ID.
        return telephonyManager == null ? deviceId : telephonyManager.getDeviceId();
    }

    /**
     * 获取安卓设备号
     *
     * @param context 上下文
     * @return 安卓设备号
     */
    @Nullable
    private static String getAndroidId(Context context) {
        // This can return null. The caller treats null and empty alike and then falls back to the
        // pseudo ID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 生成pseudoID
     *
     * @return 根据硬件信息和硬件序列号生成的UUID字符串
     */
    @NonNull
    private static String generatePseudoId() {
        //根据硬件信息生成一串数字用于区分不同设备
        String pseudoId = "35" +
                          Build.BOARD.length() % 10 +
                          Build.BRAND.length() % 10 +
                          Build.CPU_ABI.length() % 10 +
                          Build.DEVICE.length() % 10 +
                          Build.MANUFACTURER.length() % 10 +
                          Build.MODEL.length() % 10 +
                          Build.PRODUCT.length() % 10;

        //使用硬件信息生成的pesudoID取hashCode，再使用设备硬件序列号取hashCode，组合成设备标识
        String serial;
        // The pseudoId string is a fixed prefix plus seven single digits, each a Build string's
        // length mod 10. For example, a BOARD of length 12 adds "2". Its hashCode becomes the high
        // half of the UUID.
        try {
            // SERIAL is read by reflection. If the lookup fails, or the value is null and toString
            // throws, a fixed fallback string is hashed instead, so devices with equal Build
            // lengths then share an ID.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // Both halves are int hash codes widened to long, so a negative hash fills the upper
            // 32 bits of its half with ones.
            return new UUID(pseudoId.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            //取不到硬件序列号时使用伪serial代替
            serial = "serial";
        }

        // Reached only when reading SERIAL failed, so the low half is the hash of the fallback
        // string.
        return new UUID(pseudoId.hashCode(), serial.hashCode()).toString();
    }

}

/*
 * Static helpers used across the app: lenient string-to-number parsing with a fallback, "0"/"1"
 * flag checks, null-or-empty tests, process-name lookup, orientation and dialing helpers for
 * activities, and MD5/SHA-256 hex digests. Each short parse method passes a zero default to its
 * OrDefault variant. md5, md5Bytes and sha256 all format the digest through bytesToHex with no
 * separator and in lowercase. getProcessName reads /proc first and asks ActivityManager only when
 * that read gives nothing, and isMainProcess compares the result with the package name.
 */
package com.rendaro.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtils {

    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * Null, empty and anything Integer.parseInt rejects return defValue, for example "12.5", " 7"
     * with its space, or "2147483648", which is one past Integer.MAX_VALUE.
     */
    public static int parseIntOrDefault(String str, int defValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
                //ignored
            }
        }

        return defValue;
    }

    public static float parseFloat(String str) {
        return parseFloatOrDefault(str, 0.0f);
    }

    /**
     * Float.parseFloat is more lenient than the int path: it trims surrounding whitespace and
     * accepts forms like "1e3" or "NaN", so only malformed text falls back to defValue.
     */
    public static float parseFloatOrDefault(String str, float defValue) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Float.parseFloat(str);
            } catch (NumberFormatException ignored) {
                //ignored
            }
        }

        return defValue;
    }

    public static long parseLong(String str) {
        return parseLongOrDefault(str, 0);
    }

    /**
     * There is no emptiness guard here, but Long.valueOf throws NumberFormatException for both
     * null and "", so those inputs still map to defValue, as does an out-of-range value like
     * "9223372036854775808".
     */
    public static long parseLongOrDefault(String str, long defValue) {
        try {
            return Long.valueOf(str);
        } catch (NumberFormatException ignored) {
            //ignored
        }

        return defValue;
    }

    /**
     * 字符串转Decimal
     *
     * @param value 字符串源
     * @return 转换后decimal（浮点数精准）结果
     */
    public static BigDecimal parseDecimal(String value) {
        return parseDecimalOrDefault(value, BigDecimal.ZERO);
    }

    /**
     * 字符串转Decimal
     *
     * @param value        字符串源
     * @param defaultValue 默认值
     * @return 转换后decimal（浮点数精准）结果
     */
    public static BigDecimal parseDecimalOrDefault(String value, BigDecimal defaultValue) {
        // The emptiness check matters because new BigDecimal(null) throws NullPointerException,
        // which the catch below does not handle. Parsed values keep their scale, so "1.50" has
        // scale 2.
        if (!TextUtils.isEmpty(value)) {
            try {
                return new BigDecimal(value);
            } catch (NumberFormatException ignored) {
                //ignored
            }
        }

        return defaultValue;
    }

    /**
     * Strings accepted by isBooleanValue. Only TRUE_VALUE counts as true, so "0", null and "true"
     * all test as not true.
     */
    public static List<String> BOOLEAN_VALUES = Arrays.asList("0", "1");

    public static String TRUE_VALUE = "1";

    public static boolean isTrueValue(String str) {
        return TRUE_VALUE.equals(str);
    }

    public static boolean isBooleanValue(String str) {
        return BOOLEAN_VALUES.contains(str);
    }

    public static boolean isNotTrueValue(String str) {
        return !isTrueValue(str);
    }

    public static boolean isNotBooleanValue(String str) {
        return !isBooleanValue(str);
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    /**
     * 判断数组是否为null或0长度
     *
     * @param array 数组
     * @return 数组为null或0长度时返回true，否则返回false
     */
    public static boolean isNullOrEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Removes in place through the iterator, so the collection is never changed behind a for-each
     * loop. The collection must not be null, and its iterator must support remove, or this throws.
     */
    public static void removeNullElements(Collection<?> collection) {
        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
    }

    /**
     * 主进程判断
     * @param context 上下文
     * @return 当前进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // On Android the default process name equals the package name, while extra processes carry
        // a suffix such as "pkg:remote". A null or empty name counts as not main.
        return !TextUtils.isEmpty(processName) && processName.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * 获取当前进程名
     *
     * @param context 上下文
     * @return 当前进程名
     */
    @Nullable
    public static String getProcessName(Context context) {
        String processName = null;
        // /proc/<pid>/cmdline holds the process name padded with NUL bytes, and trim strips these
        // because they are below the space character. If the file is empty, readLine returns null,
        // the catch swallows the NullPointerException, and processName stays null.
        File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
        if (file.exists() && file.canRead()) {
            // 读取进程名
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                processName = bufferedReader.readLine().trim();
            } catch (Exception e) {
                //ignored
            } finally {
                FileUtils.closeQuietly(bufferedReader);
            }
        }

        // Falls back to the ActivityManager lookup only when the /proc read gives null or an empty
        // string.
        return TextUtils.isEmpty(processName)
                ? getProcessNameFromActivityManager(context)
                : processName;
    }

    /**
     * 获取当前进程名
     *
     * @param context 上下文
     * @return 当前进程名
     */
    @Nullable
    private static String getProcessNameFromActivityManager(Context context) {
        String processName = null;

        // 通过系统服务，查询pid对应的应用程序
        List<ActivityManager.RunningAppProcessInfo> appProcessList = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

        // getRunningAppProcesses can return null, which isNullOrEmpty treats the same as an empty
        // list.
        if (isNullOrEmpty(appProcessList)) {
            return processName;
        }

        int pid = android.os.Process.myPid();
        // The first entry with this pid wins, and the result stays null if no entry matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 切换Activity的横竖屏方向
     *
     * @param activity Activity
     */
    public static void toggleOrientation(@NonNull Activity activity) {
        if (isLandscape(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 判断Activity是否横屏
     *
     * @param activity Activity
     * @return Activity是否横屏
     */
    public static boolean isLandscape(@NonNull Activity activity) {
        // Only the two explicit landscape request values count. Sensor landscape, unspecified and
        // every other request are treated as not landscape, so toggleOrientation switches them to
        // landscape.
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
               activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    /**
     * 拨打电话
     *
     * @param activity    Activity
     * @param phoneNumber 电话号码
     */
    public static void dialPhone(Activity activity, String phoneNumber) {
        if (activity == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and does not
        // place the call. If no activity handles it, the ActivityNotFoundException is swallowed
        // and nothing happens.
        Uri uri = Uri.parse(String.format("tel:%s", phoneNumber));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            //ignored
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 获取上下文对应的Activity
     *
     * @param context 上下文
     * @return 上下文对应的Activity，没有则返回{@code null}
     */
    @Nullable
    public static Activity getActivity(Context context) {
        Context current = context;
        // Unwraps through getBaseContext until an Activity appears. Reaching a base context that
        // is not a ContextWrapper ends the loop with null.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }

        return null;
    }

    /**
     * md5签名
     *
     * @param str 签名源
     * @return 签名十六进制串
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        byte[] data = null;
        try {
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignored
        }

        // UTF-8 encoding means non-ASCII text hashes by its multi-byte form, and an empty string
        // returns "" instead of the MD5 of zero bytes.
        return data == null ? "" : md5Bytes(data);
    }

    /**
     * md5签名
     *
     * @param data 签名源
     * @return 签名十六进制串
     */
    public static String md5Bytes(byte[] data) {
        if (data == null) {
            return "";
        }
        String encryptedValue = "";
        try {
            // MD5 gives 16 bytes, so a successful call returns 32 hex characters. If the algorithm
            // is missing, the empty string is returned.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] digest = md.digest();
            String cipherTextNoColon = bytesToHex(digest, "", false);
            encryptedValue = cipherTextNoColon;
        } catch (NoSuchAlgorithmException e) {
            //ignore
        }
        return encryptedValue;
    }

    /**
     * sha-256哈希签名
     *
     * @param str 待签名字符串
     * @return 签名结果
     */
    public static String sha256(String str) {
        String cipherTextNoColon = "";
        if (TextUtils.isEmpty(str)) {
            return cipherTextNoColon;
        }

        try {
            byte[] data = str.getBytes("UTF-8");
            // SHA-256 gives 32 bytes, so a successful call returns 64 lowercase hex characters.
            // Either checked exception leaves the empty string.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(data);
            byte[] digest = md.digest();
            cipherTextNoColon = bytesToHex(digest, "", false);
        } catch (NoSuchAlgorithmException e) {
            //ignore
        } catch (UnsupportedEncodingException e) {
            //ignore
        }

        return cipherTextNoColon;
    }

    /**
     * 字节数据转十六进制字符串
     *
     * @param data      字节数据
     * @param separator 分隔符
     * @param upperCase 是否大写
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] data, String separator, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking turns the signed byte into 0..255, so (byte) -1 becomes 255 and prints as
            // "ff" rather than "ffffffff".
            int val = b & 0xFF;
            String hval = Integer.toHexString(val);
            if (upperCase) {
                hval = hval.toUpperCase();
            }
            // toHexString drops leading zeros, so values below 16 get a padding zero: 10 becomes
            // "0a", or "0A" in uppercase.
            if (hval.length() == 1) {
                hex.append("0");
            }
            // The separator follows every byte, including the last, so bytes {1, 171} with ":"
            // give "01:ab:".
            hex.append(hval).append(separator);
        }
        return hex.toString();
    }

    /**
     * 判断是否为小米手机
     *
     * @return 是否为小米手机
     */
    public static boolean isXiaomi() {
        // Exact, case-sensitive match on Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

}

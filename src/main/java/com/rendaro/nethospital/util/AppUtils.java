/*
 * Static helpers used across the app: string checks and formatting, Base64 and file-hash helpers,
 * code-to-label lookups for doctor titles, relations and gender, URL page names, dates and
 * timestamps, keyboard and password-field handling, and a confirm dialog that dials customer
 * service. The methods share no mutable state. The only shared data are the label arrays, which
 * are indexed by a numeric code that arrives as a string. UI helpers need a live Activity or
 * Context, and showKeyboardDelayed posts its work to the main thread.
 */
package com.rendaro.nethospital.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.FileUtils;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {
    /**
     * Index 0 is an empty placeholder, so codes 1 to 4 map to titles and code 0 yields "".
     */
    public final static String[] doctorTitles = new String[]{"", "主任医师", "副主任医师", "主治医师", "住院医师"};
    /**
     * Index for index the same codes as doctorTitles, read by getDoctorTitleShort.
     */
    public final static String[] doctorTitlesShort = new String[]{"", "主任", "副主任", "主治", "住院"};
    /**
     * Read by getRelationName; codes 1 to 5 are valid, and 0 maps to the empty string.
     */
    public final static String[] relationNames = new String[]{"", "父母", "子女", "其他家人", "朋友", "本人"};
    private final static String[] durationNames = new String[]{"", "一周内", "半月内", "一月内", "半年内", "一年以上"};

    /**
     * 取SHA256哈希值
     */
    @Deprecated
    public static String hashString(String str) {
        return CommonUtils.sha256(str);
    }

    /**
     * 检查文件的MD5，在str为空时恒返回false
     */
    public static boolean verifyFileHash(String filePath, @NonNull String str) {
        boolean result = false;
        File f = new File(filePath);
        // A missing file or an empty expected hash returns false without reading the file.
        if (f.exists() && !TextUtils.isEmpty(str)) {
            String content = FileUtils.readFileToString(f);
            if (!TextUtils.isEmpty(content)) {
                // TextUtils.equals is an exact comparison, so str must use the same letter case
                // and format that CommonUtils.md5 produces.
                result = TextUtils.equals(str, CommonUtils.md5(content));
            }
        }

        return result;
    }

    public static String base64Encode(String str) {
        // Encodes the bytes of the platform default charset. Base64.DEFAULT wraps long output and
        // ends it with a newline. Null or empty input gives null, not "".
        return TextUtils.isEmpty(str) ? null : Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    public static String base64Decode(String str) {
        String result = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                // Malformed input makes decode throw IllegalArgumentException, which is swallowed,
                // so the method returns null as it does for empty input.
                byte[] bytes = Base64.decode(str, Base64.DEFAULT);
                result = new String(bytes);
            } catch (IllegalArgumentException e) {
            }
        }

        return result;
    }

    /**
     * TextUtils空判断
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean isValidNameLength(String name) {
        // Bounds are inclusive and counted in UTF-16 chars: a 2-character name passes, while 1 or
        // 21 characters fail, and null fails.
        return !TextUtils.isEmpty(name) && name.length() >= 2 && name.length() <= 20;
    }

    public static boolean isValidPasswordLength(String password) {
        // Checks length only, 6 to 20 inclusive; the characters themselves are not checked.
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20;
    }

    /**
     * 由空白字符组成的字符串也视为空
     */
    public static boolean isNotBlank(String str) {
        // trim drops leading and trailing characters up to the space character, so "   " counts as
        // blank, like null.
        return str != null && !TextUtils.isEmpty(str.trim());
    }

    @NonNull
    public static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static String maskMiddle(String str) {
        // Keeps the first and last three characters around five asterisks, e.g. "abcdefgh" gives
        // "abc*****fgh". A non-empty string needs at least three characters, or substring throws.
        // Null or "" gives "".
        return isNotEmpty(str) ? str.substring(0, 3) + "*****" + str.substring(str.length() - 3, str.length()) : "";
    }

    public static boolean isStringPresent(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * 切换密码框的明文/密文显示
     */
    public static void togglePasswordVisibility(EditText edittext) {
        // The comparison is exact, so the field counts as visible only when its input type is the
        // bare visible-password value this method sets. Any other type switches it to visible.
        if (edittext.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            // Hidden mode combines the text class with the password variation; adding them equals
            // a bitwise OR because the two flags share no bits.
            edittext.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
        } else {
            edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * 处理精度丢失
     *
     * @param d1 被除数
     * @param d2 除数
     */
    public static double divideWithScale(double d1, double d2, int scale) {
        // A negative scale is rejected before any division.
        if (scale < 0) {
            throw new IllegalArgumentException();
        } else {
            // Double.toString goes through the shortest decimal text, so 0.1 becomes exactly 0.1
            // rather than its binary expansion. E.g. 1.0 / 3.0 with scale 2 gives 0.33, and 2.0 /
            // 3.0 gives 0.67. A zero divisor makes divide throw ArithmeticException, and NaN or
            // infinite inputs make the BigDecimal constructor throw NumberFormatException.
            BigDecimal b1 = new BigDecimal(Double.toString(d1));
            BigDecimal b2 = new BigDecimal(Double.toString(d2));
            return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * 服务费用取整（元），如 "30.00" -> "30"；空或无法解析时为 "0"
     */
    public static String formatFee(String fee) {
        // setScale(0, HALF_UP) rounds to whole yuan, so a parsed 30.5 becomes "31" and 30.49
        // becomes "30". toPlainString keeps the result out of exponent notation.
        return CommonUtils.parseDecimal(fee).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getDoctorTitle(String levelStr) {
        String level = "";
        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text, which
            // leaves level as "". Example: "2" selects index 2, while "-1" or "5" fall outside the
            // array and also give "".
            int levelNum = Integer.valueOf(levelStr);
            if (levelNum < doctorTitles.length && levelNum >= 0) {
                level = doctorTitles[levelNum];
            } else {
                level = "";
            }
        } catch (NumberFormatException e) {

        }
        return level;
    }

    public static String getDoctorTitleShort(String levelStr) {
        String level = "";
        try {
            // Same parse and bounds handling as getDoctorTitle, against the short-title array.
            int levelNum = Integer.valueOf(levelStr);
            if (levelNum < doctorTitlesShort.length && levelNum >= 0) {
                level = doctorTitlesShort[levelNum];
            } else {
                level = "";
            }
        } catch (NumberFormatException e) {

        }
        return level;
    }

    public static String getRelationName(String relationStr) {
        String relation = "";
        try {
            // Same handling as getDoctorTitle: "5" gives the last entry, while "6", "0", null or
            // "x" give "".
            int relationNum = Integer.valueOf(relationStr);
            if (relationNum < relationNames.length && relationNum >= 0) {
                relation = relationNames[relationNum];
            } else {
                relation = "";
            }
        } catch (NumberFormatException e) {

        }
        return relation;
    }

    public static String getGenderName(String genderStr) {
        // Only "2" yields the female label; "1", null and every other value yield the male label.
        if ("1".equals(genderStr)) {
            return "男";
        } else if ("2".equals(genderStr)) {
            return "女";
        } else {
            return "男";
        }
    }

    public static String twoDigits(int num) {
        // Pads single digits with a leading zero, so 7 gives "07" and 12 stays "12".
        return (num < 10) ? ("0" + String.valueOf(num)) : String.valueOf(num);
    }

    /**
     * The page name the analytics report for a web page: the last segment of its path without
     * the extension, e.g. "https://h/h5/prescription.html?id=1" gives "prescription"; "" without one.
     */
    public static String parsePageName(String url) {
        // Query and fragment are not part of the last path segment, so they never reach the name.
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, such as ".hidden", whole. Only the text
        // after the last dot is dropped, so "a.b.html" gives "a.b".
        return dot > 0 ? path.substring(0, dot) : path;
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        boolean result = false;
        if (packageName != null && !"".equals(packageName)) {
            try {
                // GET_UNINSTALLED_PACKAGES also finds apps removed with their data kept. An
                // unknown package throws NameNotFoundException, and the method returns false.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                result = ai.enabled;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return result;
    }

    /**
     * The page name of a web page for the statistics: the last path segment without its extension.
     */
    public static String getPageNameFromUrl(String url) {
        // Returns the same as parsePageName: an empty segment falls through, lastIndexOf returns
        // -1, and "" comes back.
        String name = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 获取当天日期
     */
    public static String getTodayDateString() {
        Calendar mCalendar = Calendar.getInstance();
        // Eight digits, year then month then day, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(mCalendar.getTime());
    }

    /**
     * 获取当前时间戳
     */
    public static String getTimestampSeconds() {
        Calendar mCalendar = Calendar.getInstance();
        // Integer division truncates the milliseconds, giving whole seconds since the epoch.
        return String.valueOf(mCalendar.getTimeInMillis() / 1000);
    }

    /**
     * 获取推送id
     */
    public static String getPushClientId() {
        String clientId = PushManager.getInstance().getClientid(MyApplication.getAppContext());
        // A push client id the SDK has not produced yet comes back as "" rather than null.
        return TextUtils.isEmpty(clientId) ? "" : clientId;
    }

    public static boolean isUpdateAvailable(String updateUrlSPKey) {
        // True when this build's versionCode is greater than the int stored under the given key. A
        // key never stored reads as 0, so any positive versionCode makes it true.
        return AppConfig.getInstance().versionCode > PreferenceHelper.getPreferences().getInt(updateUrlSPKey, 0);
    }

    /**
     * 替换字符串，有效字符串才填入
     */
    public static void setTextIfNotEmpty(TextView textView, String str) {
        // Null or empty text leaves the view's current text in place instead of clearing it.
        if (textView != null && !TextUtils.isEmpty(str)) {
            textView.setText(str);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the window's decor view token, so the keyboard hides whichever view in the
            // window holds focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 延迟200ms弹出软键盘
     */
    public static void showKeyboardDelayed(final Context context, final View view) {
        // Posting to the main looper with a 200 ms delay gives the view time to be laid out and
        // focused before showSoftInput. A null context or view skips the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                }
            }
        }, 200);
    }

    /**
     * 呼叫客户服务电话
     */
    public static void callCustomerService(final Activity activity, final String phoneNumber) {
        // Both button listeners close dialogs through this same helper instance, which is the one
        // that showed the dialog.
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showTitledConfirmDialog(activity, "确定拨打客服电话？", "服务时间：周一至周五\t9:00-18:00", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogHelper.dismissAllDialogs();
                        // The dialog still appears when the number is empty; confirming then only
                        // closes it without dialing.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            CommonUtils.dialPhone(activity, phoneNumber);
                        }

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogHelper.dismissAllDialogs();
                    }
                });
    }

    public static boolean isBankCardNumber(String str) {
        // The whole string must be 15 to 19 ASCII digits, so spaces or dashes make it fail.
        return !TextUtils.isEmpty(str) && str.matches("^\\d{15,19}$");
    }

    public static boolean isEmailAddress(@NonNull String str) {
        // str must not be null, because the matcher cannot be built from null. matches requires
        // the whole string to be an address.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}

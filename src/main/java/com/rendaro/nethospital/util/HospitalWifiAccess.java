/*
 * Runs a once-per-day routine that submits the MAC string of the current Wi-Fi connection to the
 * server and, when the phone is on a listed hospital network, requests that network's URL.
 * checkDailyWifi compares today's yyyyMMdd string with two preference dates: key_check_wifi gates
 * submitMacAddress and key_access_wifi gates accessMatchingWifi. submitMacAddress saves the raw
 * server response to a cache file and then calls accessMatchingWifi, which reads that file back,
 * finds the entry named like the current SSID and fires a GET on a new thread. Each date is
 * written only when its step gets that far (file saved, network matched), so a step that stops
 * earlier runs again on the next check.
 */
package com.rendaro.nethospital.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.NetworkUtil;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.StorageHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 医院特定 WIFI 访问相关功能类。<br/>
 * <br/>
 * 每日访问一次以提交 MAC 地址, 并在连接到医院特定 WIFI 后发起请求。
 */

public class HospitalWifiAccess {
    /**
     * Built lazily by getWifiFilePath; the writer in submitMacAddress and the reader in
     * accessMatchingWifi both use it, so they share one file.
     */
    private String cachedWifiFile;
    /**
     * Consulted only in the server callback through isActivityGone; a cleared reference counts as
     * gone, same as a finishing activity.
     */
    private final WeakReference<Activity> activityWeakReference;

    public HospitalWifiAccess(Activity context) {
        this.activityWeakReference = new WeakReference<>(context);
    }

    /**
     * 每天访问一次以获取或更新 WIFI 列表
     * 每天访问一次以提交 MAC 地址
     */
    public void checkDailyWifi() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(Calendar.getInstance().getTime());
        // A missing key yields the empty default, which never equals a formatted date, so the
        // first run always submits.
        String lastCheckWifiDay = PreferenceHelper.getPreferences().getString("key_check_wifi", "");
        LogUtil.logWarning("wifi check " + today + "===" + lastCheckWifiDay);
        if (!today.equals(lastCheckWifiDay)) { // 提交 MAC 地址
            submitMacAddress();
        }

        String lastAccessWifiDay = PreferenceHelper.getPreferences().getString("key_access_wifi", "");
        LogUtil.logWarning("wifi access " + today + "===" + lastAccessWifiDay);
        // When both dates are stale and the upload succeeds, accessMatchingWifi runs twice: here
        // right away, on the file as it stands, and again from the submit callback after the new
        // file is saved.
        if (!today.equals(lastAccessWifiDay)) { // 访问医院 WIFI
            accessMatchingWifi();
        }
    }

    /**
     * 提交 MAC 地址到后台以获取或更新 WIFI 列表
     */
    private void submitMacAddress() {
        // Without a Wi-Fi connection nothing is sent and key_check_wifi stays stale.
        if (NetworkUtil.isWifiConnected(MyApplication.getAppContext())) {
            WifiManager wifiService = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiService.getConnectionInfo();

            String wifiMac = NetworkUtil.getWifiMac(wifiInfo);
            LogUtil.logWarning(wifiMac);
            if (!TextUtils.isEmpty(wifiMac)) {
                // Colons become hyphens, so a value like 0a:1b is sent as openId 0a-1b.
                String openId = wifiMac.replace(":", "-");
                Map<String, String> params = new HashMap<>();
                params.put("openId", openId);
                new BaseRequest().requestWithListener("/api/common/wifi", params, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String text) {
                        // The response is dropped once the activity is finishing or collected; no
                        // file is written and the date stays stale.
                        if (isActivityGone()) {
                            // activity 已经结束
                            return;
                        }

                        HttpRequestResponse response = new BaseRequest().parseResponse(text);
                        if (!response.result) {
                            return;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        String today = sdf.format(Calendar.getInstance().getTime());
                        if (response.data != null) {
                            // 保存 WIFI 列表
                            FileWriter writer = null;
                            try {
                                // The whole response text is stored, not only data;
                                // accessMatchingWifi passes it through parseResponse again to
                                // reach data.list.
                                writer = new FileWriter(getWifiFilePath());
                                writer.write(text);
                                writer.flush();
                                // Set only after the write and flush succeed; an IOException
                                // leaves the date stale, so the upload repeats on the next check.
                                PreferenceHelper.setString("key_check_wifi", today);
                            } catch (IOException e) {
                                LogUtil.logWarningWithTag("", e.toString());
                            } finally {
                                if (writer != null) {
                                    try {
                                        writer.close();
                                    } catch (IOException e) {
                                        LogUtil.logWarningWithTag("", e.toString());
                                    }
                                }
                                // In finally, so matching runs even when saving failed, using
                                // whatever the file holds at that point.
                                accessMatchingWifi();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 访问对应医院的 WIFI
     */
    public void accessMatchingWifi() {
        // Matching needs a logged-in user; otherwise it returns before reading the file and
        // key_access_wifi stays stale.
        if (!MyApplication.checkLogin(false)) {
            LogUtil.logInfoWithTag("", "not login");
            return;
        }

        if (NetworkUtil.isWifiConnected(MyApplication.getAppContext())) {
            if (new File(getWifiFilePath()).exists()) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(getWifiFilePath()));

                    String temp;
                    while ((temp = reader.readLine()) != null) {
                        sb.append(temp);
                    }
                } catch (Exception e) {
                    LogUtil.logWarningWithTag("", e.toString());
                    // A read failure abandons matching without recording the date.
                    return;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            LogUtil.logWarningWithTag("", e.toString());
                        }
                    }
                }

                WifiManager wifiService = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiService.getConnectionInfo();

                // Android reports a UTF-8 SSID wrapped in double quotes; stripping them lets it
                // match plain list names, so "Ward2" with quotes becomes Ward2.
                String wifiName = wifiInfo.getSSID().replace("\"", "");
                LogUtil.logInfoWithTag("", wifiName);
                LogUtil.logInfoWithTag("", sb.toString());
                HttpRequestResponse response = new BaseRequest().parseResponse(sb.toString());
                // Expects the cached response to be successful and to carry a data object holding
                // a list array of name and url entries.
                if (response.result && response.data != null) { // 解析 WIFI 列表数据
                    JsonObject obj = response.data.getAsJsonObject();
                    if (obj != null && obj.has("list")) {
                        JsonElement jsonElement = obj.get("list");
                        List<WIFI> list = (List<WIFI>) new BaseRequest().parseElement(jsonElement, new TypeToken<List<WIFI>>() {
                        }.getType());
                        if (list == null) {
                            return;
                        }

                        String url = "";
                        // The first entry whose name equals the SSID wins, and its date is
                        // recorded before its URL is checked. With no match, url stays empty,
                        // nothing is requested and the date is not written.
                        for (WIFI wifi : list) {
                            if (wifi.isWifi(wifiName)) {
                                LogUtil.logInfoWithTag("", "wifi find");
                                LogUtil.logInfoWithTag("", wifi.toString());
                                url = wifi.getUrl();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                String today = sdf.format(Calendar.getInstance().getTime());
                                PreferenceHelper.setString("key_access_wifi", today);
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(url)) {
                            final String finalURL = url;
                            // The GET runs on a separate thread and its result is only logged.
                            new Thread() {
                                @Override
                                public void run() {
                                    LogUtil.logInfoWithTag("", "doSyncHttpGet   " + new BaseRequest().syncGet(finalURL));
                                }
                            }.start();
                        }
                    }
                }
                return;
            }

            LogUtil.logInfoWithTag("", "no wifi file");
        } else {
            LogUtil.logInfoWithTag("", "not via wifi");
        }
    }

    /**
     * Appends wifi directly to the string from StorageHelper.getCacheDir and keeps the result, so
     * later calls skip the lookup.
     */
    private String getWifiFilePath() {
        if (TextUtils.isEmpty(cachedWifiFile)) {
            cachedWifiFile = StorageHelper.getCacheDir(MyApplication.getAppContext()) + "wifi";
        }
        return cachedWifiFile;
    }

    /**
     * 判断 activity 是否已经结束
     *
     * @return 如果已经结束，返回 true，否则false
     */
    private boolean isActivityGone() {
        Activity context = activityWeakReference.get();
        return context == null || context.isFinishing();
    }

    /**
     * One list entry, filled by parseElement from the JSON list; name is compared with the SSID
     * and url is requested on a match.
     */
    private static class WIFI implements NoProguard {
        private String name = "";
        private String url = "";

        public String getName() {
            return name;
        }

        public WIFI setName(String name) {
            this.name = name;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public WIFI setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Exact, case-sensitive comparison; an entry left with the default empty name matches only
         * an empty SSID.
         */
        boolean isWifi(String wifi) {
            return name.equals(wifi);
        }

        @Override
        public String toString() {
            return name + ":" + url;
        }
    }
}

/*
 * Holds the server host in a static field, with a built-in default. Debug properties files on
 * external storage can override it or supply a video server address. URL helpers always read the
 * current host, so loadServerHostFromFile must run before URLs are built if the override should
 * apply.
 */
package com.rendaro.nethospital.net;

import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * 服务器配置
 */
public class ServerConfig {

    private static final String TAG = ServerConfig.class.getName();

    /**
     * 服务器的域名地址
     */
    private static String serverHost = "api.clinic.example";

    /**
     * Tries the first file, then the app-specific fallback path. It replaces the host only when
     * p_server is present and non-empty, and shows a toast, which Android requires to be made on a
     * thread with a Looper. Read errors are only logged, so the previous host stays, and the
     * reader is closed in finally.
     */
    public static void loadServerHostFromFile() {
        //本地是否有用于调试的配置文件
        File file = new File("/sdcard/configtest.txt");
        if (!file.exists() || !file.canRead()) {
            file = new File("/sdcard/Android/data/com.rendaro.nethospital/serverhost/configtest.txt");
        }

        if (file.exists() && file.canRead()) { //存在配置文件，就从配置文件中重新加载网络地址

            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                Properties properties = new Properties();
                properties.load(fileReader);
                String p_server = properties.getProperty("p_server", "");
                if (!TextUtils.isEmpty(p_server)) {
                    ServerConfig.serverHost = p_server;
                    Toast.makeText(MyApplication.getAppContext(), "~~~现在使用的服务器地址是: " + serverHost + "~~~", Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                LogUtil.logWarningWithTag(TAG, e.toString());
            } catch (IOException e) {
                LogUtil.logWarningWithTag(TAG, e.toString());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        LogUtil.logWarningWithTag(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * 从配置文件读取视频服务器地址
     */
    public static String loadVideoServerFromFile() {
        File file = new File("/sdcard/configtest.txt");
        if (!file.exists() || !file.canRead()) {
            file = new File("/sdcard/Android/data/com.rendaro.nethospital/serverhost/configtest.txt");
        }

        if (file.exists() && file.canRead()) { //存在配置文件，就从配置文件中重新加载网络地址

            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                Properties properties = new Properties();
                properties.load(fileReader);
                String p_server = properties.getProperty("avideo_server", "");
                if (!TextUtils.isEmpty(p_server)) {
                    Toast.makeText(MyApplication.getAppContext(), "~~~现在使用的视频服务器地址是: " + "\n"+p_server + "~~~", Toast.LENGTH_SHORT).show();

                    return p_server;
                }
            } catch (IOException e) {
                LogUtil.logWarningWithTag(TAG, e.toString());
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        LogUtil.logWarningWithTag(TAG, e.toString());
                    }
                }
            }
        }
        return "";
    }


    /**
     * 根据相对路径生成完整的url
     * @param urlPath 必须以 / 开头
     * @return
     */
    public static String buildUrl(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return "";
        }

        if (!urlPath.startsWith("/")) {
            return "";
        }

        String urlString = "";
        if (serverHost.startsWith("http://")) { //兼容旧的http
            urlString = serverHost + urlPath;
        } else if (serverHost.startsWith("https://")) {
            urlString = serverHost + urlPath;
        } else {
            //默认使用https
            urlString = "https://" + serverHost + urlPath;
        }

        return urlString;
    }

    /**
     * 获取服务器域名地址
     */
    public static String getServerHost() {
        return serverHost;
    }

    public static String getServerUrl(){
        return serverHost.startsWith("http") ? serverHost : "https://" + serverHost;
    }


    /**
     * 当前是否使用默认服务器
     * @return
     */
    public static boolean isDefaultServer() {
        final String host = getServerUrl();
        return TextUtils.equals("https://api.clinic.example", host);
    }

}

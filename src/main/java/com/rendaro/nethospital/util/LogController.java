/*
 * Builds an upload record from the signed-in user, the device and its network, serialises it to
 * JSON, and posts it as one form field. It also keeps a local error log in the cache directory.
 * writeLogToFile appends "||"-separated lines to that file, and readErrorLog reads the whole file
 * back into an ErrorParamBean, which a caller can pass to uploadLog with ERROR. The static
 * uploading flag links these steps: an ERROR upload sets it, its response callback clears it, and
 * while it is set new lines are dropped. The level-specific logging methods have empty bodies, so
 * calls to them, including those in this class, produce no output.
 */
package com.rendaro.nethospital.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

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
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志控制器
 */
public class LogController {

    public static void logTagged(String TAG, String msg) {
    }

    public static void logMessage(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logWarningTagged(String TAG, String msg) {
    }

    public static void logException(String msg, Exception e) {
    }

    /**
     * 上传日志
     */
    public static void uploadLog(LogDetail.ActionType actionType, LogDetail.ParamBean param) {
        // Each nested bean is attached to the record before its setters run; this works because
        // the record holds references, not copies.
        LogDetail log = new LogDetail();
        log.setAction(actionType);

        LogDetail.UserBean user = new LogDetail.UserBean();
        log.setUser(user);
        // A missing preference gives an empty string rather than null, so the user fields are
        // always non-null strings.
        user.setUserid(PreferenceHelper.getPreferences().getString("key_user_id", ""));
        user.setUsername(PreferenceHelper.getPreferences().getString("key_user_name", ""));
        user.setUserphone(PreferenceHelper.getPreferences().getString("key_user_mobile", ""));

        LogDetail.DeviceBean device = new LogDetail.DeviceBean();
        log.setDevice(device);
        // Joins brand and model with an underscore, for example brand "Acme" and model "X1" give
        // "Acme_X1".
        device.setPhonemodel(Build.BRAND + "_" + Build.MODEL);
        device.setOsversion(Build.VERSION.RELEASE);

        SimOperatorHelper ci = new SimOperatorHelper(MyApplication.getAppContext());
        if (ci != null) device.setCarrieroperator(ci.getCarrierName(MyApplication.getAppContext()));

        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, networkmode is never set and stays null on the bean.
        if (networkInfo != null)
            device.setNetworkmode(networkInfo.getTypeName() + "_" +
                    networkInfo.getSubtypeName());

        device.setImei(MyApplication.getImei());

        WifiManager wifi = (WifiManager) MyApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The MAC address is set only when the Wi-Fi manager returns connection info.
        if (info != null) device.setMac(NetworkUtil.getWifiMac(info));

        log.setParam(param);

        Map<String, String> map = new HashMap<>();
        // The whole record travels as one JSON string under the form key "log". The action appears
        // there as its string value, because LogDetail stores a String.
        map.put("log", new BaseRequest().createGson().toJson(log));

        List<HttpParseListener> callbacks = new ArrayList<>();
        // Only ERROR uploads register a response callback, so a VIDEO upload is posted with an
        // empty callback list and its result is not examined.
        if (actionType.equals(LogDetail.ActionType.ERROR)) {
            // Set before the request is issued so that no lines are appended while the file's
            // contents are in flight. Such lines would otherwise be removed by the delete below
            // without ever having been sent.
            uploading = true;

            callbacks.add(new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String responseString) {
                    HttpRequestResponse res = new BaseRequest().parseResponse(responseString);

                    // Cleared whatever the response says, so logging to the file resumes after any
                    // parsed reply.
                    uploading = false;

                    // The file is deleted only when the server reports success. On failure it is
                    // kept, and the next readErrorLog picks up the same lines again together with
                    // newer ones.
                    if (res.result) {
                        File f = new File(getErrorLogPath());
                        f.delete();
                    }
                }
            });
        }

        BaseRequest client = new BaseRequest();
        String url = "http://log.analysis.example:2501/log/logs.php";
        client.requestForm(url, map, callbacks);
    }

    /**
     * 写日志到本地文件
     */
    public static void writeLogToFile(String tag, int type, String logString) {
        // An early return discards this entry entirely; it is not queued for later.
        if (uploading) return; // 正在上传的时候不写日志

        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        String networkMode = "";
        if (networkInfo != null)
            networkMode = networkInfo.getTypeName() + "_" +
                    networkInfo.getSubtypeName();

        // Fields are: a constant 1, tag, type, message, network mode and the time in whole
        // seconds. For example, tag "Net", type 2, message "timeout" on "MOBILE_LTE" at
        // 1700000000123 ms gives "1||Net||2||timeout||MOBILE_LTE||1700000000\r\n". A message
        // containing "||" or a line break is written as is.
        String log = 1 + "||" + tag + "||" + type + "||" + logString + "||" + networkMode +
                "||" + Calendar.getInstance().getTimeInMillis() / 1000 + "\r\n";

        FileWriter w = null;
        try {
            // The true argument opens the file in append mode, so each call adds one line and
            // creates the file if it does not exist.
            w = new FileWriter(new File(getErrorLogPath()),
                    true);
            w.write(log);
            w.flush();
        } catch (Exception e) {
            // Any failure, including a missing cache directory, is handed to logError, and the
            // entry is lost.
            logError(e.toString());
        } finally {
            if (w != null)
                try {
                    w.close();
                } catch (IOException e) {
                    logError(e.toString());
                }
        }
    }

    /**
     * 读取日志字符
     */
    public static LogDetail.ErrorParamBean readErrorLog() {
        StringBuilder fileContent = new StringBuilder();
        BufferedReader br = null;
        try {
            // If no log file exists yet, the FileNotFoundException is caught and the method
            // returns a bean whose string is empty.
            br = new BufferedReader(new FileReader(getErrorLogPath()));
            String line = "";
            while ((line = br.readLine()) != null)
                fileContent.append(line + "\n");
        } catch (FileNotFoundException e) {
            logError(e.toString());
        } catch (IOException e) {
            logError(e.toString());
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                logError(e.toString());
            }
        }
        return LogDetail.ErrorParamBean.createFactory(fileContent.toString());
    }

    /**
     * Shared static state: written by the ERROR upload callback and read by writeLogToFile.
     */
    private static boolean uploading = false;

    private static String getErrorLogPath() {
        // The path is plain concatenation with no separator added, so the cache directory string
        // must end with one for the file to land inside that directory.
        return StorageHelper.getCacheDir(MyApplication.getAppContext()) + "error_log";
    }

    /**
     * 日志
     */
    public static class LogDetail implements NoProguard {

        /**
         * 日志的事件类型,
         * video  视频事件
         * error 错误日志信息
         */
        private String action;

        /**
         * Serialised as nested objects alongside the action string.
         */
        private UserBean user;

        private DeviceBean device;
        private ParamBean param;

        /**
         * Keeps only the enum's string, for example ERROR is stored as "error".
         */
        public void setAction(ActionType action) {
            this.action = action.getValue();
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public void setDevice(DeviceBean device) {
            this.device = device;
        }

        public void setParam(ParamBean param) {
            this.param = param;
        }

        /**
         * Its value becomes the record's action field, and uploadLog compares against ERROR to
         * decide whether the error file is cleaned up.
         */
        public enum ActionType {
            VIDEO("video"), ERROR("error");
            private String value = "";

            ActionType(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        public static class UserBean implements NoProguard {

            private String userid;
            private String username;
            private String userphone;

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setUserphone(String userphone) {
                this.userphone = userphone;
            }
        }

        public static class DeviceBean implements NoProguard {

            private String phonemodel;
            private String osversion;
            private String carrieroperator;
            private String networkmode;
            private String imei;
            private String mac;

            public void setPhonemodel(String phonemodel) {
                this.phonemodel = phonemodel;
            }

            public void setOsversion(String osversion) {
                this.osversion = osversion;
            }

            public void setCarrieroperator(String carrieroperator) {
                this.carrieroperator = carrieroperator;
            }

            public void setNetworkmode(String networkmode) {
                this.networkmode = networkmode;
            }

            public void setImei(String imei) {
                this.imei = imei;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }
        }

        /**
         * Has no fields of its own; it serves as the common parameter type so that uploadLog
         * accepts either VideoParamBean or ErrorParamBean.
         */
        public static class ParamBean implements NoProguard {
        }

        public static class VideoParamBean extends ParamBean {
            private String meetingid;
            private String type;
            private String videoparam;
            private String otherid;

            public void setMeetingid(String meetingid) {
                this.meetingid = meetingid;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setVideoparam(String videoparam) {
                this.videoparam = videoparam;
            }

            public void setOtherid(String otherid) {
                this.otherid = otherid;
            }

            /**
             * setType takes a plain String, so callers pass getValue(), which gives "callout" or
             * "callin".
             */
            public static enum CallDirection {
                CALL_OUT("callout"), CALL_IN("callin");

                private String value = "";

                CallDirection(String value) {
                    this.value = value;
                }

                public String getValue() {
                    return value;
                }
            }
        }

        public static class ErrorParamBean extends ParamBean {

            /**
             * Holds the whole error log text as one "\n"-separated string.
             */
            private String errorstr;

            /**
             * Wraps the given text unchanged; readErrorLog passes the full file contents, or ""
             * when the file could not be read.
             */
            public static ErrorParamBean createFactory(String errorString) {
                ErrorParamBean ePb = new ErrorParamBean();
                ePb.setErrorstr(errorString);
                return ePb;
            }

            public String getErrorstr() {
                return errorstr;
            }

            public void setErrorstr(String errorstr) {
                this.errorstr = errorstr;
            }
        }
    }
}

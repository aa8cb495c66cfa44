/*
 * Sets up process-wide services once in onCreate and exposes them through static accessors. These
 * cover the main-thread Handler, the Volley request queue and the React Native package, along with
 * login state kept in PreferenceHelper and a list of open activities. The static getters and
 * runOnUiThread depend on onCreate having run; before it they return null or throw
 * NullPointerException. doAfterLogin couples the login check with LoginReceiver so that work
 * resumes once the login screen reports back. The activity list is changed only through
 * addActivity and removeActivity.
 */
package com.rendaro.nethospital;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.database.DatabaseModel;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.rendaro.common.util.DeviceIdUtils;
import com.rendaro.nethospital.activity.myinfo.UserLogonActivity;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.User;
import com.rendaro.nethospital.helper.CrashHandler;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.net.BitmapMemoryCache;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.receiver.LoginReceiver;
import com.rendaro.nethospital.util.LogController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局上下文、登录状态、页面栈、请求队列和RN模块。
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static Handler mainHandler;
    private static RequestQueue requestQueue;
    private static RnPackage rnPackage;
    /**
     * 打开着的页面，后打开的在后面
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        DatabaseModel.init(this);
        // BaseRequest.getToken lives in this library
        System.loadLibrary("nethospital");
        CrashHandler.getInstance().init(this);
        AppConfig.getInstance().load(this);
        ServerConfig.loadServerHostFromFile();
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // A Volley queue dispatches nothing until start() is called. Its disk cache lives in a
        // "volley" folder under the app cache directory.
        requestQueue.start();
        BitmapMemoryCache.getInstance().init(this);
        // 上次运行留下的错误日志（如崩溃）上传到日志服务器，成功后删除
        LogController.LogDetail.ErrorParamBean errorLog = LogController.readErrorLog();
        // The upload runs only when the saved error text is non-empty; TextUtils.isEmpty treats
        // null the same as "".
        if (!TextUtils.isEmpty(errorLog.getErrorstr())) {
            LogController.uploadLog(LogController.LogDetail.ActionType.ERROR, errorLog);
        }
        // Created last in onCreate, so getRnPackage returns null until this line has run.
        rnPackage = new RnPackage();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static RnPackage getRnPackage() {
        return rnPackage;
    }

    // ------------------------------ 登录 ------------------------------

    /**
     * 是否已登录
     *
     * @param showLogin 未登录时是否打开登录页
     */
    public static boolean checkLogin(boolean showLogin) {
        // Login is judged only by a non-empty stored user id; the session id is not checked.
        boolean login = !TextUtils.isEmpty(PreferenceHelper.getString("key_user_id"));
        if (!login && showLogin) {
            Intent intent = new Intent(getAppContext(), UserLogonActivity.class);
            // The application context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
        return login;
    }

    /**
     * 已登录时马上回调，否则先打开登录页，登录页关闭后回调登录结果
     */
    public static void doAfterLogin(LoginCallback2 callback) {
        if (checkLogin(false)) {
            callback.whenLoginBack(true);
        } else {
            // The callback is registered before the login screen starts, so it is in place by the
            // time that screen reports back.
            LoginReceiver.registerOnce(callback);
            checkLogin(true);
        }
    }

    public static String getSessionId() {
        return PreferenceHelper.getString("key_sessionId");
    }

    public static void setSessionId(String sessionId) {
        PreferenceHelper.setString("key_sessionId", sessionId);
    }

    /**
     * 保存登录用户
     */
    public static void setUser(User user) {
        PreferenceHelper.setString("key_user_id", user.getUserId());
        PreferenceHelper.setString("key_user_mobile", user.getMobile());
        PreferenceHelper.setString("key_user_name", user.getUserName());
        PreferenceHelper.setString("key_user_nickname", user.getNickname());
        PreferenceHelper.setString("key_user_head_img", user.getUserIcon());
        PreferenceHelper.setString("key_user_sex", user.getSex());
    }

    /**
     * 本地退出登录
     */
    public static void clearLoginInfo() {
        PreferenceHelper.clearUserInfo();
        // The session id is overwritten with "" rather than removed, so getSessionId returns an
        // empty string afterwards.
        setSessionId("");
    }

    /**
     * 用户信息的存储格式升级后，已登录用户重新获取一次用户信息，按新格式保存
     */
    public static void upgradeUserInfo() {
        if (checkLogin(false)) {
            AppApi.fetchUserInfo(null);
        }
    }

    /**
     * 设备标识 (named so because Context itself has an int getDeviceId() since API 34)
     */
    public static String getImei() {
        return DeviceIdUtils.getDeviceId(getAppContext());
    }

    public static String getVersionName() {
        return AppConfig.getInstance().versionName;
    }

    // ------------------------------ 页面栈 ------------------------------

    public static void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice if it is added again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有打开着的页面
     */
    public static void finishActivities() {
        // Iterates over a copy because finishing can lead to removeActivity. Changing the live
        // list mid-loop would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * 最近打开的该类页面，没有时返回null
     */
    public static Activity findActivity(String className) {
        // Scans from the end, where later-opened pages sit, so the most recent match wins. The
        // match is on the exact class name, so a subclass does not match its parent's name.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isActivityAlive(String className) {
        return findActivity(className) != null;
    }

    /**
     * 应用的RN原生模块包：创建并持有RnModel
     */
    public static class RnPackage implements ReactPackage {

        private RnModel rnModel;

        /**
         * Each call replaces rnModel with a new one bound to the given context, so getRnModel
         * returns the latest one and null before React calls this.
         */
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            rnModel = new RnModel(reactContext);
            List<NativeModule> modules = new ArrayList<>();
            modules.add(rnModel);
            return modules;
        }

        public RnModel getRnModel() {
            return rnModel;
        }
    }
}

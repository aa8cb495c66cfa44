/*
 * Android Service that forwards each lifecycle callback it overrides to the GTServiceManager
 * singleton. onCreate, onDestroy and onLowMemory call the framework's own method first, and onBind
 * returns whatever binder the manager gives.
 */
package com.rendaro.nethospital.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

/**
 * 个推自定义推送服务：把服务的生命周期交给个推 SDK 的 GTServiceManager（由 PushManager.initialize 注册）
 */
public class GetuiPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The super result is dropped, so the manager's return value decides how Android restarts
        // the service.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }
}

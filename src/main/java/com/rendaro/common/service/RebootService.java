package com.rendaro.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.rendaro.nethospital.MyApplication;

/**
 * Restarts the app: runs in its own process and opens the launcher screen again once the app's
 * process has been ended.
 */
public class RebootService extends Service {

    private static final long RESTART_DELAY = 1000;

    /**
     * Ends the app's process and lets this service start it again.
     */
    public static void restartApp() {
        Context context = MyApplication.getAppContext();
        context.startService(new Intent(context, RebootService.class));
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(launchIntent);
                }
                stopSelf();
            }
        }, RESTART_DELAY);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.rendaro.nethospital.helper;

import android.app.Activity;

/**
 * 启动数据加载: MainActivity loads once per instance and cancels in onPause. Its only start-up
 * load is the version check; a cancelled loader starts nothing.
 */
public class DataLoader {

    private Activity activity;
    private boolean showToast;
    private boolean cancelled;

    public DataLoader(Activity activity, boolean showToast, boolean showDialog) {
        this.activity = activity;
        this.showToast = showToast;
    }

    public void load() {
        if (!cancelled && !activity.isFinishing()) {
            new UpdateChecker(activity, !showToast).checkVersion();
        }
    }

    public void cancel() {
        cancelled = true;
    }
}

/*
 * Receives notification-click intents built by createIntent and opens the page named by the
 * carried NextIntent. If the user is logged in and the main drawer activity is alive, it opens the
 * routed page directly. Otherwise it starts the main drawer activity and hands it the NextIntent
 * to handle later.
 */
package com.rendaro.nethospital.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.util.AppUtils;

/**
 * 根据收到的NextIntent跳转到对应页面
 */
public class MainReceiver extends BroadcastReceiver {
    private static final int TYPE_NOTIFICATION_CLICK = 1000;

    public static Intent createIntent(int type, NextIntent nextIntent) {
        Intent intent = new Intent();
        intent.setAction("com.rendaro.nethospital.MainReceiver");
        intent.putExtra("type", type);
        intent.putExtra("data", nextIntent);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, so only intents with type 1000 take any action.
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case TYPE_NOTIFICATION_CLICK:
                Parcelable temp = intent.getParcelableExtra("data");
                if (temp != null && temp instanceof NextIntent) {
                    NextIntent nextIntent = (NextIntent) temp;
                    navigateTo(context, nextIntent.getType(), nextIntent.getValue());
                }
                break;
        }
    }

    private void navigateTo(Context context, String type, String value) {
        Intent intent;
        // Routes directly only when both conditions hold. If IntentRouter returns null for the
        // type and value, it falls back to the main drawer activity.
        if (MyApplication.checkLogin(false) && MyApplication.isActivityAlive(MainDrawerActivity.class.getName())) {
            intent = IntentRouter.createIntent(context, type, value);
            if (intent == null) {
                intent = new Intent(MyApplication.getAppContext(), MainDrawerActivity.class);
            } else {
                // If an existing activity of the target class shows the same page id, SINGLE_TOP
                // lets it take the intent, instead of a duplicate, when it is on top.
                Activity last = MyApplication.findActivity(intent.getComponent().getClassName());
                if (last != null && last instanceof BaseActivity
                        && isSameTarget(value, ((BaseActivity) last).getPageId())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        } else {
            // The from value 100 and the NextIntent extra pass the pending destination to the main
            // drawer activity.
            NextIntent nextIntent = new NextIntent(type, value);
            intent = new Intent(context, MainDrawerActivity.class);
            intent.putExtra("from", 100);
            intent.putExtra("nextIntent", nextIntent);
        }

        // NEW_TASK is required because a receiver's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isSameTarget(String a, String b) {
        // Null and empty compare equal: null against an empty string gives true.
        return AppUtils.nullToEmpty(a).equals(AppUtils.nullToEmpty(b));
    }
}

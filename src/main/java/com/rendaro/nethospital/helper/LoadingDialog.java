/*
 * Wraps a ProgressDialog tied to one Activity and closes it when that Activity finishes or is
 * destroyed. The constructor registers one application-wide lifecycle listener. The dialog's
 * dismiss listener unregisters it, and show unregisters it directly when the dialog did not
 * appear. A caller therefore gets either a showing dialog, whose listener stays registered until
 * dismissal, or null with nothing left registered.
 */
package com.rendaro.nethospital.helper;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;

/**
 * 加载框，当Activity生命周期结束时会被自动销毁。
 *
 */
public class LoadingDialog {

    /**
     * Lifecycle events for other activities are ignored by comparing against this reference.
     */
    private final Activity activity;

    /**
     * Created once by getLifecycleCallbacks so that register and unregister act on the same
     * object. A new instance on each call would leave the registered one in place.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private final ProgressDialog dialog;

    /**
     * @param activity 附属Activity
     * @param message 提示文字，为空时显示默认文字
     * @return {@code null}表示显示失败。
     */
    @MainThread
    @Nullable
    public static LoadingDialog show(@NonNull Activity activity, @Nullable String message) {
        if (!CommonUtils.isActivityAlive(activity))
            return null;
        LoadingDialog dialog = new LoadingDialog(activity, message);
        dialog.showDialog();
        // showDialog swallows any exception from ProgressDialog.show, so isShowing is the only
        // sign of failure. A dialog that never appeared won't fire its dismiss listener, so the
        // listener is removed here instead.
        if (!dialog.dialog.isShowing()) {
            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(dialog.getLifecycleCallbacks());
            return null;
        }
        return dialog;
    }

    private LoadingDialog(Activity activity, String message) {
        this.activity = activity;
        // Registered on the application before the dialog exists. It is removed by the dismiss
        // listener, or by show when the dialog fails to appear.
        MyApplication.getInstance().registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        dialog = new ProgressDialog(activity);
        // A null or empty message falls back to the default text.
        dialog.setMessage(TextUtils.isEmpty(message) ? "正在处理..." : message);
        dialog.setOnDismissListener(createDismissListener());
    }

    private void showDialog() {
        // Skips showing when the activity is no longer alive or the dialog is already up.
        if (CommonUtils.isActivityAlive(activity) && dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 需要在合适时机调用此方法，由于关联Activity也会自动销毁
     */
    @MainThread
    public void dismiss() {
        // Only a showing dialog is dismissed. Dismissing fires the dismiss listener, which
        // unregisters the lifecycle callbacks, so a second call does nothing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private DialogInterface.OnDismissListener createDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MyApplication.getInstance().unregisterActivityLifecycleCallbacks(getLifecycleCallbacks());
            }
        };
    }

    private Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The isFinishing check closes the dialog as the activity goes away, but not
                    // when the activity is only moved to the background.
                    if (activity == LoadingDialog.this.activity && activity.isFinishing())
                        dismiss();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Catches a destroy that was not preceded by a finishing stop. dismiss does
                    // nothing if the dialog is already closed.
                    if (activity == LoadingDialog.this.activity)
                        dismiss();
                }
            };
        }
        return lifecycleCallbacks;
    }
}

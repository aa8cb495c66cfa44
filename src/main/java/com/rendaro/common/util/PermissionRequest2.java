/*
 * Runs one runtime-permission request for an Activity and reports a single boolean through
 * Callback2. request checks the current grants and, if any is missing, asks through RxPermissions;
 * a denial leads to a rationale dialog offering to ask again or, when the system will no longer
 * show its prompt, to a dialog that opens the app's settings page. The Activity is held weakly and
 * each step fetches it again through getActivity, which dismisses dialogs and stops the flow once
 * the Activity is gone or finishing. On some devices grant checks also consult app-ops.
 */
package com.rendaro.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;

import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.helper.DialogHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class PermissionRequest2 {

    /**
     * Held weakly so that a pending request or dialog does not keep the Activity alive.
     */
    private final WeakReference<Activity> activityRef;

    private final String[] permissions;

    private final String rationale;

    private final Callback2<Boolean> callback;

    private final RxPermissions rxPermissions;

    /**
     * Set by request(true), e.g. when asking again after the user returns from settings; a
     * permanent denial then reports false instead of showing the settings dialog again.
     */
    private boolean fromSettings;

    private final DialogHelper dialogHelper;

    public PermissionRequest2(@NonNull Activity activity,
                             @NonNull String permission,
                             @StringRes int rationaleRes,
                             @NonNull Callback2<Boolean> callback) {
        this(activity, new String[]{permission}, rationaleRes, callback);
    }

    public PermissionRequest2(@NonNull Activity activity,
                             @NonNull String permission,
                             @NonNull String rationale,
                             @NonNull Callback2<Boolean> callback) {
        this(activity, new String[]{permission}, rationale, callback);
    }

    public PermissionRequest2(@NonNull Activity activity,
                             @NonNull String[] permissions,
                             @StringRes int rationaleRes,
                             @NonNull Callback2<Boolean> callback) {
        // The rationale text is resolved from resources at construction time.
        this(activity, permissions, activity.getResources().getString(rationaleRes), callback);
    }

    public PermissionRequest2(@NonNull Activity activity,
                             @NonNull String[] permissions,
                             @NonNull String rationale,
                             @NonNull Callback2<Boolean> callback) {
        activityRef = new WeakReference<>(activity);
        this.permissions = permissions;
        this.rationale = rationale;
        this.callback = callback;
        rxPermissions = new RxPermissions(activity);
        dialogHelper = new DialogHelper();
    }

    public void request() {
        request(false);
    }

    @SuppressLint("CheckResult")
    public void request(boolean fromSettings) {
        this.fromSettings = fromSettings;
        Activity activity = getActivity();
        if (activity != null) {
            // When everything is already held, the callback gets true at once and no prompt is
            // shown.
            if (hasAllPermissions(activity, permissions)) {
                notifyResult(true);
            } else {
                requestPermissions(permissions);
            }
        }
    }

    private void onPermissionDenied() {
        Activity activity = getActivity();
        if (activity != null) {
            // canRequestPermissions is true when every missing permission still allows the system
            // prompt. Example: camera refused once leads to the rationale dialog; camera refused
            // with "don't ask again" leads to the settings dialog, or straight to false when
            // fromSettings is set. Below M there is no runtime prompt, so only the settings branch
            // applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && canRequestPermissions(activity, permissions)) {
                showRationaleDialog(permissions);
            } else {
                if (fromSettings) {
                    notifyResult(false);
                } else {
                    showSettingsDialog();
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestPermissions(final String[] permissions) {
        final Activity activity = getActivity();
        if (activity != null) {
            // RxPermissions emits true only when every requested permission was granted; the
            // grants are still rechecked because hasPermission may add an app-op check that can
            // refuse.
            rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        notifyResult(hasAllPermissions(activity, permissions));
                    } else {
                        // 权限被拒绝
                        onPermissionDenied();
                    }
                }
            });
        }
    }

    private void showRationaleDialog(final String[] permissions) {
        Activity activity = getActivity();
        if (activity != null) {
            dialogHelper.showConfirmDialog(activity, rationale, "开始授权", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming asks again, so the denial, rationale and request cycle can repeat
                    // until the user grants or cancels.
                    requestPermissions(permissions);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling reports the live grant state instead of assuming false.
                    reportResult();
                }
            });
        }
    }

    private void showSettingsDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            dialogHelper.showConfirmDialog(activity, rationale, "去授权", "返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // false is reported right after the settings page opens; a later change
                        // there is only seen by calling request again, typically with fromSettings
                        // set to true.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        notifyResult(false);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportResult();
                }
            });
        }
    }

    private void reportResult() {
        if (callback != null) {
            Activity activity = getActivity();
            if (activity != null) {
                notifyResult(hasAllPermissions(activity, permissions));
            }
        }
    }

    private void notifyResult(boolean hasPermissions) {
        if (callback != null) {
            callback.callback(hasPermissions);
        }
    }

    private boolean hasAllPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canRequestPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        for (String permission : permissions) {
            // Already granted permissions are ignored; the first missing one whose rationale flag
            // is false makes the whole set non-requestable.
            if (!hasPermission(activity, permission)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private Activity getActivity() {
        final Activity activity = activityRef.get();
        // A finishing Activity is treated like a collected one: open dialogs are dismissed and
        // null is returned, so the calling step stops without invoking the callback.
        if (activity == null || activity.isFinishing()) {
            dialogHelper.dismissAllDialogs();
            return null;
        }

        return activity;
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // When the CommonUtils device check is true, both the platform grant and the app-op check
        // must pass; the non-short-circuit & runs checkAppOp even when the platform check already
        // failed.
        boolean baseCheck = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (CommonUtils.isXiaomi()) {
            return baseCheck & checkAppOp(context, permission);
        }
        return baseCheck;
    }

    private static boolean checkAppOp(Context context, String permission) {
        // Below KITKAT the app-op check is skipped and treated as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        int ops;
        // Only camera and audio map to an op code; any other permission passes this check.
        switch (permission) {
            case Manifest.permission.CAMERA:
                ops = 26;
                break;
            case Manifest.permission.RECORD_AUDIO:
                ops = 27;
                break;
            default:
                return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            try {
                // checkOp is looked up and invoked by reflection; a missing service or any
                // reflection failure counts as allowed, so this check can only refuse on an
                // explicit non-allowed mode.
                Method method = appOpsManager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (int)method.invoke(appOpsManager, ops, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Throwable t) {
                return true;
            }
        }
        return true;
    }

}

/*
 * Finds screen-cast devices and mirrors the screen to one of them for a single host activity,
 * using the LinkControl SDK singleton. connect runs a device scan, shows a loading dialog, and
 * then shows either a retry prompt or a list of devices. Picking a device connects to it and
 * starts screen capture. Capture events go through a wrapper to the listener set with
 * setCastListener. The manager registers for app-wide activity lifecycle callbacks and reacts only
 * to its own activity: it closes its dialogs when that activity pauses, and it disconnects and
 * unregisters when the activity finishes or is destroyed.
 */
package com.rendaro.common.cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;
import com.hpplay.callback.CastListener;
import com.hpplay.callback.DeviceServiceCallback;
import com.hpplay.f.j;
import com.hpplay.link.LinkControl;
import com.hpplay.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

// 投屏管理类
public class CastManager implements Application.ActivityLifecycleCallbacks, j {
    private static final String TAG = CastManager.class.getSimpleName();

    private Activity activity;
    private final String appId = "YOUR_HPPLAY_APP_KEY";
    private LinkControl castController;
    /**
     * Set to true before the SDK is initialised, so connect does not initialise it again.
     */
    private boolean initialized;
    private CastListener castListener;
    /**
     * Time in milliseconds when the last scan started; 0 means no scan yet and turns off the
     * 3-second throttle.
     */
    private long lastSearchTime = 0;

    /**
     * Owns the progress dialog and the retry prompt, which are separate from the device list held
     * in dialog.
     */
    private DialogHelper loadingHelper = new DialogHelper();

    public CastManager(Activity activity) {
        this.activity = activity;
        // The manager receives callbacks for every activity in the app, so each lifecycle method
        // compares its argument with this.activity.
        MyApplication.getInstance().registerActivityLifecycleCallbacks(this);
        initSdk();
    }

    /**
     * Scans only when the screen is not already mirroring; if it is, calling connect does nothing.
     */
    public void connect() {
        if (!initialized) {
            initSdk();
        }
        if (!isConnected()) {
            searchDevices();
        }
    }

    /**
     * The order is stop scanning, stop mirroring, then disconnect the device. The initialized
     * check keeps these calls away from an SDK that was never set up.
     */
    public void disconnect() {
        if (initialized) {
            castController.stopDeviceScan();
            stopCastSession();
            castController.disconnect();
        }
    }

    /**
     * Chooses between the two actions from the live mirroring state, not from any flag kept in
     * this class.
     */
    public void toggle() {
        if (isConnected()) {
            disconnect();
        } else {
            connect();
        }
    }

    /**
     * True only when the controller exists and reports that it is mirroring; a connected device
     * that is not mirroring counts as not connected.
     */
    public boolean isConnected() {
        boolean connected = castController != null && castController.isMirroring();
        LogUtil.logWarning("is connected: " + connected);
        return connected;
    }

    private void initSdk() {
        // The application context is passed to init, so the SDK does not hold on to the activity.
        initialized = true;
        castController = LinkControl.getInstance();
        castController.setLogEnabled(false);
        castController.init(activity.getApplicationContext(), appId);

    }

    @Override
    public void a(Object o) {
    }

    /**
     * 将Activity结果转发给投屏SDK
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the host activity's results on unchanged. castController is non-null here because
        // the constructor already ran initSdk.
        castController.onActivityResult(requestCode, resultCode, data);
    }

    public void searchDevices() {
        // Throttles scans to one per 3 seconds. For example, a scan starts at t=10000 and the next
        // tap comes at t=12500: the gap is 2500, which is under 3000, so only a toast appears. A
        // tap at t=13000 starts a new scan.
        if (0 != lastSearchTime && System.currentTimeMillis() - lastSearchTime < 3000) {
            ToastUtil.showToast("投屏点击太频繁,请稍后重试");
        } else {
            loadingHelper.showProgressDialog(activity, activity.getString(R.string.cast_search_device));
            lastSearchTime = System.currentTimeMillis();
            castController.startDeviceScan(activity.getApplicationContext(), new DeviceServiceCallback() {
                @Override
                public void onNoneCastDeviceService() {
                    Log.d(TAG, "castServiceDiscovery,onNoneCastDeviceService");
                    loadingHelper.dismissAllDialogs();
                    castController.stopDeviceScan();

                    loadingHelper.showConfirmDialog(activity,
                            activity.getString(R.string.cast_device_not_found),
                            activity.getString(R.string.cast_retry),
                            activity.getString(R.string.cast_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // lastSearchTime is cleared so that the retry gets past the
                                    // 3-second throttle, even if it is tapped right after the
                                    // failed scan.
                                    lastSearchTime = 0;
                                    searchDevices();
                                }
                            }, null);
                }

                @Override
                public void onCastDeviceServiceAvailable(final List<DeviceInfo> devices) {
                    loadingHelper.dismissAllDialogs();
                    // The scan is stopped as soon as the first result arrives, so each scan gives
                    // at most one device list.
                    castController.stopDeviceScan();

                    if (devices.isEmpty()) {
                        Log.e(TAG, "castServiceDiscovery,castDevice list check failed!!");
                    } else {
                        Log.i(TAG, "castServiceDiscovery,castDevice count is " + devices.size());
                        // names is built in the same order as devices, so the index of the tapped
                        // list item selects the matching DeviceInfo.
                        List<String> names = new ArrayList<>();
                        for (DeviceInfo d : devices) {
                            names.add(d.getName());
                        }
                        showDeviceSelectDialog(activity, names, devices);
                    }
                }
            });
        }
    }

    private void connectDevice() {
        LogUtil.logInfo("");
        // Starts screen capture with a listener that forwards events to whatever castListener is
        // set at the moment each event fires.
        castController.startScreenCapture(activity, createCastListener());
    }

    private void stopCastSession() {
        LogUtil.logInfo("");
        castController.stopMirror();
    }

    public void setCastListener(CastListener castListener) {
        this.castListener = castListener;
    }

    private void showDeviceSelectDialog(Activity ac, List<String> list,
                                        final List<DeviceInfo> devices) {
        // Closes any device list that is still open before a new one is shown.
        dismissDialog();

        // A finishing activity cannot show a dialog, so the list is dropped quietly.
        if (ac == null || ac.isFinishing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        builder.setTitle(activity.getString(R.string.cast_device_select));

        final String[] items = list.toArray(new String[list.size()]);

        // The scan callback may not run on the UI thread, so the dialog is built and shown through
        // runOnUiThread.
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        // The picked device is connected before the scan stops and before capture
                        // starts.
                        castController.connectDevice(devices.get(item), null);
                        castController.stopDeviceScan();
                        connectDevice();
                    }
                });

                // Stores the dialog in the field so that dismissDialog and onActivityPaused can
                // close it later.
                dialog = builder.create();
                // show throws BadTokenException if the activity window has already gone by the
                // time the Runnable runs.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // 页面已不可用时忽略
                }
            }
        });
    }

    /**
     * Holds the most recently created device list dialog, or null if none has been shown yet.
     */
    private AlertDialog dialog;

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private CastListener createCastListener() {
        // Each of the four events is checked against the current castListener each time it fires,
        // so a listener set after capture starts still receives later events, and a null listener
        // makes the events no-ops.
        return new CastListener() {
            @Override
            public void a() {
                if (CastManager.this.castListener != null) {
                    castListener.a();
                }
            }

            @Override
            public void b() {
                if (CastManager.this.castListener != null) {
                    castListener.b();
                }
            }

            @Override
            public void c() {
                if (CastManager.this.castListener != null) {
                    castListener.c();
                }
            }

            @Override
            public void d() {
                if (CastManager.this.castListener != null) {
                    castListener.d();
                }
            }
        };
    }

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
        // Dialogs are closed on every pause, so none of them outlives the visible activity.
        if (activity == this.activity) {
            dismissDialog();
            loadingHelper.dismissAllDialogs();

            // When the activity is finishing, the manager tears down at pause, without waiting for
            // onActivityDestroyed.
            if (this.activity.isFinishing()) {
                disconnect();
                MyApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This repeats the teardown done at a finishing pause, which covers activities that are
        // destroyed without finishing first.
        if (activity == this.activity) {
            disconnect();
            MyApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
        }
    }

}

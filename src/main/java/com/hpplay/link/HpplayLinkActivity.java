/*
 * Builds its layout in code, a status line above the device list, and ties three inputs to it: the
 * scan callback fills the list through onDevicesFound, a tap hands the tapped device to
 * ActivityDeviceSelectCallback, and the mirror broadcasts go to MirrorsConnectedReceiver. Work
 * from other threads reaches the UI through runOnUiThread or the handler's messages -3, -4 and -5.
 * onDestroy undoes what onCreate set up: it closes any open install dialog, unregisters the
 * receiver, drops the handler and stops the scan.
 */
package com.hpplay.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hpplay.callback.CastListener;
import com.hpplay.callback.ResultCallback;
import com.hpplay.callback.StatusListener;
import com.hpplay.device.RemoteControl;
import com.hpplay.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast screen: scans for TVs, lists them, connects the one tapped (to mirror the screen),
 * offers the install a TV asks for, and shows the connection and mirror state; the mirror state
 * comes from the SDK's broadcasts (MirrorsConnectedReceiver).
 */
public class HpplayLinkActivity extends Activity {
    StatusView statusView;
    /**
     * Main-thread handler. onDestroy sets it to null, so anything posting to it afterwards must
     * check for null first.
     */
    Handler handler;
    DeviceInfo currentDevice;
    final RemoteControl remoteControl = new RemoteControl();
    ResultCallback remoteListener;
    CastListener castListener;
    StatusListener stateListener;
    /**
     * onConnectFinished offers the install dialog only when both installPath and installName are
     * non-null, and installName becomes the dialog's title.
     */
    String installPath;
    String installName;
    AlertDialog installDialog;
    /**
     * While this is true, onConnectFinished shows no install dialog.
     */
    boolean installing;
    Context appContext;
    /** 1 while the screen is mirrored to the TV, 2 after it stopped, 0 before. */
    int mirrorState;

    private final List<DeviceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private MirrorsConnectedReceiver mirrorsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        statusView = new StatusView(this);
        ListView deviceList = new ListView(this);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes devices directly. This works only because onDevicesFound fills
                // devices and the adapter in the same order.
                new ActivityDeviceSelectCallback(HpplayLinkActivity.this).onDeviceSelected(devices.get(position), 2);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(statusView);
        layout.addView(deviceList);
        setContentView(layout);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The status line follows mirrorState only when a -3 message arrives. Changing the
                // field alone doesn't redraw it.
                if (msg.what == -3) {
                    statusView.setMirroring(mirrorState == 1);
                } else if (msg.what == -4) {
                    statusView.setText("未发现可投屏的设备");
                } else if (msg.what == -5) {
                    // -5 can only set connected to true. Nothing in this class sets it back to
                    // false.
                    statusView.setConnected(true);
                }
            }
        };
        mirrorsReceiver = new MirrorsConnectedReceiver(this);
        // One filter covers both the connected and the disconnected broadcast, so a single
        // receiver sees both mirror transitions.
        IntentFilter filter = new IntentFilter("com.hpplaysdk.happycast.mirrorsconnected");
        filter.addAction("com.hpplaysdk.happycast.mirrorsdisconnected");
        registerReceiver(mirrorsReceiver, filter);
        LinkControl.getInstance().startDeviceScan(this, new ActivityDeviceServiceCallback(this));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so it isn't left attached to a
        // dead window.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        unregisterReceiver(mirrorsReceiver);
        handler = null;
        LinkControl.getInstance().stopDeviceScan();
        super.onDestroy();
    }

    /**
     * Both lists are rebuilt from the same found list in the same order, which keeps a list
     * position matched to its device. An empty list empties the screen's list.
     */
    void onDevicesFound(List<DeviceInfo> found) {
        devices.clear();
        devices.addAll(found);
        deviceAdapter.clear();
        for (DeviceInfo device : found) {
            deviceAdapter.add(device.getName());
        }
    }

    /** Connects the device just selected, then checks what the TV needs (ConnectTask). */
    void onDeviceSelected() {
        LinkControl.getInstance().connectDevice(currentDevice, new ActivityConnectStateCallback(this));
        new ConnectTask(this, null, 0);
    }

    /** The connection is set up; a TV that asked for an install gets the install dialog. */
    void onConnectFinished() {
        // The dialog is built through runOnUiThread because dialogs must be created on the UI
        // thread, whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The install is offered only when the TV supplied both a path and a name, no
                // install is running, and the activity isn't finishing.
                if (installPath != null && installName != null && !installing && !isFinishing()) {
                    LinearLayout buttons = new LinearLayout(HpplayLinkActivity.this);
                    Button install = new Button(HpplayLinkActivity.this);
                    install.setText("安装");
                    install.setOnClickListener(new InstallClickListener(HpplayLinkActivity.this));
                    Button close = new Button(HpplayLinkActivity.this);
                    close.setText("关闭");
                    close.setOnClickListener(new DialogCloseClickListener(HpplayLinkActivity.this));
                    buttons.addView(install);
                    buttons.addView(close);
                    // Kept in installDialog so that onDestroy can dismiss it.
                    installDialog = new AlertDialog.Builder(HpplayLinkActivity.this)
                            .setTitle(installName).setView(buttons).show();
                }
            }
        });
    }

    /** The line that shows whether the TV is connected and mirrored to. */
    static class StatusView extends TextView {
        private boolean connected;
        private boolean mirroring;

        StatusView(Context context) {
            super(context);
            show();
        }

        void setConnected(boolean connected) {
            this.connected = connected;
            show();
        }

        void setMirroring(boolean mirroring) {
            this.mirroring = mirroring;
            show();
        }

        /**
         * Mirroring outranks connected. For example, mirroring true with connected false still
         * shows the mirroring text.
         */
        private void show() {
            setText(mirroring ? "正在投屏" : connected ? "已连接" : "未连接");
        }
    }
}

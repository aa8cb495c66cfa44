/*
 * Hosts a React Native screen whose content and title come from the "type" and "title" extras,
 * with every launch extra passed on as launch options. Results from native flows, including photo
 * capture, photo picking, member selection and order pages, are routed by request code back to the
 * script side through RnModel.nativeCallRn or ReactNativeManager.emitEvent. A local broadcast
 * receiver for three chat actions is registered in onCreate and triggers ChatRefreshListener. It
 * is unregistered in onPause once the activity is finishing and again in onDestroy. The RnModel is
 * fetched from the application's package on every use and is null-checked before each call.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.ImagePathGenerator;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.util.AnalyticsUtil;
import com.rendaro.nethospital.util.BitmapUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ReactDelegate;
import com.rendaro.nethospital.util.ReactNativeManager;

import java.io.File;
import java.util.ArrayList;

public class CommonReactActivity extends ReactBaseActivity {
    /**
     * Created once and reused, so every unregister call refers to the same instance that was
     * registered.
     */
    private ChatRefreshReceiver chatReceiver;

    public static void start(Context context, String type, String title) {
        // Any exception while building or starting the intent is swallowed, so a failed launch
        // gives no feedback; startForResult behaves the same way.
        try {
            Intent intent = createIntent(context, type, title);
            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    public static void startForResult(Activity context, String type, String title, int requestCode) {
        try {
            Intent intent = createIntent(context, type, title);
            context.startActivityForResult(intent, requestCode);
        } catch (Exception ignored) {

        }
    }

    private static Intent createIntent(Context context, String type, String title) {
        Intent intent = new Intent(context, CommonReactActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setupDelegate afterwards looks up the
        // title-bar views inside it.
        setContentView(R.layout.activity_myreact);
        super.onCreate(savedInstanceState);

        setupDelegate();
        registerChatReceiver();
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        String type = getIntent().getStringExtra("type");
        // Events are recorded for two type values only; an empty or unlisted type records nothing.
        if(!TextUtils.isEmpty(type)) {
            switch (type) {
                case "consult":
                    AnalyticsUtil.trackEvent(this, "Consult_Free");
                    break;//免费咨询
                case "joinMember":
                    AnalyticsUtil.trackEvent(this, "JoinMember");
                    break;
            }
        }
    }

    @Override
    protected Bundle getLaunchOptions() {
        // Launches made through createIntent always carry extras, so "type", "title" and any other
        // extras reach the React side.
        Intent intent = getIntent();
        return intent.getExtras();
    }

    private void setupDelegate() {
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup happens as soon as a finishing activity pauses. LocalBroadcastManager ignores a
        // receiver that is no longer registered, so the repeat in onDestroy has no effect.
        if (isFinishing()) {
            RnModel.dismissDialog();
            unregisterChatReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RnModel.dismissDialog();
        unregisterChatReceiver();
    }

    @Override
    protected ReactDelegate createDelegate() {
        return new ReactDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes matched here do not reach super.onActivityResult; only unmatched codes are passed
        // on.
        switch (requestCode) {
            case 113:
                compressTakenPhoto(resultCode);
                break;
            case 13:
                sendMemberInfo(resultCode, data);
                break;
            case 12:
                ReactNativeManager.emitEvent("refreshData");
                break;
            case 1006:
                handleSelectedPhoto(resultCode, data);
                break;
            case 117:
                handleOrderDetail(resultCode, data);
                break;
            case 125:
                // This case ignores resultCode: it opens the web view with the requestExtraData
                // extra and closes this screen.
                CommonWebviewActivity.start(this, getIntent().getStringExtra("requestExtraData"));
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void compressTakenPhoto(int resultCode) {
        final RnModel rnModel = getRnModel();
        if (rnModel == null) {
            LogUtil.logDebug("RnModel is null");
            return;
        }

        // The path is read and cleared before any checks, so a cancelled or failed capture cannot
        // leave a stale path for the next result.
        final String photoPath = rnModel.getTakedPhotoPath();
        rnModel.setTakedPhotoPath(null);
        // A missing source file is logged, while a cancelled capture with an existing file does
        // nothing.
        if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
            if (resultCode == RESULT_OK) {
                new AsyncTask<Void, Void, Boolean>() {
                    // Written on the background thread and read in onPostExecute on the UI thread
                    // after doInBackground returns.
                    String compressedPath;

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        //压缩图片
                        compressedPath = ImagePathGenerator.createImagePath(MyApplication.getAppContext(), photoPath);

                        // The sampled bitmap is written to compressedPath, and saveBitmap's return
                        // value becomes the task's success flag.
                        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(photoPath, 480, 960);
                        return BitmapUtil.saveBitmap(bitmap, compressedPath, 200, true);

                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success && rnModel != null) {
                            // The saved file is checked again before its file URI is sent to the
                            // script side.
                            if (!new File(compressedPath).exists()) {
                                LogUtil.logDebug("Compressed image file is not exist: " + compressedPath);
                                return;
                            }

                            rnModel.nativeCallRn("PhotoHelper", Uri.fromFile(new File(compressedPath)).toString());
                        } else {
                            LogUtil.logDebug("Compress image faild or rnModel is null");
                        }
                    }
                }.execute();

            }
        } else {
            LogUtil.logDebug("SourcePhotoPath is not exists: " + photoPath);
        }
    }

    private void sendMemberInfo(int resultCode, Intent data) {
        // The three extras are forwarded under the same key names, and only for a RESULT_OK result
        // that carries data.
        if (resultCode == Activity.RESULT_OK && data != null) {
            WritableMap map = Arguments.createMap();
            map.putString("medicareCard", data.getStringExtra("medicareCard"));
            map.putString("medicareCardUserName", data.getStringExtra("medicareCardUserName"));
            map.putString("patientId", data.getStringExtra("patientId"));
            RnModel rnModel = getRnModel();
            if (rnModel != null) {
                rnModel.nativeCallRn("memberInfo", map);
            }
        }
    }

    private void handleOrderDetail(int resultCode, Intent data) {
        // resultCode is not checked; only a non-empty orderDetailUrl leads to any action.
        if (data == null) {
            return;
        }
        String bizType = data.getStringExtra("bizType");
        String orderDetailUrl = data.getStringExtra("orderDetailUrl");
        if (!TextUtils.isEmpty(orderDetailUrl)) {
            CommonWebviewActivity.start(this, orderDetailUrl, true);
            // A bizType of "18", compared case-insensitively, keeps this screen open under the web
            // view, and any other value closes it.
            if (!"18".equalsIgnoreCase(bizType)) {
                finish();
            }
        }
    }

    /**
     * 将所选的第一张图片的原图 uri 传给 rn
     */
    private void handleSelectedPhoto(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The selection is read from the shared PhotoSelectModel singleton rather than from
            // data, and only the first item's original path is sent.
            ArrayList<LocalPhotoItem> items = PhotoSelectModel.getInstance().getSelectPhotoList();
            if (CommonUtils.isNullOrEmpty(items) || items.get(0) == null) {
                return;
            }
            String originPhotoPath = items.get(0).getPath();
            RnModel rnModel = getRnModel();

            if (rnModel != null) {
                rnModel.nativeCallRn("PhotoHelper", Uri.fromFile(new File(originPhotoPath)).toString());
            }
        }
    }

    @Nullable
    private RnModel getRnModel() {
        // May return null, which is why every caller checks the result.
        return MyApplication.getRnPackage().getRnModel();
    }

    @Override
    public void setContentView(View view) {
        // A ReactRootView is attached through ReactNativeManager instead of becoming the content
        // view, while any other view goes through the normal path.
        if (view instanceof ReactRootView) {
            ReactNativeManager.attachToActivity(this, view);
        } else {
            super.setContentView(view);
        }
    }

    private void registerChatReceiver() {
        if (chatReceiver == null) {
            chatReceiver = new ChatRefreshReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_service_online");
        filter.addAction("action_free_consult");
        filter.addAction("action_exit_service_online");

        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
    }

    private void unregisterChatReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }

    private class ChatRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // All three actions lead to the same refresh call, and any other action is ignored.
            switch (action) {
                case "action_service_online":
                case "action_free_consult":
                case "action_exit_service_online":
                    RnModel rnModel = getRnModel();
                    if (rnModel != null) {
                        rnModel.nativeCallRn("ChatRefreshListener");
                    }
                    break;
            }
        }
    }

}

/*
 * Started service that does one of two jobs per start, chosen by the extra on the intent. A
 * clientId extra is posted to the updateClientId endpoint; a static flag serializes uploads,
 * fields queue the newest id, and failures are retried after a doubling delay. A pushMessage4Video
 * extra is checked with the video SDK and, if accepted, opens the consult screen and shows a
 * notification. Each path ends with stopSelf for a start id.
 */
package com.rendaro.nethospital.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.activity.VideoConsultReceiveActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.PushMessage4Video;
import com.rendaro.nethospital.helper.AvSdkHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.push.PushNotificationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收推送的后台服务类，用于上报 cid 及处理视频会诊推送
 */
public class ReceiverService extends Service {
    /**
     * Static, so it stays set across service instances in the process; it is true from the first
     * request until an upload of the latest id succeeds.
     */
    private static boolean isUpdating = false;                           // 是否正在上传 cid
    private final Handler handler = new Handler();
    private String latestClientId;                                        // 最新的 cid
    /**
     * Passed to stopSelf(int), which stops the service only when this is still the newest start
     * id.
     */
    private int latestStartId;                                            // 最新 cid 对应的服务开启 id
    private static int retryDelayMs = 5000; // 重试延迟时长

    /**
     * 根据 cid 启动服务以上报 cid
     */
    public static void startWithClientId(Context context, String cid) {
        Intent intent = new Intent(context, ReceiverService.class);
        intent.putExtra("clientId", cid);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one carrying neither extra, is ignored here.
        if (intent != null) {
            // 上传 cid
            if (intent.hasExtra("clientId")) {
                String clientId = intent.getStringExtra("clientId");
                if (TextUtils.isEmpty(clientId)) {
                    stopSelf(startId);
                } else {
                    updateClientId(clientId, startId);
                }
            } else if (intent.hasExtra("pushMessage4Video")) { // 启动会诊业务流程
                PushMessage4Video pushMessage = (PushMessage4Video) intent.getSerializableExtra("pushMessage4Video");
                if (pushMessage != null) {
                    // A message without a room id cannot be checked, so this start ends at once.
                    if (TextUtils.isEmpty(pushMessage.getRoomId())) {
                        stopSelf(startId);
                    } else {
                        checkVideoRoom(pushMessage, startId);
                    }
                } else {
                    stopSelf(startId);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 更新 cid
     */
    private void updateClientId(String clientId, int startId) {
        uploadClientId(clientId, startId, false);
    }

    /**
     * 调用接口以设置 cid
     *
     * @param clientId cid
     * @param startId 服务开启 id
     * @param isRetry 上传操作重试标志
     */
    private void uploadClientId(final String clientId, final int startId, boolean isRetry) {
        // Retries pass the guard. A fresh call made while an upload is pending only records the
        // newest id, which the pending upload picks up.
        latestClientId = clientId;
        latestStartId = startId;
        // Example: while id A is uploading, a call for B only sets the latest fields; when A
        // succeeds, B differs from A, so B is uploaded as a retry before the service stops.
        if (isRetry || !isUpdating) {
            isUpdating = true;

            Map<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            new BaseRequest().post("/api/common/updateClientId", params, new ResponseCallback() {
                @Override
                public void onResponse2(@NonNull HttpRequestResponse result) {
                    if (result.result) {
                        if (!clientId.equals(latestClientId)) {
                            uploadClientId(latestClientId, latestStartId, true);
                            return;
                        }
                        // Reached only when the uploaded id is still the latest: the flag clears
                        // and the delay resets to 5000 ms for any later failure sequence.
                        isUpdating = false;
                        retryDelayMs = 5000;
                        stopSelf(latestStartId);
                        return;
                    }

                    // A failed result schedules the latest id, not necessarily the one that
                    // failed. The first wait is 5000 ms; the Runnable doubles the field before
                    // retrying, so a second failure waits 10000 ms and a third 20000 ms.
                    // isUpdating stays true meanwhile, so fresh calls only update the latest
                    // fields.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryDelayMs *= 2;
                            uploadClientId(latestClientId, latestStartId, true);
                        }
                    }, retryDelayMs);
                }
            });
        }
    }

    /**
     * 检查会诊室是否有效
     */
    private void checkVideoRoom(final PushMessage4Video pushMessage, final int startId) {
        final RoomInfo roomInfo = AvSdkHelper.buildRoomInfo(false, pushMessage.getDoctorId(), pushMessage.getRoomId());
        AvSdkHelper.getSdk().isAvideoValid(roomInfo, new CheckAvideoValidCallback() {

            @Override
            public void onCheckAvideoValidCompleted(boolean result, int status, String reason) {
                // The screen opens when the check returns true or when status equals 2; any other
                // outcome only stops the service.
                if (result || status == 2) {
                    launchVideoRoom(pushMessage, roomInfo);
                }

                // Runs whatever the outcome, ending this start id only after the asynchronous
                // check reports back.
                stopSelf(startId);
            }
        });
    }

    /***
     * 启动会诊, 并更新通知
     */

    private void launchVideoRoom(PushMessage4Video pushMessage, RoomInfo roomInfo) {
        // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The same
        // intent, carrying the push message and room info, is then passed to showNotification with
        // the title and the videoRoom tag.
        Intent intent = new Intent(MyApplication.getAppContext(), VideoConsultReceiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushMessage", pushMessage);
        intent.putExtra("roomInfo", roomInfo);
        MyApplication.getAppContext().startActivity(intent);

        PushNotificationHelper pnh = new PushNotificationHelper();
        pnh.showNotification(pushMessage.getTitle(), null, "videoRoom", intent);
    }
}

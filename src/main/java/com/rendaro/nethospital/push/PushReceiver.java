/*
 * Receives push broadcasts and routes them by an integer "action" extra. Action 10001 carries a
 * JSON payload whose pushType field picks a handler. Action 10002 carries a client id, which is
 * forwarded to ReceiverService. Each handler parses the same JSON string again into its own
 * message type. It then posts a notification, starts ReceiverService, or sends a
 * LocalBroadcastManager broadcast for in-app listeners. Nothing is kept between calls, so each
 * broadcast is handled on its own.
 */
package com.rendaro.nethospital.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.data.PushData;
import com.rendaro.nethospital.data.PushMessage;
import com.rendaro.nethospital.data.PushMessage4Video;
import com.rendaro.nethospital.data.PushMessage4VideoHangUp;
import com.rendaro.nethospital.data.PushMessageRenderInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.receiver.MainReceiver;
import com.rendaro.nethospital.service.ReceiverService;
import com.rendaro.nethospital.util.LogController;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is ignored entirely.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "action" is absent, which matches no case, so such
            // broadcasts fall through without effect.
            switch (bundle.getInt("action")) {
                case 10001:
                    byte[] payload = bundle.getByteArray("payload");
                    // A null or empty payload leaves the outer switch at once, so no parsing or
                    // logging happens.
                    if ((payload == null || payload.length == 0)) {
                        break;
                    }

                    String data = new String(payload);
                    LogController.logTagged(PushReceiver.class.getSimpleName(), "透传数据 " + data);
                    // This parse is used only to read pushType. The raw string, not this object,
                    // is handed on so each handler can deserialize the fields it needs.
                    PushData pushData = (PushData) new BaseRequest().parseJson(data, PushData.class);

                    // A missing or empty pushType, or a value matching none of the cases below, is
                    // dropped silently because the inner switch has no default.
                    if (pushData != null && !TextUtils.isEmpty(pushData.getPushType())) {
                        //根据不同的推送类型处理后续事件
                        switch (pushData.getPushType()) {
                            case "message": //消息推送直接显示在通知栏中
                                showMessageNotification(context, data);
                                break;
                            case "videoRoom": // 开启视频通话房间时创建
                                startVideoRoomService(context, data);
                                break;
                            case "videoHangUp": // 对方主动挂断视频
                                handleVideoHangUp(context, data);
                                break;
                            case "videoSwitch": //进入转换到视频的功能
                                handleVideoSwitch(context, data);
                                break;
                            case "refreshMessage": //刷新图文问诊列表
                                showImageTextRefresh(context, data);
                                break;
                            case "customerDetailRefresh": //上线通知
                                notifyServiceOnline(context, data);
                                break;
                            case "quitMunualService": //下线通知
                                notifyExitServiceOnline(context, data);
                               break;
                        }
                    }
                    break;

                case 10002:
                    String cid = bundle.getString("clientid");
                    LogController.logTagged(PushReceiver.class.getSimpleName(), "ClientID " + cid);

                    // The client id is passed on only when MyApplication.checkLogin(false)
                    // succeeds and the id is non-empty. Otherwise it is logged but not stored or
                    // sent anywhere.
                    if (MyApplication.checkLogin(false) && !TextUtils.isEmpty(cid)) {
                        Intent cidIntent = new Intent(context, ReceiverService.class);
                        cidIntent.putExtra("clientId", cid);
                        //通过服务传递cid
                        context.startService(cidIntent);
                    }

                    break;
            }
        }
    }

    /**
     * 推送中直接携带刷新图文问诊的标识
     * @param context
     * @param data
     */
    private void showImageTextRefresh(Context context, String data) {
        // The extInfo list acts only as a gate: any non-empty list triggers the broadcast, its
        // contents are not read, and the broadcast carries no extras.
        PushMessage pushData = new Gson().fromJson(data, new TypeToken<PushMessage>() {
        }.getType());
        if (pushData != null) {
            List<String> info = pushData.getExtInfo();
            if (info != null && !info.isEmpty()) {
                Intent intent = new Intent("action_imagetext");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);//发送本地广播，图文更新列表
            }
        }
    }

    /**
     * 上线通知，发送本地广播
     * @param context
     * @param data
     */
    private void notifyServiceOnline(Context context, String data) {
        // Same gate as the image-text refresh: a non-empty extInfo list sends a bare
        // "action_service_online" local broadcast.
        PushMessage pushData = new Gson().fromJson(data, new TypeToken<PushMessage>() {
        }.getType());
        if (pushData != null) {
            List<String> info = pushData.getExtInfo();
            if (info != null && !info.isEmpty()) {
                Intent intent = new Intent("action_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);//发送本地广播
            }
        }
    }

    /**
     * Counterpart of notifyServiceOnline for the "quitMunualService" push type. It sends
     * "action_exit_service_online" under the same non-empty extInfo condition.
     */
    private void notifyExitServiceOnline(Context context, String data) {
        PushMessage pushData = new Gson().fromJson(data, new TypeToken<PushMessage>() {
        }.getType());
        if (pushData != null) {
            List<String> info = pushData.getExtInfo();
            if (info != null && !info.isEmpty()) {
                Intent intent = new Intent("action_exit_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);//发送本地广播
            }
        }
    }

    /**
     * 展示消息推送提示
     *
     * @param context 上下文
     * @param data    推送数据
     */
    private void showMessageNotification(Context context, String data) {
        //解析推送消息
        PushMessage pushMessage = (PushMessage) new BaseRequest().parseJson(data, PushMessage.class);
        // A notification is shown only when both the message and its render info parse. A message
        // without render info produces nothing.
        if (pushMessage != null) {
            PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
            if (renderInfo != null) {
                //根据渲染信息制定通知点击后的跳转
                Intent targetIntent = MainReceiver.createIntent(1000,
                        new NextIntent(renderInfo.getJumpType(), renderInfo.getJumpValue()));

                //发送通知内容
                PushNotificationHelper notificationSender = new PushNotificationHelper();
                // The title is a fixed string and the body is the message's msgContent. Tapping it
                // fires the intent built from the render info's jump type and value.
                notificationSender.showBroadcastNotification("手机看病通知", pushMessage.getMsgContent(), targetIntent);
            }
        }
    }

    /**
     * 通话邀请或接收，打开视频房间
     *
     * @param context 上下文
     * @param data    视频房间数据
     */
    private void startVideoRoomService(Context context, String data) {
        // The whole parsed object is attached as an extra, so PushMessage4Video must be
        // serializable or parcelable for putExtra to accept it. ReceiverService receives it under
        // the key "pushMessage4Video".
        PushMessage4Video pushMessage4Video = new Gson().fromJson(data,
                new TypeToken<PushMessage4Video>() {
                }.getType());
        Intent videoRoomIntent = new Intent(context, ReceiverService.class);
        videoRoomIntent.putExtra("pushMessage4Video", pushMessage4Video);
        context.startService(videoRoomIntent);
    }

    /**
     * 处理通话中断事件
     *
     * @param context 上下文
     * @param data    中断数据
     */
    private void handleVideoHangUp(Context context, String data) {
        PushMessage4VideoHangUp pushMessage4VideoHangUp = new Gson().fromJson(data,
                new TypeToken<PushMessage4VideoHangUp>() {
                }.getType());

        LogController.logTagged(getClass().getSimpleName(), "对方已挂断视频");
        Intent videoIntent = new Intent("action_videostatus_hangup");
        videoIntent.putExtra("msg", "对方已经挂断了视频");
        // The room id travels with the hang-up broadcast so listeners can tell which call ended.
        videoIntent.putExtra("roomId", pushMessage4VideoHangUp.getRoomId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(videoIntent);
    }

    /**
     * 处理视频切换事件
     *
     * @param context 上下文
     * @param data    转换数据
     */
    private void handleVideoSwitch(Context context, String data) {
        PushMessage pushData = new Gson().fromJson(data, new TypeToken<PushMessage>() {
        }.getType());
        if (pushData != null) {
            List<String> info = pushData.getExtInfo();
            // At least six entries are needed because index 5 is read. For example, a six-element
            // list yields its last element as the switch type, while a five-element list sends
            // nothing.
            if (info != null && info.size() >= 6) {
                String videoType = info.get(5);
                Intent intent = new Intent("action_videoSwitch");
                // Listeners must read this exact key string, "videoSwitvhType", to get the value.
                intent.putExtra("videoSwitvhType", videoType);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}

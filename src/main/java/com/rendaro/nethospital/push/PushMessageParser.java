/*
 * Routes a pushed JSON string to one handler chosen by its pushType field. The string is first
 * parsed as PushData only to read the type, and each handler then parses the whole string again
 * into the type it needs. Most types end in a local broadcast with a fixed action. A "message"
 * push posts a system notification through PushNotificationHelper, and video room pushes start
 * ReceiverService with the parsed message. A null parse, an empty type or an unknown type does
 * nothing.
 */
package com.rendaro.nethospital.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.data.PushData;
import com.rendaro.nethospital.data.PushMessage;
import com.rendaro.nethospital.data.PushMessage4Video;
import com.rendaro.nethospital.data.PushMessage4VideoHangUp;
import com.rendaro.nethospital.data.PushMessageRenderInfo;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.receiver.MainReceiver;
import com.rendaro.nethospital.service.ReceiverService;
import com.rendaro.nethospital.util.LogUtil;

import java.util.List;

public class PushMessageParser {

    /**
     * Logs the raw payload, then switches on the type. Cases listed together, such as the rapid
     * video variants, share one handler.
     */
    public void parse(Context context, String pushData) {
        LogUtil.logInfoWithTag("PushMessageParser", "透传数据 " + pushData);
        PushData data = new BaseRequest().parseJson(pushData, PushData.class);
        // An unparsable payload, or one with no type, is ignored.
        if (data != null && !TextUtils.isEmpty(data.getPushType())) {
            switch (data.getPushType()) {
                case "message":
                    handleMessage(context, pushData);
                    break;
                case "videoRoom":
                case "videoRoomRapid":
                    handleVideoRoom(context, pushData);
                    break;
                case "videoHangUp":
                case "videoHangUpRapid":
                    handleVideoHangUp(context, pushData);
                    break;
                case "videoSwitch":
                    handleVideoSwitch(context, pushData);
                    break;
                case "refreshMessage":
                case "refreshDetailMessage":
                    handleImageTextRefresh(context, pushData);
                    break;
                case "chatDetail":
                case "rapidConsultDetail":
                    handleChatDetailRefresh(context, pushData);
                    break;
                case "customerDetailRefresh":
                    handleCustomerDetailRefresh(context, pushData);
                    break;
                case "quitMunualService":
                    handleQuitManualService(context, pushData);
                    break;
                case "overSeaCustomerDetailRefresh":
                    handleOverseaCustomerRefresh(context, pushData);
                    break;
                case "userCenterConsultNumRefresh":
                    sendMyConsultNumBroadcast(context);
                    break;
                case "bottomMenuIndexNumRefresh":
                    sendFreeConsultBroadcast(context);
                    break;
            }
        }
    }

    /**
     * This broadcast and the next one carry no extras and need nothing from the payload.
     */
    private void sendMyConsultNumBroadcast(Context context) {
        Intent intent = new Intent("action_my_consult_num");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendFreeConsultBroadcast(Context context) {
        Intent intent = new Intent("action_free_consult");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only the presence of extInfo matters: a null or empty list sends nothing, and its contents
     * are not forwarded. The next four handlers follow the same rule, each with its own action
     * name.
     */
    private void handleImageTextRefresh(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_imagetext");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
    private void handleChatDetailRefresh(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_chat_refresh_detail");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
    private void handleCustomerDetailRefresh(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
    private void handleQuitManualService(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_exit_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
    private void handleOverseaCustomerRefresh(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_over_sea_chat_refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Posts a notification only when renderInfo is present. Its jump type and value travel in a
     * NextIntent inside a MainReceiver intent created with code 1000, and tapping the notification
     * fires that intent as a broadcast.
     */
    private void handleMessage(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, PushMessage.class);
        if (pushmsg != null) {
            PushMessageRenderInfo renderInfo = pushmsg.getRenderInfo();
            if (renderInfo != null) {
                Intent intent = MainReceiver.createIntent(1000, new NextIntent(renderInfo.getJumpType(), renderInfo.getJumpValue()));
                PushNotificationHelper helper = new PushNotificationHelper();
                helper.showBroadcastNotification("星禾通知", pushmsg.getMsgContent(), intent);
            }
        }
    }

    private void handleVideoRoom(Context context, String pushData) {
        // The parsed object goes into the intent whole, under "pushMessage4Video".
        // PushMessage4Video must therefore fit one of Intent.putExtra's overloads, such as
        // Serializable or Parcelable.
        PushMessage4Video pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage4Video>(){}.getType());
        Intent intent = new Intent(context, ReceiverService.class);
        intent.putExtra("pushMessage4Video", pushmsg);
        context.startService(intent);
    }

    private void handleVideoHangUp(Context context, String pushData) {
        PushMessage4VideoHangUp pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage4VideoHangUp>(){}.getType());
        // The broadcast carries the payload's roomId next to a fixed hang-up text.
        if (pushmsg != null) {
            LogUtil.logInfoWithTag(getClass().getSimpleName(), "对方已挂断视频");
            Intent intent = new Intent("action_videostatus_hangup");
            intent.putExtra("msg", "对方已经挂断了视频");
            intent.putExtra("roomId", pushmsg.getRoomId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void handleVideoSwitch(Context context, String pushData) {
        PushMessage pushmsg = new BaseRequest().parseJson(pushData, new TypeToken<PushMessage>(){}.getType());
        if (pushmsg != null) {
            List<String> extInfo = pushmsg.getExtInfo();
            // The switch type is the sixth extInfo entry. With six or more entries, extInfo.get(5)
            // is sent under "videoSwitvhType"; with five or fewer, nothing is sent.
            if (extInfo != null && extInfo.size() >= 6) {
                String videoSwitvhType = extInfo.get(5);
                Intent intent = new Intent("action_videoSwitch");
                intent.putExtra("videoSwitvhType", videoSwitvhType);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}

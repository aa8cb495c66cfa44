/*
 * Receives callbacks from the Getui push SDK and forwards the two it acts on to the main thread
 * through one lazily created Handler. A pass-through message has its payload bytes decoded to a
 * string with the platform default charset and handed to a new PushMessageParser. A client id that
 * is not empty starts ReceiverService to upload it. The service-pid, online-state and
 * command-result callbacks have empty bodies.
 */
package com.rendaro.nethospital.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendaro.nethospital.push.PushMessageParser;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执
 *
 */
public class GetuiIntentService extends GTIntentService {
    private static final String logTag = GetuiIntentService.class.getSimpleName();
    private Handler handler = null;

    /**
     * Created on first use and bound to the main looper, so both posting callbacks share one
     * Handler no matter which thread the SDK calls them from.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        String appId = AppUtils.nullToEmpty(msg.getAppid());
        String taskId = AppUtils.nullToEmpty(msg.getTaskId());
        String messageId = AppUtils.nullToEmpty(msg.getMessageId());
        String pkg = AppUtils.nullToEmpty(msg.getPkgName());
        String cid = AppUtils.nullToEmpty(msg.getClientId());
        byte[] payload = msg.getPayload();
        LogUtil.logInfoWithTag(logTag,
                "onReceiveMessageData appid = " + appId + "\ntaskid = " + taskId + "\nmessageid = " + messageId + "\npkg = " + pkg + "\ncid = "
                        + cid);
        // A null payload is only logged: no parser runs and nothing is posted.
        if (payload == null) {
            LogUtil.logWarningWithTag(logTag, "receiver 透传数据 NULL");
        } else {
            // 解析推送消息并执行后续操作
            final String jsonString = new String(payload);
            // context and jsonString are captured as finals for the posted Runnable, and parsing
            // happens later on the main thread, after this callback has already returned.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PushMessageParser parser = new PushMessageParser();
                    parser.parse(context, jsonString);
                }
            });
        }
    }

    @Override
    public void onReceiveClientId(final Context context, final String clientId) {
        LogUtil.logWarningWithTag(logTag, "onReceiveClientId clientid is " + clientId);

        // 启动服务以上报 cid
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The emptiness check runs inside the Runnable, so a null or empty id is still
                // posted but starts no service.
                if (!TextUtils.isEmpty(clientId)) {
                    ReceiverService.startWithClientId(context, clientId);
                }
            }
        });
    }

    /**
     * cid 离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

}

/*
 * Passes the room id from a video hangup broadcast to the HangupListener given at construction.
 * Other actions, and hangups whose roomId extra is missing or empty, are logged only.
 */
package com.rendaro.nethospital.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.nethospital.util.LogUtil;

/**
 * 视频连线结束广播监听器
 */
public class VideoHangupReceiver extends BroadcastReceiver {
    private HangupListener listener;

    public VideoHangupReceiver(HangupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logInfoWithTag(this.getClass().getSimpleName(), "onReceive");
        switch (intent.getAction()) {
            case "action_videostatus_hangup":
                LogUtil.logInfoWithTag(this.getClass().getSimpleName(), "action_videostatus_hangup");
                String roomId = intent.getStringExtra("roomId");
                if (!TextUtils.isEmpty(roomId)) {
                    listener.onHangup(roomId);
                }
                break;
        }
    }

    /**
     * Implemented by the registering code to react when a video room ends.
     */
    public interface HangupListener {
        void onHangup(String roomId);
    }
}

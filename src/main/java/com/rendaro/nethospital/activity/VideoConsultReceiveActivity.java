/*
 * Shows an incoming video call invitation, rings while the screen is visible, and lets the user
 * reject or accept it. Room info and the push message come from the intent, and the push type
 * decides which hang-up endpoint rejectCall uses and which extras startVideoSession passes on.
 * Accepting runs a fixed chain: the SDK validity check, then the camera, audio and phone-state
 * permission request, then the session screen. A local broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, and it closes this screen when the matching call is hung
 * up elsewhere.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.VideoSessionActivity;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.PushMessage4Video;
import com.rendaro.nethospital.helper.AvSdkHelper;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.push.PushNotificationHelper;
import com.rendaro.nethospital.receiver.VideoHangupReceiver;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到视频通话邀请的界面
 *
 */
public class VideoConsultReceiveActivity extends BaseActivity implements VideoHangupReceiver.HangupListener {
    private PushMessage4Video pushMessage;// 视频推送消息对象
    private RoomInfo roomInfo;// 视频房间信息
    private MediaPlayer mediaPlayer;
    private Uri ringtoneUri;
    private int state;//当前状态
    private VideoHangupReceiver hangupReceiver;//监听挂断广播接收器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new PushNotificationHelper().cancelNotification("videoRoom");
        // These window flags let the invitation show over the lock screen, dismiss the keyguard
        // and turn the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_videoconsult_receive);
        super.onCreate(savedInstanceState);
        // parseIntent fills a TextView, so it must run after setContentView.
        parseIntent();
        // The receiver is given this activity as its HangupListener, so matching broadcasts reach
        // onHangup.
        hangupReceiver = new VideoHangupReceiver(this);
        registerHangupReceiver();
        state = 1;
        // The system default ringtone URI is read later by startRingtone each time it creates a
        // player.
        ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
        // finish still leads to onDestroy, where the hang-up receiver registered just above is
        // removed.
        if (!MyApplication.checkLogin(false)) {
            //没有登录时提示并关闭界面
            Toast.makeText(this, "需要登录", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ringing restarts on every resume; because onStop releases the player, startRingtone then
        // builds a new one.
        startRingtone();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped and released whenever the screen is hidden, so it never keeps
        // ringing in the background.
        stopRingtone();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing room is treated as an expired invitation, and the screen is closed.
            roomInfo = intent.getParcelableExtra("roomInfo");
            if (roomInfo==null) {
                ToastUtil.showToast("视频通话已失效");
                finish();
            }
            pushMessage = (PushMessage4Video) intent.getSerializableExtra("pushMessage");
            TextView tv_videoconsult_receive_info = (TextView) findViewById(R.id.tv_videoconsult_receive_info);
            // The section and doctor names are joined with no space, then the level follows after
            // one space, and the invitation line comes after a line break.
            tv_videoconsult_receive_info.setText(String.format("%s%s %s\n邀请您进行视频通话",
                    pushMessage.getSectionName(), pushMessage.getDoctorName(), pushMessage.getLevelName()));
        }
    }

    /**
     * 拒绝邀请
     * @param view
     */
    public void rejectInvitation(View view) {
        // Takes a View so it can serve directly as a click handler.
        rejectCall();
    }

    /**
     * 拒接Call,并结束界面
     */
    private void rejectCall() {
        String url;
        Map<String, String> params = new HashMap<>();
        // Rapid-consult pushes send bizId and roomId to the rapid endpoint; every other type sends
        // the room's avideo id as serial and the bizId as regnoId.
        if("videoRoomRapid".equals(pushMessage.getPushType())){
            params.put("bizId", pushMessage.getBizId());
            params.put("roomId", pushMessage.getRoomId());
            url = "/api/rapid_consult/videoHangUp";
        }else{
            params.put("serial", roomInfo.getAvideoId());
            params.put("regnoId", pushMessage.getBizId());
            url = "/api/video_interrogation/videoHangUp";
        }
        // The callback is null, so the server reply is ignored; the toast and finish happen at
        // once without waiting for it.
        sendRequestWithLoading(url, params, (ResponseCallback) null, false);//不关心结果
        Toast.makeText(getApplicationContext(), "已拒绝，通话结束", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 接受邀请
     * @param view
     */
    public void acceptInvitation(final View view) {
        // The button is disabled to stop repeat taps during the async check; it is re-enabled only
        // in the status-2 branch.
        view.setEnabled(false);
        view.setClickable(false);
        //先检查,再判断权限,再调转界面
        checkAvideoAndAccept(view,true);
    }

    //串联调用
    //1,判断视频是否失效
    //2,权限判断
    //3,接受视频通话
    private void checkAvideoAndAccept(final View view, final boolean accept){
        // The loading dialog covers the async SDK check and is dismissed first thing in the
        // callback.
        showLoadingDialog(false);
        AvSdkHelper.getSdk().isAvideoValid(roomInfo, new CheckAvideoValidCallback() {
            @Override
            public void onCheckAvideoValidCompleted(boolean valid, int status, String message) {
                dismissLoading();
                if (valid) {//有效，继续
                    // With accept false, a valid result does nothing more; the only call shown
                    // passes true.
                    if (accept) {
                        requestPermissions();
                    }
                } else if (status==2) { //失效,直接回到前台
                    ToastUtil.showToast(message);
                    if (view !=null){
                        view.setEnabled(true);
                        view.setClickable(true);
                    }
                } else{
                    ToastUtil.showToast("视频通话已失效");
                    finish();
                }
            }
        });
    }

    private void requestPermissions() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        PermissionRequest2 permissionRequest = new PermissionRequest2(this, permissions, R.string.permission_tips_videos,
                new Callback2() {
                    @Override
                    public void callback(Object o) {
                        // The callback value is cast to Boolean, and true means every requested
                        // permission was granted; on false this handler does nothing.
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(Boolean allPermissionGranted) {
                        if (allPermissionGranted){
                            startVideoSession();
                        }
                    }
                });
        permissionRequest.request();
    }

    /**
     * 开始视频界面,调用SDK
     */
    private void startVideoSession() {
        Intent intent = new Intent(this, VideoSessionActivity.class);
        // regnoId always carries the push bizId; a rapid-consult push also gets bizType "19" and
        // the same value as bizId.
        intent.putExtra("regnoId", pushMessage.getBizId());// 挂号ID
        if("videoRoomRapid".equals(pushMessage.getPushType())){
            intent.putExtra("bizType", "19");
            intent.putExtra("bizId", pushMessage.getBizId());// 快速问诊ID
        }
        intent.putExtra("roomInfo", roomInfo);
        intent.putExtra("patientName", pushMessage.getPatientName());
        intent.putExtra("doctorName", pushMessage.getDoctorName());
        startActivity(intent);
        // Finishing after the start means leaving the session screen does not come back to this
        // invitation.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver does not outlive the
        // activity.
        unregisterHangupReceiver();
    }

    private void registerHangupReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the hang-up broadcast is sent with, or onHangup
        // never fires.
        intentFilter.addAction("action_videostatus_hangup");
        LocalBroadcastManager.getInstance(this).registerReceiver(hangupReceiver, intentFilter);
    }

    private void unregisterHangupReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangupReceiver);
    }

    @Override
    public void onHangup(String serial) {
        // Only a hang-up whose serial equals this room's avideo id closes the screen;
        // TextUtils.equals also handles nulls, and other calls' hang-ups are ignored.
        if (TextUtils.equals(roomInfo.getAvideoId(), serial)){
            Toast.makeText(getApplicationContext(), "对方已取消", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void startRingtone() {
        // The player is created lazily; after stopRingtone clears it, the next call builds a fresh
        // one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, ringtoneUri);
            if (mediaPlayer != null) {// 有可能手机没有铃声,返回null
                mediaPlayer.setLooping(true);
            } else {
                return;
            }
        }
        // This keeps a resume from restarting a ringtone that is already playing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }


    private void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // The field is cleared because a released player cannot be started again;
            // startRingtone relies on null to build a new one.
            mediaPlayer = null;
        }
    }
}

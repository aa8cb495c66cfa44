/*
 * Declares the operations a host app uses to run a two-party audio/video call. It covers setting
 * up the SDK, creating, entering and leaving a room, switching camera, microphone, speaker and
 * earpiece, and placing the small video view. It also takes in Activity lifecycle events and lets
 * the app query state and versions. Room, exit and camera operations report through the callback
 * object passed in, while the state queries return their answer directly. The interface keeps no
 * state and enforces no call order itself.
 */
package com.rendaro.avsdk.sdk;

import android.content.Context;
import android.view.View;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.callback.EnableCameraCallback;
import com.rendaro.avsdk.callback.EnterRoomCallback;
import com.rendaro.avsdk.callback.ExitRoomCallback;
import com.rendaro.avsdk.callback.SwitchCameraCallback;
import com.rendaro.avsdk.data.AuthInfo;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.data.VideoViewOption;

/**
 * SDK对外接口，包括以下几个方面：<br> 创建房间 <br> 加入房间、离开房间 <br> 音视频设备控制 <br>
 */
public interface HJAVSDK {

    /**
     * 初始化SDK
     */
    public void init(Context context);

    /**
     * 视频通话创建房间
     *
     * @param cb ：回调
     */
    public void createRoom(RoomInfo roomInfo, CreateRoomCallback cb);

    /**
     * 进入房间
     *
     * @param auth ：认证信息
     * @param roomInfo：房间信息
     * @param cb：回调
     */
    public void enterRoom(AuthInfo auth, RoomInfo roomInfo, EnterRoomCallback cb);

    /**
     * 离开房间
     */
    public void exitRoom(ExitRoomCallback cb);

    /**
     * 切换摄像头
     */
    public void toggleCamera(SwitchCameraCallback cb);

    /**
     * 显示或屏蔽对方画面
     */
    public void showRemoteVideo(boolean enable);

    /**
     * 打开本地画面采集，启动摄像头采集本地画面
     *
     * @param enable：true，表示打开，false：表示关闭
     */
    public void enableCamera(boolean enable, EnableCameraCallback cb);

    /**
     * 打开或者关闭麦克风
     *
     * @param enable：true，表示打开，false：表示关闭
     */
    public void enableMic(boolean enable);

    /**
     * 打开或者关闭扬声器播放
     *
     * @param enable：true，表示打开，false：表示关闭
     */
    public void enableSpeaker(boolean enable);

    /**
     * 切换听筒/扬声器
     */
    public boolean toggleHandfree();

    /**
     * Query counterpart of toggleHandfree, reporting the current earpiece/speaker state without
     * changing it.
     */
    public boolean isHandfree();

    /**
     * 返回摄像头状态，是否开启
     */
    public boolean isCameraEnabled();

    /**
     * 返回摄像头状态，是否是前置摄像头(true:是前置,false:后置)
     */
    public boolean isFrontCamera();

    /**
     * 移动小画面view的位置和显示隐藏
     *
     * @param voo：小画面参数
     */
    public void moveSmallView(VideoViewOption voo);

    /**
     * 设置小画面参数，并且显示
     */
    public void setSmallVideoView(VideoViewOption voo);

    /**
     * 在onResume的时候调用本函数
     */
    public void onResume();

    /**
     * onPause的时候调用本函数，以便于对sdk的状态和参数做一些操作。
     */
    public void onPause();

    /**
     * 在activity被destroy时被调用，以便于对SDK做一些操作
     */
    public void onDestroy();

    /**
     * 在create的时候调用本函数，以便于对SDK做一些必要的初始化操作
     */
    public void onCreate(View view);

    /**
     * 在onStop的时候调用本函数
     */
    public void onStop();

    /**
     * 查看SDK版本号
     * @return：返回SDK版本号
     */
    public String getVersionName();

    /**
     * 查看第三方SDK版本号
     */
    public String getThirdSDKVersion();

    /**
     * sdk是否在线
     */
    public boolean isOnline();

    /**
     * 设置SDK通讯环境的编号
     * @param value：通讯环境编号
     */
    public void setServerHost(String value);

    /**
     * log打开与关闭
     * @param state：true表示打开，false：表示关闭
     */
    public void enableLog(boolean state);

    /**
     * 设置当前屏幕方向
     */
    void setRotation(int angle);

    /**
     * Numeric companion to getVersionName, returned as an int rather than a string.
     */
    int getVersionCode();

    /**
     * 设置网络类型
     */
    public void setNetType(int netType);

    /**
     * Takes an application id plus the caller and callee accounts of one call, and returns nothing
     * to the caller.
     */
    void saveAvideoCall(String appId, String callerAccount, String calleeAccount);

    /**
     * Despite the boolean-style name, this returns nothing; the answer arrives later through the
     * CheckAvideoValidCallback.
     */
    void isAvideoValid(RoomInfo roomInfo, CheckAvideoValidCallback cb);
    /**
     * Quality parameters come back as one plain string rather than a structured type.
     */
    String getQualityParas();
}

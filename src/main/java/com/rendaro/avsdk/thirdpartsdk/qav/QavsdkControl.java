/*
 * Implements the HJAVSDK call facade on top of the AV SDK by chaining asynchronous steps through
 * helper controls, each constructed with this instance. Entering a room runs validation, an
 * optional signature fetch, then login, context creation and start, media setup, room entry and
 * camera enable, with each package-private on...Completed hook starting the next step. Exiting
 * runs the reverse: remote view close, room exit, camera disable, context stop, logout and finally
 * destroy, which resets all session state. Room info, auth info, per-operation callbacks and
 * lifecycle flags are shared across these steps. A main-looper handler drives a repeating
 * heartbeat while a remote member is present, and a connectivity receiver registered in init
 * forwards network-type changes.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.callback.EnableCameraCallback;
import com.rendaro.avsdk.callback.EnterRoomCallback;
import com.rendaro.avsdk.callback.ExitRoomCallback;
import com.rendaro.avsdk.callback.LoginCallback;
import com.rendaro.avsdk.callback.LogoutCallback;
import com.rendaro.avsdk.callback.ShowRemoteVideoCallback;
import com.rendaro.avsdk.callback.SwitchCameraCallback;
import com.rendaro.avsdk.data.AuthInfo;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.data.VideoViewOption;
import com.rendaro.avsdk.net.APIHelper;
import com.rendaro.avsdk.net.BaseRequest;
import com.rendaro.avsdk.net.HttpRequestResponse;
import com.rendaro.avsdk.net.OnParseHttpResponse;
import com.rendaro.avsdk.net.Protocol;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.util.LOG;
import com.tencent.TIMManager;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class QavsdkControl implements HJAVSDK {

    private static final String TAG = "QavsdkControl";

    /**
     * Delay between heartbeat posts: 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static final int HEART_BREAK_TIME_INTERVAL = 1 * 60 * 1000;

    /**
     * Assigned only on the first init, and destroy does not clear it, so the later init(mContext)
     * calls in enterRoom and onCreate depend on init(Context) having been called once beforehand.
     */
    private Context mContext;
    /**
     * Set when the first init creates the controls and cleared by destroy, so the init after a
     * destroy builds a fresh set of controls.
     */
    private boolean mIsInited;

    private AVContextControl mAVContextControl = null;
    private AVRoomControl mAVRoomControl = null;
    private AVUIControl mAVUIControl = null;
    private AVVideoControl mAVVideoControl = null;
    private AVAudioControl mAVAudioControl = null;

    /**
     * Changes only while an AV context exists, because onPause and onResume return early
     * otherwise; onCameraEnabled skips the local preview while it is true.
     */
    private boolean mIsPaused;
    /**
     * Starts true, so onVideoShow and onVideoClosed ignore events until init runs; destroy sets it
     * back to true.
     */
    private boolean mIsDestoryed = true;

    private LoginCallback mLoginCallback;
    private LogoutCallback mLogoutCallback;
    private EnterRoomCallback mEnterRoomCallback;
    private ExitRoomCallback mExitRoomCallback;
    private SwitchCameraCallback mSwitchCameraCallback;
    private ShowRemoteVideoCallback mShowRemoteVideoCallback;
    private EnableCameraCallback mEnableCameraCallback;

    /**
     * Both are set by the public enterRoom and nulled by destroy; the identifier getters fall back
     * to "" while mRoomInfo is null.
     */
    private QavAuthInfo mAuthInfo;
    private RoomInfo mRoomInfo;

    /**
     * Bound to the main looper, so the heartbeat runs on the main thread, and removeCallbacks
     * finds it because the same runnable instance is always posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true on remote member event 1, and false on event 2 or a successful exit; the heartbeat
     * only reschedules itself while it is true.
     */
    private boolean isTalking;
    /**
     * Guards unregisterReceiver so that onDestroy and destroy do not both unregister the receiver.
     */
    private boolean mIsReceiverRegistered;
    
    /**
     * Each run sends a heartbeat only when the room has more than one endpoint, isTalking is set
     * and room info exists, and then reposts itself. For example, with two endpoints it fires at
     * 60 s, 120 s and so on. When any condition fails it does not repost, and the cycle stays
     * stopped until heartBreakStart is called again.
     */
    private Runnable heartBreakRunnable = new Runnable() {

        @Override
        public void run() {
            int memberCount = getMemberCount();
            if(memberCount > 1 && isTalking){
                LOG.d(TAG, "heartBreakRunnable memberCount " + memberCount + " isTalking " + isTalking);
                if(mRoomInfo != null){
                    // 发送心跳
                    APIHelper.getInstance().heartBreak(mRoomInfo.getAvideoId());
                    // 一直重复执行
                    heartBreakStart();
                }
            }
        }
    };

    /**
     * Every call disables crash reporting and registers the connectivity receiver. Only the first
     * call, or the first after destroy, stores the context and builds the five controls, all
     * sharing this instance. Later calls just clear the room control's member list.
     */
    @Override
    public void init(Context context) {
        LOG.d(TAG, "init()");
        mIsDestoryed = false;
        // 禁止SDK内部的CrashReport上报
        TIMManager.getInstance().disableCrashReport();
        // 注册网络状态广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mConnectionReceiver, intentFilter);
        mIsReceiverRegistered = true;
        if (mIsInited) {
            mAVRoomControl.clearMember();
        } else {
            mIsInited = true;
            mContext = context;
            mAVContextControl = new AVContextControl(mContext, this);
            mAVRoomControl = new AVRoomControl(mContext, this);
            mAVVideoControl = new AVVideoControl(mContext, this);
            mAVAudioControl = new AVAudioControl(mContext, this);
            mAVUIControl = new AVUIControl(mContext, this);

        }
    }

    /**
     * Only a QavAuthInfo is accepted. Null or any other type fails at once with code 1 and never
     * reaches the context control. Otherwise the result comes back through onLoginCompleted.
     */
    private void login(AuthInfo authInfo, LoginCallback loginCallback) {
        LOG.d(TAG, "login()");
        mLoginCallback = loginCallback;
        if(authInfo != null && authInfo instanceof QavAuthInfo){
            mAVContextControl.login((QavAuthInfo) authInfo);
        } else{
            if(mLoginCallback != null){
                mLoginCallback.onFailed(1, "");
            }
        }
    }

    /**
     * Called from the exit chain with a null callback; completion arrives at onLogoutCompleted,
     * which reports the exit and calls destroy.
     */
    private void logout(LogoutCallback logoutCallback) {
        LOG.d(TAG, "logout()");
        mLogoutCallback = logoutCallback;
        mAVContextControl.logout();
    }

    /**
     * The checks run in a fixed order: a null argument fails with code 1, a non-Qav auth type
     * throws instead of calling back, and an id not allowed by the room fails with code 3. Only
     * after all of them pass does it init, store the session state and start the login chain.
     */
    @Override
    public void enterRoom(AuthInfo authInfo, RoomInfo roomInfo, EnterRoomCallback enterRoomCallback) {
        LOG.d(TAG, "enterRoom roomInfo " + roomInfo);
        // 检查
        if(authInfo == null || roomInfo == null){
            if(enterRoomCallback != null){
                enterRoomCallback.onFailed(1, "");
            }
            return;
        }

        if(!(authInfo instanceof QavAuthInfo)){
            throw new RuntimeException("The authInfo must be instance of " + QavAuthInfo.class.getName());
        }

        if(!roomInfo.isAllowedId()){
            if(enterRoomCallback != null){
                enterRoomCallback.onFailed(3, "用户不属于这次视频会话");
            }
            return;
        }

        // 初始化HJAVSDK
        init(mContext);

        // 登录AVContext，创建AVRoom
        mAuthInfo = (QavAuthInfo)authInfo;
        mRoomInfo = roomInfo;
        mEnterRoomCallback = enterRoomCallback;
        // This callback continues the chain: on success it creates the context and starts it only
        // if creation produced one; otherwise, and on any login failure, it reports a failed entry
        // through the enter-room callback.
        mLoginCallback = new LoginCallback() {

            @Override
            public void onSuccessed() {
                // 登录成功之后，创建AVContext
                createContext();
                // 再判断avContext是否创建成功，如果成功才启动AVContext，创建AVRoom,否则就进入房间失败
                if(hasAVContext()){
                    startContext();
                }else{
                    onEnterRoomFailed();
                }
            }

            @Override
            public void onFailed(final int errorCode, final String errorMsg) {
                onEnterRoomFailed();
            }
        };

        // userSig有可能为空，需要重新获取
        if(TextUtils.isEmpty(mAuthInfo.getUsersig())){
            getUserSig(mAuthInfo);
        } else{
            login(authInfo, mLoginCallback);
        }

    }

    /**
     * Posts the uid as a form parameter and, on success, parses the response data into a
     * QavAuthInfo but copies only its usersig onto mAuthInfo before logging in. An unparsable body
     * fails with code 1 and an empty message; a failed request fails with code 1 and the
     * response's error text.
     */
    private void getUserSig(final QavAuthInfo qavAuthInfo){
        LOG.d(TAG, "getUserSig qavAuthInfo " + qavAuthInfo);
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", qavAuthInfo.getIdentifier());
        OnParseHttpResponse onResponse = new OnParseHttpResponse() {

            @Override
            public void onParseHttpResponse(HttpRequestResponse response) {
                if(response.result){
                    QavAuthInfo authInfo = new BaseRequest().gsonParse(response.data, QavAuthInfo.class);
                    if(authInfo == null){
                        onEnterRoomFailed();
                    } else{
                        mAuthInfo.setUsersig(authInfo.getUsersig());
                        login(mAuthInfo, mLoginCallback);
                    }
                } else{
                    onEnterRoomFailed(1, response.error);
                }
            }
        };
        BaseRequest request = new BaseRequest();
        request.doAsyncHttpFormPost("/api/avideo/getQAVSig", param, onResponse);
    }

    /**
     * Pure delegation with no session state touched; the result reaches the caller only through
     * the given callback.
     */
    @Override
    public void isAvideoValid(RoomInfo roomInfo, CheckAvideoValidCallback callback){
        LOG.d(TAG, "isAvideoValid roomInfo " + roomInfo);
        APIHelper.getInstance().isAvideoValid(roomInfo, callback);
    }

    /**
     * Delegates to the API helper without touching session state; the outcome is delivered only
     * through the callback.
     */
    @Override
    public void createRoom(RoomInfo roomInfo, CreateRoomCallback callback){
        LOG.d(TAG, "createRoom roomInfo " + roomInfo);
        APIHelper.getInstance().createRoom(roomInfo, callback);
    }

    /**
     * An integer avideo id of 0 is treated as invalid and reported as a failed entry; any other id
     * is passed to the room control, and the outcome arrives at onEnterRoomCompleted.
     */
    private void enterRoom(RoomInfo roomInfo) {
        LOG.d(TAG, "enterRoom() roomInfo " + roomInfo);
        if(roomInfo.getAvideoIdInt() == 0){
            onEnterRoomFailed();
            return;
        }else{
            mAVRoomControl.enterRoom(roomInfo.getAvideoIdInt());
        }
    }

    /**
     * Closes the remote view before starting the teardown chain, and stores the callback that
     * onLogoutCompleted will fire.
     */
    @Override
    public void exitRoom(ExitRoomCallback exitRoomCallback){
        LOG.d(TAG, "exitRoom(callback)");
        mExitRoomCallback = exitRoomCallback;
        if(mAVUIControl != null){
            mAVUIControl.closeRemoteVideo();
        }
        exitRoom();
    }

    /**
     * A nonzero result from the room control goes straight to onExitRoomCompleted, which still
     * disables the camera and stops the context but skips the heartbeat stop and the call record.
     * A 0 result leaves onExitRoomCompleted to be reached through its own call.
     */
    private void exitRoom(){
        LOG.d(TAG, "exitRoom()");
        int result = mAVRoomControl.exitRoom();
        if(result != 0){
            onExitRoomCompleted(result);
        }
    }

    /**
     * Only an immediate nonzero code is reported here, as failure code 1; success is reported
     * later from onCameraEnabled through the stored callback.
     */
    @Override
    public void enableCamera(boolean isEnable, EnableCameraCallback enableCameraCallback){
        LOG.d(TAG, "enableCamera() enable " + isEnable);
        mEnableCameraCallback = enableCameraCallback;

        int returnCode = enableCamera(isEnable);
        LOG.d(TAG, "enableCamera result " + returnCode);
        if(returnCode != 0){
            if (mEnableCameraCallback != null) {
                mEnableCameraCallback.onFailed(1, "");
            }
        }
    }

    /**
     * Defaults to 1, so the video control is never touched until the UI control can set its render
     * manager and holder. For example, before the view exists or the context has started, it
     * returns 1 and the public overload reports failure.
     */
    private int enableCamera(boolean isEnable){
        int returnCode = 1;
        // 点击enableCamera的时候，要准备两个参数renderMgr和arg2
        // renderMgr需要在创建AVVideoView并且在startContext完成的时候设置才有效
        if(mAVUIControl != null && mAVUIControl.setRenderMgrAndHolder()){
            returnCode = mAVVideoControl.enableCamera(isEnable);
        }
        return returnCode;
    }

    /**
     * Returns without any callback when no AV context exists. A 0 code reports success
     * immediately, and onCameraSwitched also reports to the stored callback.
     */
    @Override
    public void toggleCamera(SwitchCameraCallback cameraCallback){
        LOG.d(TAG, "toggleCamera");
        if(!hasAVContext()){
            return;
        }
        mSwitchCameraCallback = cameraCallback;
        int returncode = toggleCamera();
        if(returncode == 0){
            if(mSwitchCameraCallback != null){
                mSwitchCameraCallback.onSuccessed();
            }
        } else{
            if(mSwitchCameraCallback != null){
                mSwitchCameraCallback.onFailed(1, "");
            }
        }
    }

    /**
     * Returns the video control's raw code with no context check.
     */
    public int toggleCamera(){
        return mAVVideoControl.toggleCamera();
    }

    /**
     * Uses the remote id from room info, which is "" when none is set; the UI control is used
     * without a null check, so init must have run.
     */
    @Override
    public void showRemoteVideo(boolean show){
        LOG.d(TAG, "showRemoteVideo show " + show);
        if(show){
            mAVUIControl.requestView(getRemoteIdentifier());
        } else{
            mAVUIControl.cancelView(getRemoteIdentifier());
        }
    }

    /**
     * Throws on null or a non-Qav option; this differs from moveSmallView, which silently ignores
     * such options.
     */
    @Override
    public void setSmallVideoView(VideoViewOption videoViewOption){
        if(videoViewOption == null || !(videoViewOption instanceof QavVideoViewOption)){
            throw new RuntimeException("The option must be instance of " + QavVideoViewOption.class.getName());
        }
        if(mAVUIControl != null){
            mAVUIControl.layoutSmallVideoView((QavVideoViewOption) videoViewOption);
        }
    }
    
    /**
     * instanceof is false for null, so a null option is ignored rather than rejected.
     */
    @Override
    public void moveSmallView(VideoViewOption videoViewOption){
        if(videoViewOption instanceof QavVideoViewOption){
            mAVUIControl.layoutSmallVideoView((QavVideoViewOption) videoViewOption);
        }
    }

    @Override
    public void enableMic(boolean enable){
        // The return code is only logged; callers get no result.
        int ret = mAVAudioControl.enableMic(enable);
        LOG.d(TAG, "enableMic result " + ret);
    }

    @Override
    public void enableSpeaker(boolean enable){
        // As with the mic, the code is logged and not returned.
        int ret = mAVAudioControl.enableSpeaker(enable);
        LOG.d(TAG, "enableSpeaker result " + ret);
    }

    /**
     * init runs before the view check, so the receiver is registered even when this then throws
     * for a view that is not a GLRootView.
     */
    @Override
    public void onCreate(View view){
        LOG.d(TAG, "onCreate()");
        init(mContext);
        if(view == null || !(view instanceof GLRootView)){
            throw new RuntimeException("The view must be instance of " + GLRootView.class.getName());
        }
        mAVUIControl.onCreate((GLRootView) view);
    }

    @Override
    public void onResume() {
        LOG.d(TAG, "onResume()");
        if (!hasAVContext()) {
            return;
        }
        // Reached only when an AV context exists, so the paused flag is left unchanged otherwise.
        mIsPaused = false;
        if(mAVUIControl != null){
            mAVUIControl.onResume();
        }
    }

    @Override
    public void onPause() {
        LOG.d(TAG, "onPause()");
        if (!hasAVContext()) {
            return;
        }
        // Set only when a context exists; without one, the flag and the UI control are left
        // untouched.
        mIsPaused = true;
        LOG.d(TAG, "avContext onPause");
        if(mAVUIControl != null){
            mAVUIControl.onPause();
        }
    }

    @Override
    public void onStop() {
        LOG.d(TAG, "onStop()");
    }

    /**
     * Releases the UI, the heartbeat and the receiver, but neither leaves the room nor calls
     * destroy, so session state and mIsDestoryed stay as they are.
     */
    @Override
    public void onDestroy() {
        LOG.d(TAG, "destroyContext()");
        if (mAVUIControl != null){
            mAVUIControl.onDestroy();
        }
        heartBreakStop();
        if(mIsReceiverRegistered){
            mContext.unregisterReceiver(mConnectionReceiver);
            mIsReceiverRegistered = false;
        }
    }

    /**
     * Requires an AV context, since getAVContext returns null without one.
     */
    @Override
    public boolean toggleHandfree(){
        LOG.d(TAG, "toggleHandfree()");
        // The opposite of the current hands-free state is passed as the mode: 0 when hands-free, 1 otherwise.
        int mode = isHandfree() ? 0 : 1;
        return getAVContext().getAudioCtrl().setAudioOutputMode(mode);
    }

    @Override
    public boolean isOnline(){
        // Reflects only whether the context control holds a context, not room membership.
        return hasAVContext();
    }
    
    @Override
    public boolean isHandfree(){
        return mAVAudioControl.getHandfreeChecked();
    }
    
    @Override
    public boolean isCameraEnabled(){
        return mAVVideoControl.isEnableCamera();
    }

    private void createContext() {
        LOG.d(TAG, "createContext()");
        mAVContextControl.createContext();
    }

    private void startContext() {
        LOG.d(TAG, "startContext()");
        mAVContextControl.startContext();
    }

    boolean isSelfId(String identifier) {
        // Empty ids never match, so "" from a missing room info is not mistaken for a match.
        return !TextUtils.isEmpty(identifier) && identifier.equals(getSelfIdentifier());
    }

    boolean isRemoteId(String identifier) {
        return !TextUtils.isEmpty(identifier) && identifier.equals(getRemoteIdentifier());
    }

    private void stopContext() {
        LOG.d(TAG, "stopContext()");
        mAVContextControl.stopContext();
    }

    boolean hasAVContext() {
        boolean result = false;
        if (mAVContextControl != null && mAVContextControl.hasAVContext()) {
            result = true;
        }
        LOG.d(TAG, "hasAVContext result " + result);
        return result;
    }

    public String getSelfIdentifier(){
        return mRoomInfo == null ? "" : mRoomInfo.getSelfId();
    }

    public String getRemoteIdentifier(){
        return mRoomInfo == null ? "" : mRoomInfo.getRemoteId();
    }

    /**
     * Returns 0 when there is no room; the heartbeat needs more than 1, meaning self plus at least
     * one other endpoint.
     */
    protected int getMemberCount() {
        int ret = 0;
        // 获取房间
        final AVRoomMulti room = getRoom();
        if (room != null) {
            ret = room.getEndpointCount();
        }
        return ret;
    }

    /**
     * Returns null for an empty id or when no room exists.
     */
    protected AVEndpoint getAVEndpoint(String identifier) {
        AVEndpoint ret = null;
        if (TextUtils.isEmpty(identifier)) {
            return ret;
        }
        // 获取房间
        final AVRoomMulti room = getRoom();
        if (room != null) {
            ret = room.getEndpointById(identifier);
        }
        return ret;
    }

    public void setAudioCat(int audioCat){
        mAVRoomControl.setAudioCat(audioCat);
    }

    public ArrayList<QavMemberInfo> getMemberList(){
        return mAVRoomControl.getMemberList();
    }

    @Nullable
    AVRoomMulti getRoom() {
        // Null when there is no context; callers such as getMemberCount and getQualityParas rely
        // on this to skip work.
        AVContext context = getAVContext();
        return context == null ? null : context.getRoom();
    }

    public boolean isInStartContext(){
        return mAVContextControl.isInStartContext();
    }

    protected boolean isInStopContext(){
        return mAVContextControl.isInStopContext();
    }

    protected void setTestEnvStatus(boolean testEnvStatus){
        mAVContextControl.setTestEnvStatus(testEnvStatus);
    }

    protected boolean isInEnterRoom(){
        return mAVRoomControl.isInEnterRoom();
    }

    protected boolean isInCloseRoom(){
        return mAVRoomControl.isInCloseRoom();
    }

    public AVContext getAVContext(){
        return mAVContextControl == null ? null : mAVContextControl.getAVContext();
    }

    private void showLocalVideo(boolean show, String identifier){
        if(mAVUIControl != null){
            mAVUIControl.showLocalVideo(show, identifier);
        }
    }

    private void showRemoteVideo(boolean show, String identifier){
        LOG.d(TAG, "setRemoteHasVideo isRemoteHasVideo " + show + " identifier " + identifier);
        if(mAVUIControl != null){
            mAVUIControl.showRemoteVideo(show, identifier);
        }
    }

    void setSelfId(String selfId){
        if(mAVUIControl != null){
            mAVUIControl.setSelfId(selfId);
        }
    }

    public boolean isInEnableCamera(){
        return mAVVideoControl.isInEnableCamera();
    }

    public boolean isInSwitchCamera(){
        return mAVVideoControl.isInSwitchCamera();
    }

    @Override
    public boolean isFrontCamera(){
        return mAVVideoControl.isFrontCamera();
    }

    public AVVideoControl getAVVideoControl(){
        return mAVVideoControl;
    }

    public AVAudioControl getAVAudioControl(){
        return mAVAudioControl;
    }

    @Override
    public void setRotation(int rotation){
        if(mAVUIControl != null){
            mAVUIControl.setRotation(rotation);
        }
    }

    @Override
    public void setNetType(int netType){
        // Called from the connectivity receiver on each broadcast; the value is dropped while no
        // AV context exists.
        if(hasAVContext()){
            mAVRoomControl.setNetType(netType);
        }
    }

    /**
     * Any nonzero result collapses to failure code 1 with an empty message, so the original code
     * is only visible in the log.
     */
    void onLoginCompleted(final int result) {
        LOG.d(TAG, "onLoginCompleted result " + result);
        if(result == 0){
            if(mLoginCallback != null){
                mLoginCallback.onSuccessed();
            }
        }else{
            if(mLoginCallback != null){
                mLoginCallback.onFailed(1, "");
            }
        }
    }

    /**
     * Video and audio are initialized and the TRAE service started before entering the room with
     * the stored room info; any nonzero result ends the chain as a failed entry.
     */
    void onStartContextCompleted(final int result) {
        LOG.d(TAG, "onStartContextCompleted result " + result);
        if (result == 0) {
            mAVVideoControl.initAVVideo();
            mAVAudioControl.initAVAudio();
            mAVAudioControl.startTRAEService();
            enterRoom(mRoomInfo);
        } else {
            onEnterRoomFailed();
        }
    }

    /**
     * The call record with event "5" is saved before the result is checked, so it is written on
     * failure too, and mRoomInfo must be non-null here. On success the private enableCamera leaves
     * the stored camera callback unchanged before success is reported.
     */
    void onEnterRoomCompleted(final int result) {
        LOG.d(TAG, "onEnterRoomCompleted result " + result);
        saveAvideoCall(mRoomInfo.getAvideoId(), mRoomInfo.getSelfId(), "5");
        if (result == 0) {
            enableCamera(true);
            if(mEnterRoomCallback != null){
                mEnterRoomCallback.onSuccessed();
            }
        } else {
            onEnterRoomFailed();
        }
    }

    /**
     * Passes a null callback, which replaces any stored camera callback, so the following
     * onCameraEnabled reports to no one.
     */
    void onSurfaceCreated() {
        LOG.d(TAG, "onSurfaceCreated()");
        if(hasAVContext()){
            enableCamera(true, null);
        }
    }

    /**
     * Only remote video is shown here; the local preview is shown from onCameraEnabled instead.
     */
    void onVideoShow(Intent data) {
        LOG.d(TAG, "onVideoShow()");
        if (mIsDestoryed) {
            return;
        }
        String identifier = data.getStringExtra("identifier");
        if (!TextUtils.isEmpty(identifier) && !isSelfId(identifier)) {
            // 显示对方的画面
            showRemoteVideo(true, identifier);
        }
    }

    /**
     * Ignored after destroy or for an empty id; the self id closes the local view, and every other
     * id closes the remote view.
     */
    void onVideoClosed(Intent data) {
        LOG.d(TAG, "onVideoClosed()");
        if (mIsDestoryed) {
            return;
        }
        String identifier = data.getStringExtra("identifier");
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        if (isSelfId(identifier)) {
            // 关闭自己的画面
            showLocalVideo(false, identifier);
        } else {
            // 关闭对方的画面
            showRemoteVideo(false, identifier);
        }
    }

    /**
     * The mic is turned on for every successful camera enable. The local view shows the current
     * camera state only while not paused, and the stored callback is told of success regardless of
     * pause.
     */
    void onCameraEnabled(){
        LOG.d(TAG, "onCameraEnabled()");
        // 每次开启摄像头成功了，也开启麦克风
        enableMic(true);
        // 暂停时不显示本地画面
        if(!mIsPaused){
            setSelfId(getSelfIdentifier());
            // 显示自己端摄像头画面
            showLocalVideo(isCameraEnabled(), getSelfIdentifier());
        }
        if(mEnableCameraCallback != null){
            mEnableCameraCallback.onSuccessed();
        }
    }

    /**
     * Refreshes the local view with the new front or back orientation, then reports success to the
     * stored switch callback.
     */
    void onCameraSwitched() {
        LOG.d(TAG, "onCameraSwitched()");
        // 刷新图像为前置 or 后置
        if(mAVUIControl != null){
            mAVUIControl.onCameraSwitched(getSelfIdentifier(), isFrontCamera());
        }

        if(mSwitchCameraCallback != null){
            mSwitchCameraCallback.onSuccessed();
        }
    }

    void onOutputModeChanged(int outputMode) {
        LOG.d(TAG, "onOutputModeChanged outputMode " + outputMode);
    }

    /**
     * Events whose updateList lacks the remote identifier are dropped. eventId 1 starts the
     * heartbeat and 2 stops it. Other ids, and 0 when the extra is missing, are only forwarded. A
     * repeated 1 replaces the pending runnable, and removeCallbacks on 2 removes it.
     */
    void onMemberChanged(Intent data){
        LOG.d(TAG, "onMemberChanged()");
        if(mAVUIControl != null){
            // When the UI control is null the whole event is ignored, including the heartbeat
            // changes.
            int eventId = data.getIntExtra("eventid", 0);
            String[] identifierList = data.getStringArrayExtra("updateList");
            if(identifierList == null || (!Arrays.asList(identifierList).contains(getRemoteIdentifier()))){
                return;
            }
            if(eventId == 1){
                // 对方进入房间之后，发送心跳
                isTalking = true;
                heartBreakStart();
            }else if(eventId == 2){
                // 对方退出房间之后，停止心跳
                isTalking = false;
                heartBreakStop();
            }
            // The heartbeat state is updated before the UI and the caller hear of the change.
            mAVUIControl.onMemberChange(eventId, identifierList);
            if(mEnterRoomCallback != null){
                mEnterRoomCallback.onRemoteMemberUpdate(eventId);
            }
        }
    }
    
    /**
     * Removing before posting keeps at most one pending heartbeat, and the first send comes one
     * interval later rather than at once.
     */
    private void heartBreakStart(){
        LOG.d(TAG, "heartBreakStart");
        mHandler.removeCallbacks(heartBreakRunnable);
        mHandler.postDelayed(heartBreakRunnable, HEART_BREAK_TIME_INTERVAL);
    }
    
    private void heartBreakStop(){
        LOG.d(TAG, "heartBreakStop");
        mHandler.removeCallbacks(heartBreakRunnable);
    }
    
    private void onRemoteMemberExitRoom() {
        LOG.d(TAG, "onRemoteMemberExitRoom()");
    }

    /**
     * Only a 0 result clears talking, stops the heartbeat and records event "6". Any result then
     * disables the camera with a callback that stops the context on both success and failure, so
     * teardown continues even if disabling fails.
     */
    void onExitRoomCompleted(int result) {
        LOG.d(TAG, "onExitRoomCompleted result " + result);
        if(result == 0){
            isTalking = false;
            heartBreakStop();
            saveAvideoCall(mRoomInfo.getAvideoId(), mRoomInfo.getSelfId(), "6");
        }
        enableCamera(false, new EnableCameraCallback() {
            
            @Override
            public void onSuccessed() {
                stopContext();
            }
            
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                stopContext();
            }
        });
    }

    /**
     * The result is ignored, and logout always follows with a null callback.
     */
    void onStopContextCompleted(final int result) {
        LOG.d(TAG, "onStopContextCompleted result " + result);
        // AVContext停止之后登出
        logout(null);
    }

    /**
     * The exit callback is told of success whatever the logout result, and it must run before
     * destroy nulls it.
     */
    void onLogoutCompleted(int result) {
        LOG.d(TAG, "onLogoutCompleted result " + result);
        if(mExitRoomCallback != null){
            mExitRoomCallback.onSuccessed();
        }
        destroy();
    }
    
    /**
     * The mIsDestoryed check makes repeat calls return at once. The TRAE service is stopped only
     * if a context still exists, and the receiver is unregistered only if registered. All
     * callbacks and session info are cleared, but the controls and mContext are kept, and with
     * mIsInited false the next init rebuilds the controls.
     */
    private void destroy() {
        LOG.d(TAG, "destroy");
        if(mIsDestoryed){
            return;
        }
        if (hasAVContext()) {
            mAVAudioControl.stopTRAEService();
        }
        mAVRoomControl.clearMember();
        // Unregister network status broadcast receiver
        if(mConnectionReceiver != null && mIsReceiverRegistered){
            mContext.unregisterReceiver(mConnectionReceiver);
            mIsReceiverRegistered = false;
        }

        mIsInited = false;
        mIsDestoryed = true;
        mIsPaused = false;
        mLoginCallback = null;
        mLogoutCallback = null;

        mEnterRoomCallback = null;
        mExitRoomCallback = null;
        mShowRemoteVideoCallback = null;
        mSwitchCameraCallback = null;
        mEnableCameraCallback = null;
        mAuthInfo = null;
        mRoomInfo = null;
    }
    
    @Override
    public void saveAvideoCall(String avideoId, String selfId, String event){
        APIHelper.getInstance().saveAvideoCall(avideoId, selfId, event);
    }
    
    @Override
    public void enableLog(boolean enable){
        LOG.enableLog(enable);
    }

    /**
     * Uses code 1 with an empty message; with no enter-room callback stored, nothing is reported.
     */
    private void onEnterRoomFailed(){
        onEnterRoomFailed(1, "");
    }

    private void onEnterRoomFailed(final int errorCode, final String errorMsg){
        if(mEnterRoomCallback != null){
            mEnterRoomCallback.onFailed(errorCode, errorMsg);
        }
    }
    
    protected RoomInfo getRoomInfo(){
        return mRoomInfo;
    }
    
    /**
     * True when the id is the self or the remote id; empty ids are always false.
     */
    protected boolean isAllowedId(String identifier){
        return isSelfId(identifier) || isRemoteId(identifier);
    }

    // 网络状态广播接收者
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // On each connectivity broadcast, logs whether mobile and wifi are connected and
            // forwards QavUtil's network type, which setNetType drops while no AV context exists.
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo gprs = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                LOG.d(TAG, "netinfo mobile = " + (gprs != null && gprs.isConnected()) + ", wifi = "
                        + (wifi != null && wifi.isConnected()));
                int netType = QavUtil.getNetWorkType(ctx);
                LOG.d(TAG, "mConnectionReceiver getNetWorkType = " + netType);
                setNetType(netType);
            }
        }
    };

    AVContextControl getAVContextControl() {
        return mAVContextControl;
    }
    
    // ==================== 版本相关==========================
    @Override
    public int getVersionCode(){
        return 5;
    }
    
    @Override
    public String getVersionName(){
        return "1.1.0";
    }
    
    @Override
    public String getThirdSDKVersion(){
        return "1.9.8.2 " + AVContext.getVersion();
    }
    // ==================== 版本相关 End ==========================
    
    @Override
    public void setServerHost(String serverHost){
        // Null or empty hosts are ignored; the value goes into a static field, so it is shared
        // across the whole process rather than held per instance.
        if(!TextUtils.isEmpty(serverHost)){
            Protocol.SERVER_HOST = serverHost;
        }
    }
    
    @Override
    public String getQualityParas(){
        // Returns "" when there is no room or when the room reports a null or empty parameter
        // string.
        String result = "";
        AVRoomMulti room = getRoom();
        if(room != null){
            result = room.getQualityParam();
        }

        return TextUtils.isEmpty(result) ? "" : result;
    }

}

/*
 * Runs a single audio/video call screen on the HJAVSDK session. Once camera, microphone and
 * phone-state permissions are granted, it either creates a room and rings until the other side
 * joins (when the intent's from extra is 2009) or enters the room passed in the intent. Room
 * callbacks and a local hangup broadcast set shared flags (notifyMode, enterSucc, isConnected,
 * isCancel, isRemoteHangup, isExiting, hasExited), and these decide whether a hangup tap cancels,
 * exits at once or is deferred. exitRoom ends the call and finishes the activity on either
 * outcome. Remote member updates and lifecycle callbacks switch the local camera between video and
 * voice. Side requests report hangup and room access to the server and open the EMR or
 * photo-upload screens, while a handler hides the controls after five idle seconds and shows a
 * server-supplied timeout reminder.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.callback.EnableCameraCallback;
import com.rendaro.avsdk.callback.EnterRoomCallback;
import com.rendaro.avsdk.callback.ExitRoomCallback;
import com.rendaro.avsdk.callback.SwitchCameraCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.thirdpartsdk.qav.QavAuthInfo;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.cast.CastManager;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.VideoUploadPhotoActivity;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.VideoEmr;
import com.rendaro.nethospital.helper.AvSdkHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.receiver.VideoHangupReceiver;
import com.rendaro.nethospital.util.ToastUtil;
import com.tencent.av.opengl.ui.GLRootView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频通话界面
 */
public class VideoSessionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, VideoHangupReceiver.HangupListener{

    /**
     * Cleared just before the EMR screen or the photo-upload screen is opened from the controls.
     */
    public boolean isJumper = true;
    /**
     * Mirrors the camera state after the last successful enableCamera call; it is written only in
     * setCameraState's success callback.
     */
    public boolean isCamera = true;

    /**
     * Suppresses the switched-to-video toast when the remote side turns video on. It starts true,
     * so the first remote video update turns the camera on without a toast; a local voice-to-video
     * tap sets it again.
     */
    private boolean remoteVoiceSwitch = true;
    /**
     * Tracks whether the remote side last turned video on (update 3) or off (update 4); onResume
     * turns the local camera back on while this is true.
     */
    private boolean remoteVideoSwitch = false;
    /**
     * Set when the local user switches video to voice, so the next remote update 4 shows no
     * duplicate toast; that branch clears it.
     */
    private boolean isVideoSwitch = false;

    /**
     * True from initSession until room creation or entry reports back. While set, exitRoom and
     * sendHangupRequest return at once and a hangup tap only marks the call as cancelled.
     */
    private boolean notifyMode = false;

    /** 被叫是否处于通话中状态 */
    private boolean isConnected = false;
    /**
     * Set by a remote leave update or a matching hangup broadcast; it suppresses exitRoom's own
     * ended/cancelled toast because a remote message was already shown.
     */
    private boolean isRemoteHangup = false;
    /**
     * Becomes true once enterRoom succeeds and is never reset; it gates touch handling, hangup
     * button visibility and whether a hangup tap leaves the room directly.
     */
    private boolean enterSucc = false;
    /**
     * isExiting marks an exit in progress, and hasExited marks one that has completed.
     */
    private boolean isExiting = false;
    private boolean hasExited = false;
    /**
     * Set when hangup is tapped before entry; it silences failure toasts, makes a later successful
     * entry exit at once and selects the cancelled message.
     */
    private boolean isCancel = false;
    /**
     * Set at the very start of onDestroy so the showProgressDialog call reached through exitRoom
     * during teardown opens nothing.
     */
    private boolean isDest = false;

    /**
     * Intent extras read in initSession; roomInfo's avideoId identifies the room in every server
     * request and in the hangup broadcast check.
     */
    private RoomInfo roomInfo;
    private String bizId;
    private String bizType;
    private String regnoId;
    private String doctorName;
    /**
     * Holds at most one dialog; dismissProgressDialog clears it so a later showProgressDialog can
     * create another.
     */
    private AlertDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private CastManager cm;
    /**
     * Cached value of the intent's from extra, filled lazily by isCreateParser; 0 means not yet
     * read or absent.
     */
    private int from = 0;

    //控件
    public TextView connectingLabel;
    public ImageView mHangupButton;
    public ImageView mSwitchCameraButton;
    public Chronometer mCallTimer;

    private LinearLayout mHangupLayout;
    private LinearLayout mHangupLandLayout;
    private LinearLayout llVideoFunction;
    private LinearLayout llSiwtchVoice;
    private LinearLayout llSwitchCamera;
    private LinearLayout llUpImage;
    private LinearLayout llWatchRecord;
    private Button mirroring;
    private ImageView iv_video_hangup_land;
    private VideoHangupReceiver videoHangupReceiver;

    private TextView tvName;
    private TextView tv_video_conversion;
    private TextView tv_yuyin;
    private ImageView iv_yuyin;

    /**
     * Obtained in initSession, so it stays null when permissions are denied; that is why each
     * lifecycle method checks isPermitted before using it.
     */
    private HJAVSDK session;

    /** 消息 */
    private static final int MSG_VIDEO_CONNECT_TIMEOUT = 0;

    /**
     * Hides the call controls; touches, entry and the first connection each schedule it
     * DELAY_HIDDEN_CONTROLS later.
     */
    private static final int MSG_HIDDEN_CONTROLS = 1;

    /**
     * 5 * 1000 = 5000 ms without a touch before the controls hide.
     */
    private static final long DELAY_HIDDEN_CONTROLS = 5 * 1000;

    /**
     * Holds the activity only through a WeakReference, so a delayed message still queued does not
     * keep a finished activity reachable; once the activity is collected the message is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<VideoSessionActivity> mActivityReference;

        public ActivityHandler(VideoSessionActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSessionActivity activity = mActivityReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_VIDEO_CONNECT_TIMEOUT:
                    // The reminder text travels in the message Bundle; a null or empty text leaves
                    // the connecting label unchanged.
                    String text = msg.getData().getString("videoTimeoutRemind");
                    if (!TextUtils.isEmpty(text)) {
                        activity.showConnectingText(text);
                    }
                    break;
                case MSG_HIDDEN_CONTROLS:
                    activity.setControlsVisible(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created during field initialisation with the constructing thread's Looper, the main thread
     * for an activity, so handleMessage touches views on the UI thread.
     */
    private final ActivityHandler uiHandler = new ActivityHandler(this);

    /**
     * isStopped is true between onStop and onResume and blocks turning the camera on or toggling
     * it; cameraWasOn keeps the camera state sampled at onStop; isPermitted becomes true only when
     * the permission callback reports success.
     */
    private boolean isStopped = false;
    private boolean cameraWasOn = false;
    private boolean isPermitted;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_video_session);
        super.onCreate(savedInstanceState);

        // The callback receives one Boolean for the whole set of three permissions.
        final String[] requestPermissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
        };

        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 权限申请
        PermissionRequest2 permissionRequest = new PermissionRequest2(VideoSessionActivity.this, requestPermissions, R.string.permission_tips_videos, new Callback2<Boolean>() {
            @Override
            public void callback(Boolean arg) {
                // On denial the activity finishes without initSession, leaving session null and
                // isPermitted false, so every lifecycle guard skips the session calls.
                boolean result = arg.booleanValue();
                if (result) {
                    isPermitted = true;
                    initSession();
                } else {
                    VideoSessionActivity.this.finish();
                }
            }
        });
        permissionRequest.request();

    }

    /**
     * Wires casting and the hangup receiver, binds the SDK to the GL view and sets notifyMode
     * before reading the intent. A missing roomInfo finishes at once; a from value of 2009 rings
     * and creates a room, and any other value enters the given room.
     */
    private void initSession() {

        // 初始化投屏
        cm = new CastManager(VideoSessionActivity.this);
        cm.setCastListener(createCastListener());

        // 监听挂断
        videoHangupReceiver = new VideoHangupReceiver(this);
        // Registered before the room exists, so a hangup broadcast for this room is handled even
        // while ringing.
        registerHangupReceiver();

        //初始化AVSDK
        GLRootView glRootView = (GLRootView) this.findViewById(R.id.glrootview_video);
        session = AvSdkHelper.getSdk();
        session.onCreate(glRootView);
        // 正在创建房间
        notifyMode = true;

        bizType = getIntent().getStringExtra("bizType");
        bizId = getIntent().getStringExtra("bizId");
        regnoId = getIntent().getStringExtra("regnoId");
        roomInfo = getIntent().getParcelableExtra("roomInfo");
        if(roomInfo == null){
            finish();
            return;
        }

        doctorName = getIntent().getStringExtra("doctorName");
        if (isCreateParser()) {
            connectingLabel.setVisibility(View.VISIBLE);
            connectingLabel.setText("等待对方接听...");
            playRing();
            createRoom();
        } else {
            enterRoom(roomInfo);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        if (isPermitted) {
            // session.onResume runs first, then the camera is restored if it was on at onStop or
            // the remote side is in video mode; isStopped is cleared above, otherwise
            // setCameraState would refuse to turn the camera on.
            session.onResume();
            if (cameraWasOn || remoteVideoSwitch) {
                setCameraState(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPermitted) {
            session.onPause();
            // stopRing releases the player, so a later playRing builds a new one.
            stopRing();//停止响铃
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStopped is set before setCameraState(false); turning the camera off is still allowed
        // while stopped, only turning it on is refused.
        isStopped = true;
        if (isPermitted) {
            session.onStop();
            // Sampled before the camera is turned off, otherwise it would always read false.
            cameraWasOn = session.isCameraEnabled();
            setCameraState(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before exitRoom so no hangup broadcast arrives during
        // teardown; exitRoom still returns early if notifyMode is set or an exit already ran.
        isDest = true;
        super.onDestroy();
        dismissProgressDialog();
        if (isPermitted) {
            session.onDestroy();
            unregisterHangupReceiver();
            exitRoom();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the cast manager created in initSession.
        cm.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
        llVideoFunction = (LinearLayout) findViewById(R.id.ll_video_function);
        llSiwtchVoice = (LinearLayout) findViewById(R.id.ll_yuyin);
        llSwitchCamera = (LinearLayout) findViewById(R.id.ll_video_conversion);
        llUpImage = (LinearLayout) findViewById(R.id.ll_shangtupian);
        llWatchRecord = (LinearLayout) findViewById(R.id.ll_chabl);
        mHangupLayout = (LinearLayout) findViewById(R.id.ll_hangup);
        mHangupLandLayout = (LinearLayout) findViewById(R.id.ll_hangup_land);
        mirroring = (Button) findViewById(R.id.btn_videosession_mirror);
        getWindow().getDecorView().setOnTouchListener(this);
        llSiwtchVoice.setOnTouchListener(this);
        llSwitchCamera.setOnTouchListener(this);
        llUpImage.setOnTouchListener(this);
        llWatchRecord.setOnTouchListener(this);
        mHangupLayout.setOnTouchListener(this);
        mHangupLandLayout.setOnTouchListener(this);
        mirroring.setOnClickListener(this);

        tv_video_conversion = (TextView) findViewById(R.id.tv_video_conversion);
        mSwitchCameraButton = (ImageView) findViewById(R.id.iv_video_conversion);
        tv_yuyin = (TextView) findViewById(R.id.tv_yuyin);
        iv_yuyin = (ImageView) findViewById(R.id.iv_yuyin);

        connectingLabel = (TextView) findViewById(R.id.tv_video_connecting);
        mHangupButton = (ImageView) findViewById(R.id.iv_video_hangup);
        iv_video_hangup_land = (ImageView) findViewById(R.id.iv_video_hangup_land);
        mCallTimer = (Chronometer) findViewById(R.id.ch_video_time);
        tvName = (TextView) findViewById(R.id.tv_video_name);
        mHangupButton.setOnClickListener(this);
        iv_video_hangup_land.setOnClickListener(this);

        mSwitchCameraButton.setOnClickListener(this);
        llWatchRecord.setOnClickListener(this);
        llUpImage.setOnClickListener(this);
        llSiwtchVoice.setOnClickListener(this);
        mHangupButton.setOnTouchListener(this);
        iv_video_hangup_land.setOnTouchListener(this);
        mSwitchCameraButton.setOnTouchListener(this);

        setControlsVisible(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_hangup:
            case R.id.iv_video_hangup_land:
                // Before entry the tap only records the cancel and shows a dialog; the exit
                // follows when createRoom or enterRoom reports back. After entry the hangup is
                // reported to the server, then the room is left.
                if (notifyMode || !enterSucc) {
                    isCancel = true;
                    showProgressDialog("正在取消...");
                } else {
                    // 需通知服务器
                    sendHangupRequest();
                    exitRoom();
                }
                break;
            case R.id.iv_video_conversion:
                switchCamera();
                break;
            case R.id.ll_yuyin:
                // Toggles between video and voice. Turning the camera off sets isVideoSwitch and
                // turning it on sets remoteVoiceSwitch, so the matching remote update shows no
                // second toast.
                if (session.isCameraEnabled()) {
                    isVideoSwitch = true;
                    Toast.makeText(getApplicationContext(), "已切换为语音聊天", Toast.LENGTH_SHORT).show();
                } else {
                    remoteVoiceSwitch = true;
                    Toast.makeText(getApplicationContext(), "已切换为视频聊天", Toast.LENGTH_SHORT).show();
                }
                setCameraState(!session.isCameraEnabled());
                break;
            case R.id.ll_chabl:
                isJumper = false;
                openEmr();
                break;
            case R.id.ll_shangtupian:
                isJumper = false;
                Intent intent = new Intent(VideoSessionActivity.this, VideoUploadPhotoActivity.class);
                // Rapid consults pass bizType and bizId; other calls pass regnoId under the bizId
                // key. The from extra is always 1001.
                if (isRapidConsult()) {
                    intent.putExtra("bizType", bizType);
                    intent.putExtra("bizId", bizId);
                } else {
                    intent.putExtra("bizId", regnoId);
                }
                intent.putExtra("from", 1001);
                startActivity(intent);
                break;
            case R.id.btn_videosession_mirror:
                // 投屏
                cm.toggle();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the rotation follows the active camera: front gives 180, back gives 0.
        // Portrait always uses 0. switchCamera applies the same rule after a toggle.
        setControlsVisible(true);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int rotation = this.session.isFrontCamera() ? 180 : 0;
            AvSdkHelper.getSdk().setRotation(rotation);
        } else {
            AvSdkHelper.getSdk().setRotation(0);
        }
    }

    /**
     * Creates the room from the intent's roomInfo and enters it on success. On failure it clears
     * notifyMode and finishes without leaving any room; the toast is skipped if the user
     * cancelled.
     */
    private void createRoom() {
        session.createRoom(roomInfo, new CreateRoomCallback() {
            @Override
            public void onSuccessed(RoomInfo roomInfo) {
                // Only the avideoId from the callback is kept; every other field of the stored
                // roomInfo stays as passed in the intent.
                VideoSessionActivity.this.roomInfo.setAvideoId(roomInfo.getAvideoId());
                enterRoom(VideoSessionActivity.this.roomInfo);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (!isCancel) {
                    ToastUtil.showToast("视频联通失败");
                }
                notifyMode = false;
                finish();
            }
        });
    }

    private void enterRoom(RoomInfo roomInfo) {
        QavAuthInfo avAuthInfo = AvSdkHelper.getAuthInfo();
        // Remote member changes arrive through onRemoteMemberUpdate, and the outcome of entry
        // through onSuccessed or onFailed.
        session.enterRoom(avAuthInfo, roomInfo, new EnterRoomCallback() {

            @Override
            public void onRemoteMemberUpdate(int updateType) {
                // Every update, including a leave, calls showConnected first; only its first call
                // does any work.
                showConnected();
                switch (updateType) {
                    case 3:
                        // 对方开启视频
                        remoteVideoSwitch = true;
                        // While stopped the remote state is recorded but the camera is left alone;
                        // onResume turns it on later because remoteVideoSwitch is true.
                        if (!isStopped) {
                            if (!session.isCameraEnabled()) {
                                if (!remoteVoiceSwitch) {
                                    Toast.makeText(getApplicationContext(), "已切换为视频聊天", Toast.LENGTH_SHORT).show();
                                }
                                setCameraState(true);
                                remoteVoiceSwitch = false;
                            }
                        }
                        break;
                    case 4:
                        // 对方切换为语音
                        remoteVideoSwitch = false;
                        if (!isStopped) {
                            if (session.isCameraEnabled()) {
                                if (!isVideoSwitch) {
                                    Toast.makeText(getApplicationContext(), "已切换为语音聊天", Toast.LENGTH_SHORT).show();
                                }
                                setCameraState(false);
                                isVideoSwitch = false;
                            }
                        }
                        break;
                    case 2:
                        // 对方退出房间
                        isRemoteHangup = true;
                        String text = isConnected ? "对方已挂断，通话结束" : "对方拒绝了你的视频邀请";
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                        // The timer stops before exitRoom, which shows its dialog and finishes on
                        // either outcome.
                        mCallTimer.stop();
                        exitRoom();
                        break;
                }
            }

            @Override
            public void onSuccessed() {
                // notifyMode is cleared first so the exitRoom calls below are no longer blocked.
                notifyMode = false;
                enterSucc = true;
                //设置UI界面
                setControlsVisible(true);
                // The controls show for DELAY_HIDDEN_CONTROLS (5 s) and then hide unless touched.
                Message msg1 = Message.obtain(uiHandler, MSG_HIDDEN_CONTROLS);
                uiHandler.sendMessageDelayed(msg1, DELAY_HIDDEN_CONTROLS);
                if (isCancel) {
                    exitRoom();
                } else {
                    // The room creator asks the server for room info and schedules the timeout
                    // reminder; a joiner reports room access instead.
                    if (isCreateParser()) {
                        fetchRoomInfo();
                    } else {
                        // 访问房间
                        requestAccessRoom();
                    }
                }
                // A remote hangup can arrive by broadcast while notifyMode still blocks exitRoom.
                // It is replayed here. A second exitRoom call in the same pass is absorbed by the
                // isExiting guard.
                if (isRemoteHangup) {
                    exitRoom();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Entry failure finishes directly without exitRoom; the toast is skipped when the
                // user had already cancelled.
                notifyMode = false;
                if (!isCancel) {
                    ToastUtil.showToast("视频联通失败");
                }
                finish();
            }
        });
    }

    /**
     * Loads the help words and, if they carry a non-zero timeout in seconds, posts the reminder
     * that long after: a timeout of 30 posts it after 30 * 1000 = 30000 ms. A null result or a
     * timeout of 0 schedules nothing.
     */
    private void fetchVideoTimeout() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWordsData) {
                if (helpWordsData != null) {
                    int videoTimeoutTime = helpWordsData.getVideoTimeoutInt();
                    if (videoTimeoutTime != 0) {
                        Message msg = Message.obtain(uiHandler, MSG_VIDEO_CONNECT_TIMEOUT);
                        Bundle data = new Bundle();
                        data.putString("videoTimeoutRemind", helpWordsData.getVideoTimeoutRemind());
                        msg.setData(data);
                        uiHandler.sendMessageDelayed(msg, videoTimeoutTime * 1000);
                    }
                }
            }
        });
    }

    /**
     * 开关本地摄像头
     */
    private void setCameraState(final boolean enableCamera) {
        // Turning the camera on is refused while stopped; turning it off is not. A request
        // matching the current state returns early, so past that check !isCameraEnabled equals
        // enableCamera.
        if (isStopped && enableCamera) {
            return;
        }
        boolean isCameraEnabled = this.session.isCameraEnabled();
        if(isCameraEnabled == enableCamera){
            return;
        }
        this.session.enableCamera(!isCameraEnabled, new EnableCameraCallback() {

            @Override
            public void onSuccessed() {
                // The voice/video button, camera-switch icon and label colour change only on
                // success, and the camera-switch button is disabled while the camera is off. A
                // failure changes nothing.
                isCamera = enableCamera;
                if (isCamera) {
                    iv_yuyin.setImageResource(R.drawable.ico_qiehuanyy);
                    tv_yuyin.setText("切换语音");
                    mSwitchCameraButton.setImageResource(R.drawable.ico_qiehuanshexiangtou);
                    tv_video_conversion.setTextColor(getResources().getColor(R.color.white));
                    mSwitchCameraButton.setEnabled(true);
                } else {
                    iv_yuyin.setImageResource(R.drawable.pic_shipin);
                    tv_yuyin.setText("切换视频");
                    mSwitchCameraButton.setImageResource(R.drawable.ico_qiehuansxth);
                    tv_video_conversion.setTextColor(getResources().getColor(R.color.status_cancel));
                    mSwitchCameraButton.setEnabled(false);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) { }
        });
    }

    /**
     * Does nothing while stopped; after a successful toggle the rotation is recomputed for the new
     * camera by the same rule as onConfigurationChanged.
     */
    private void switchCamera() {
        if (isStopped){
            return;
        }
        session.toggleCamera(new SwitchCameraCallback() {

            @Override
            public void onSuccessed() {
                if (CommonUtils.isLandscape(VideoSessionActivity.this)) {
                    int rotation = session.isFrontCamera() ? 180 : 0;
                    session.setRotation(rotation);
                } else {
                    session.setRotation(0);
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {

            }
        });
    }

    /**
     * Ends the call at most once. Nothing happens while notifyMode is set (the room is still being
     * created or entered), while an exit is running (isExiting) or after one has finished
     * (hasExited). Both outcomes of exitRoom finish the activity, so a failed exit still closes
     * the screen.
     */
    private void exitRoom() {
        if (notifyMode || isExiting || hasExited) {
            return;
        }
        isExiting = true;
        if (!isCancel) {
            showProgressDialog("正在挂断...");
        }
        session.exitRoom(new ExitRoomCallback() {
            @Override
            public void onSuccessed() {
                dismissProgressDialog();
                isExiting = false;
                if (!isRemoteHangup) {
                    if (!hasExited) {
                        // The ended text needs both a connected call and no local cancel. For
                        // example, hanging up after entry but before the other side joins gives
                        // isConnected false and so the cancelled text.
                        String text = !isCancel && isConnected ? "通话已结束" : "通话已取消";
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                }
                hasExited = true;
                finish();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                dismissProgressDialog();
                isExiting = false;
                if (!isRemoteHangup) {
                    if (!hasExited) {
                        String text = !isCancel && isConnected ? "通话已结束" : "通话已取消";
                        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                }
                // hasExited is set on both paths, so any later exitRoom or sendHangupRequest
                // returns at its guard.
                hasExited = true;
                finish();
            }
        });
    }

    /**
     * Uses the same guard as exitRoom. It must run before exitRoom sets isExiting, or the request
     * would be skipped. The request is fire-and-forget, since no listener is passed.
     */
    private void sendHangupRequest() {
        if (notifyMode || isExiting || hasExited) {
            return;
        }

        // Rapid consults send bizId and roomId to the rapid_consult endpoint; other calls send the
        // room id as serial plus regnoId to the video_interrogation endpoint.
        Map<String, Object> params = new HashMap<>();
        String name = "";
        if (isRapidConsult()) {
            params.put("bizId", bizId);
            params.put("roomId", roomInfo.getAvideoId());
            name = "/api/rapid_consult/videoHangUp";
        } else {
            params.put("serial", roomInfo.getAvideoId());
            params.put("regnoId", regnoId);
            name = "/api/video_interrogation/videoHangUp";
        }
        sendLegacyRequestWithLoading(name, params, (HttpParseListener) null, false);
    }

    private void registerHangupReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_videostatus_hangup");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // with this action are delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.videoHangupReceiver, filter);
    }

    private void unregisterHangupReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.videoHangupReceiver);
    }

    @Override
    public void onHangup(String avideoId) {
        // Broadcasts for other rooms are ignored. The toast depends on whether the call had
        // connected; if notifyMode still blocks exitRoom, onSuccessed replays the exit.
        if (roomInfo.getAvideoId().equals(avideoId)) {
            isRemoteHangup = true;
            if (isConnected) {
                Toast.makeText(getApplicationContext(), "对方已挂断，通话结束", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "对方拒绝了你的视频邀请", Toast.LENGTH_SHORT).show();
            }
            exitRoom();
        }
    }
    private void openEmr() {
        Map<String, Object> params = new HashMap<>();
        String name = "";
        // bizType 19 fetches the EMR by bizId; any other value, including null, fetches it by
        // regnoId.
        if("19".equals(bizType)){//快速问诊
            name = "/api/drug/getRapidEMR";
            params.put("bizId", bizId);//传快速问诊的bizId即可
        }else{
            name = "/api/drug/getEMR";
            params.put("regnoId", regnoId);
        }
        sendLegacyRequestWithLoading(name, params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String strResult) {
                // The loading indicator is dismissed before parsing. A failed result or null data
                // returns without feedback; a record with an empty url shows a toast, otherwise
                // the url opens in a web view.
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(strResult);
                if (response.result) {
                    if (response.data == null) {
                        return;
                    }
                    JsonObject obj = response.data.getAsJsonObject();
                    if (obj == null) {
                        return;
                    }
                    VideoEmr emr = (VideoEmr) baseRequest.parseElement(obj, VideoEmr.class);
                    //如果没有值或者url为空，弹出toast
                    if (emr == null || TextUtils.isEmpty(emr.getUrl())) {
                        Toast.makeText(VideoSessionActivity.this, "本次问诊医生尚未开具病历", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CommonWebviewActivity.start(VideoSessionActivity.this, emr.getUrl(), false);
                }
            }
        }, false);
    }


    /**
     * Creates a looping player for the system default ringtone on first use. If MediaPlayer.create
     * returns null, the call proceeds without ringing, and a player that is already playing is not
     * restarted.
     */
    private void playRing() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(true);
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }

    }

    /**
     * Stops, releases and clears the player, so repeated calls do nothing more and playRing builds
     * a fresh one.
     */
    private void stopRing() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Used only by the room creator after entry. Success schedules the timeout reminder. Any
     * failure leaves the room, and the server's error text is shown only for the
     * videoAlreadyHangUp code.
     */
    private void fetchRoomInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("regnoId", regnoId);
        params.put("roomId", roomInfo.getAvideoId());
        sendLegacyRequestWithLoading("/api/video_interrogation/getVideoRoomInfoForPatient", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String strResult) {
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(strResult);
                if (response.result) {
                    fetchVideoTimeout();
                } else {
                    if (TextUtils.equals(response.code, "videoAlreadyHangUp")) {
                        Toast.makeText(getApplicationContext(), response.error, Toast.LENGTH_SHORT).show();
                    }
                    exitRoom();
                }
            }
        }, false);
    }

    /**
     * Reports the joiner's entry: rapid consults key it by bizId, others by regnoId, and both send
     * roomId. No listener is passed, so the response is not handled here.
     */
    private void requestAccessRoom() {
        Map<String, Object> params = new HashMap<>();
        String name = "";
        if (isRapidConsult()) {
            params.put("bizId", bizId);
            name = "/api/rapid_consult/accessVideoRoom";
        } else {
            params.put("regnoId", regnoId);
            name = "/api/video_interrogation/accessVideoRoom";
        }
        params.put("roomId", roomInfo.getAvideoId());
        sendLegacyRequestWithLoading(name, params, (HttpParseListener) null, false);
    }

    /**
     * The from extra is cached once it is non-zero; a missing extra stays 0 and is read again on
     * each call. Only 2009 returns true.
     */
    private boolean isCreateParser() {
        if (from == 0) {
            from = getIntent().getIntExtra("from", 0);
        }
        return from == 2009;
    }

    private void showProgressDialog(String text) {
        // Skipped during teardown or finishing. While a dialog is held, a new request keeps the
        // old dialog and its text.
        if (isDest || isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, text, true);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Accepts an absent or already hidden dialog, and always clears the field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


    /**
     * Does its work only once, on the first remote member update. It restarts the 5 s hide timer,
     * shows the controls, stops ringing, hides the connecting label, enables the voice toggle and
     * starts the timer from zero via elapsedRealtime.
     */
    private void showConnected() {
        if (!isConnected) {
            isConnected = true;
            uiHandler.removeMessages(MSG_HIDDEN_CONTROLS);
            Message msg = Message.obtain(uiHandler, MSG_HIDDEN_CONTROLS);
            uiHandler.sendMessageDelayed(msg, DELAY_HIDDEN_CONTROLS);
            setControlsVisible(true);

            stopRing();

            connectingLabel.setVisibility(View.GONE);

            iv_yuyin.setEnabled(true);
            iv_yuyin.setImageResource(R.drawable.ico_qiehuanyy);
            tv_yuyin.setTextColor(getResources().getColor(R.color.white));

            tvName.setText(String.format("正在与%s通话", doctorName));
            mCallTimer.setBase(SystemClock.elapsedRealtime());
            mCallTimer.setVisibility(View.VISIBLE);
            mCallTimer.start();
        }
    }

    protected void showConnectingText(String text) {
        if (connectingLabel != null) {
            connectingLabel.setText(text);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before entry, touches change nothing. After entry a press shows the controls and cancels
        // the pending hide, and a release or cancel schedules a new hide 5000 ms later. Returning
        // false leaves the event to the view's own handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (enterSucc) {
                    setControlsVisible(true);
                    uiHandler.removeMessages(MSG_HIDDEN_CONTROLS);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (enterSucc) {
                    Message msg = Message.obtain(uiHandler, MSG_HIDDEN_CONTROLS);
                    uiHandler.sendMessageDelayed(msg, DELAY_HIDDEN_CONTROLS);
                }
                break;
        }
        return false;
    }

    protected void setControlsVisible(boolean visible) {
        updateFunctionLayout(visible);

        // The function row shows only when connected and visible, so before connection it stays
        // invisible even while the hangup and mirror buttons show.
        llVideoFunction.setVisibility(isConnected && visible ? View.VISIBLE : View.INVISIBLE);

        if (visible) {
            View videoLayout = findViewById(R.id.ll_video);
            // Moves ll_video to the front of its parent so it draws over its siblings.
            videoLayout.bringToFront();
            mirroring.setVisibility(View.VISIBLE);
        } else {
            mirroring.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses the landscape or portrait hangup row and hides the other with GONE; the chosen row
     * is visible only after entry and while controls show. The margins are in pixels, as
     * LayoutParams take them, and take effect through setLayoutParams.
     */
    private void updateFunctionLayout(boolean visible) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llVideoFunction.getLayoutParams();
        if (CommonUtils.isLandscape(this)) {
            mHangupLayout.setVisibility(View.GONE);
            mHangupLandLayout.setVisibility(!enterSucc || !visible ? View.INVISIBLE : View.VISIBLE);
            lp.leftMargin = 277;
            lp.rightMargin = 276;
        } else {
            mHangupLayout.setVisibility(!enterSucc || !visible ? View.INVISIBLE : View.VISIBLE);
            mHangupLandLayout.setVisibility(View.GONE);
            lp.leftMargin = 55;
            lp.rightMargin = 60;
        }
        this.llVideoFunction.setLayoutParams(lp);
    }

    /**
     * Same bizType test as openEmr; a null bizType is not treated as rapid.
     */
    private boolean isRapidConsult() {
        return "19".equals(this.bizType);
    }

    /**
     * Of the four callbacks, a and b do nothing. c flips orientation and sets the button's
     * start-cast label, and d flips orientation and sets its stop-cast label. Both post their work
     * with runOnUiThread so the view changes run on the UI thread.
     */
    private com.hpplay.callback.CastListener createCastListener() {
        return new com.hpplay.callback.CastListener() {
            @Override
            public void a() {}

            @Override
            public void b() {}

            @Override
            public void c() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.toggleOrientation(VideoSessionActivity.this);
                        mirroring.setText("投屏");
                    }
                });
            }

            @Override
            public void d() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.toggleOrientation(VideoSessionActivity.this);
                        mirroring.setText("关闭投屏");
                    }
                });
            }
        };
    }

}

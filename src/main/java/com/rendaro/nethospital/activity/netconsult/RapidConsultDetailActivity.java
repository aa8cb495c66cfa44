/*
 * Shows one rapid consultation, keyed by the bizId extra: a list header with the case summary and
 * patient record, a chat list of Reversion messages, doctor and payment bars, and a send bar for
 * text, photo and voice messages. Data comes from three places: getRapidConsultDetail fills
 * consultDetail and drives every panel's visibility, ConsultRecordHelper serves stored messages
 * paged by lastRequestTime, and getReversionList fetches server messages using lastFlag as
 * lastUpdateTime, storing them and then the returned flag. Outgoing messages are saved and shown
 * as sending before the answer request, then marked sent or failed and merged with the server's
 * reply list. Many handlers read consultDetail without a null check, so they expect the first
 * detail load to have succeeded; loadingInProgress gates new detail requests, and a five-minute
 * handler timer reloads the detail only while the page is resumed.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.DoctorOnDutyActivity;
import com.rendaro.nethospital.activity.RefundActivity;
import com.rendaro.nethospital.activity.ToPayActivity;
import com.rendaro.nethospital.activity.UploadWithPhotoBaseActivity;
import com.rendaro.nethospital.activity.UserRatingActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.adapter.ReversionAdapter;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.callback2.ResultCallback;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.database.TableRapidConsultDetailFlag;
import com.rendaro.nethospital.helper.AudioFocusHelper;
import com.rendaro.nethospital.helper.AudioPlayer;
import com.rendaro.nethospital.helper.ConsultRecordHelper;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.DownloadHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.RichTextHelper;
import com.rendaro.nethospital.helper.VoiceRecorder;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.model.RichTextExtInfo;
import com.rendaro.nethospital.model.response.RespRichText;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ServerConfig;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.DateFormatUtil;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.SpeechJsonParser;
import com.rendaro.nethospital.util.SpeechRecognizerHelper;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ConsultDetailPatientInfoView;
import com.rendaro.nethospital.view.ExpandedGridView_H;
import com.rendaro.nethospital.view.VoiceButton;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 互联网问诊详情
 */
public class RapidConsultDetailActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, RecognizerDialogListener {
    /**
     * Tag used only for the log lines written when the periodic refresh timer is started and
     * stopped.
     */
    private static final String logTag = RapidConsultDetailActivity.class.getSimpleName();

    //对话记录
    private PullToRefreshListView refreshListView;
    /**
     * Inner ListView of refreshListView, assigned in onUploadCleared; it carries headerView as its
     * first row, and its transcript mode is switched between always-scroll and disabled by the
     * load, send and playback paths.
     */
    private ListView messageListView;
    /**
     * Holds the displayed Reversion rows; built in onUploadCleared with a listener that routes
     * head, voice, resend, image and long-press events back to this activity.
     */
    private ReversionAdapter messageAdapter;
    /**
     * Inflated in onCreate before super.onCreate; initViews looks up the patient record, payment
     * notices and photo grid inside it, so it has to exist by then. onUploadCleared adds it as the
     * list header.
     */
    private View headerView;

    //问诊摘要
    private ConsultDetailPatientInfoView patientInfoView;
    /**
     * Short summary block shown while the consultation is open.
     */
    private LinearLayout detailsLayout;
    private TextView patientNameText;
    private TextView askTimeText;
    private TextView askContentText;
    private TextView experienceText;
    private LinearLayout continuedLayout;
    private TextView continuedText;
    /**
     * Shows consultDetail imgfile; a tap opens the server image gallery at that photo's URL.
     */
    private ExpandedGridView_H photoGrid;

    //悬浮浮层提示
    private TextView leftHourText;
    private ImageButton popWindowButton;
    /**
     * Visible only while closeMsg is non-empty; on the first successful bind its visibility also
     * decides whether the fade-in plays.
     */
    private ViewGroup floatTipsLayout;

    //医生信息面板，包含医嘱和请假证明入口
    private LinearLayout doctorInfoLayout;
    private ImageView doctorImageView;
    private TextView doctorNameText;
    private TextView sectionNameText;
    /**
     * Small prescription and sick-leave buttons are used when only one of the two is offered;
     * prescriptionLayout's big pair replaces both when both are offered.
     */
    private TextView sickLeaveText;
    private TextView prescriptionText;
    /**
     * Labelled cancel or end depending on closeButtonStatus; either label opens the same
     * end-consultation confirm dialog.
     */
    private TextView closeConsultText;
    /**
     * Besides being a button, its current visibility tells bindDoctorInfo whether the review
     * button was already showing after the previous bind.
     */
    private TextView ratingText;

    //上方提示
    private LinearLayout expertTimeLayout;
    /**
     * Shown with the payLeftTimeAttention text whenever that value is non-empty, hidden otherwise.
     */
    private LinearLayout payLeftTimeLayout;
    private TextView payLeftTimeAttentionText;
    private LinearLayout topNoticeLayout;
    private TextView topNoticeText;
    /**
     * Pay bar shown only while orderInfo needToPay is true; holds the amount and, when buttonInfo
     * allows it, the cancel-order button.
     */
    private View topPayBar;
    private TextView topPayAmountText;
    private Button cancelOrderButton;
    private TextView topPayLeftTimeText;

    //底部按钮功能区
    private LinearLayout sendBar;
    private EditText sendEditText;
    private TextView sendButton;
    private ImageView voiceIcon;
    /**
     * Rich-text notice under the send bar, built from bottomNotices with every underline turned
     * off.
     */
    private TextView bottomNoticeText;

    //更多按钮功能区
    private View inputButtonArea;
    /**
     * Shown while the trimmed text is empty; setSendButtonVisible swaps it with sendButton.
     */
    private View moreButton;
    private View showTextInputButton;
    private View showVoiceInputButton;

    /**
     * Activity来源
     */
    private int fromSource;
    /**
     * Created once, registered for two local broadcast actions in onCreate and unregistered in
     * onDestroy.
     */
    private RefreshReceiver refreshReceiver;
    private ViewGroup prescriptionLayout;
    private Button prescriptionBigButton;
    private Button sickLeaveBigButton;
    /**
     * Last parsed detail; replaced on every successful detail load and never reset, so a failed
     * load leaves the previous value in place. Null until the first success, which the null checks
     * in loadMoreMessages, openPayment and the input switches guard against.
     */
    private RapidConsultDetail consultDetail;

    /**
     * Main-thread handler that runs refreshRunnable for the periodic detail reload.
     */
    private Handler uiHandler = new Handler();

    /**
     * 是否正在加载
     */
    private boolean loadingInProgress;
    
    /**
     * 是否恢复状态。启动定时器仅在恢复状态。
     */
    private boolean resumed;

    /**
     * 页面是否已销毁，用于结束录音状态刷新线程。
     */
    private volatile boolean destroyed;

    /**
     * 判断是否是第一次打开页面,可能要进行特定的操作
     */
    private boolean firstLoad = true;
    /**
     * Paging cursor for stored records: passed to loadRecords, replaced by the requestTime it
     * returns, and moved to a newly sent message's request time. Starts as the string 0.
     */
    private String lastRequestTime = "0";
    /**
     * Server sync cursor passed as lastUpdateTime to getReversionList; the string 0 means not yet
     * known, so loadMoreMessages first reads the stored flag. saveLastFlag updates it once a
     * fetched batch has been saved.
     */
    private String lastFlag = "0";
    /**
     * Built on first use by showCancelOrderDialog and reused on later taps.
     */
    private AlertDialog cancelOrderDialog;
    /**
     * Both animations and their listeners are created lazily by the getters near the end of the
     * class and then reused for every toggle.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation.AnimationListener fadeInListener;
    private Animation.AnimationListener fadeOutListener;

    /**
     * Local store for messages and sync flags; its loads and saves report back through
     * ResultCallback with the results as Intent extras.
     */
    private final ConsultRecordHelper consultRepository = ConsultRecordHelper.getInstance();
    /**
     * Reloads the detail without a dialog and reposts itself, so while resumed the detail
     * refreshes every five minutes; onPause removes any pending post and clears resumed, which
     * ends the chain.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that finds resumed false stops here without rescheduling, so the chain cannot
            // outlive the resumed state.
            if (resumed) {
                loadRapidConsultDetail(false, false);
                startRefreshTimer();
            }
        }
    };

    /**
     * Consultation id from the intent extra, read in onUploadCleared; sent with every request and
     * used as the key for stored messages and flags.
     */
    private String bizId;
    /**
     * Hold-to-record button; initRecorder attaches its recorder and starts the thread that asks it
     * to redraw every 100 ms.
     */
    private VoiceButton voiceInputButton;
    /**
     * Shared player instance; released when a recording starts and whenever the page pauses.
     */
    private final AudioPlayer audioPlayer = AudioPlayer.getInstance();
    /**
     * Created in onUploadCleared; shows the loading and confirm dialogs and has all its dialogs
     * dismissed on pause.
     */
    private DialogHelper dialogHelper;

    /**
     * Sets up layout, header, page state and the refresh receiver, in that order; the first detail
     * request leaves from onUploadCleared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fromSource = getIntent().getIntExtra("from", 0);

        // The layout and headerView are both in place before super.onCreate; initViews reads views
        // from each of them.
        setContentView(R.layout.activity_rapid_consult_detail);
        headerView = getLayoutInflater().inflate(R.layout.my_headview, null);
        super.onCreate(savedInstanceState);
        // Builds the adapter, the pull-to-refresh listener and the list header, then starts the
        // first detail load with a loading dialog and message loading.
        onUploadCleared();
        registerRefreshReceiver();
    }


    /**
     * Looks up every view in the page layout and in headerView, routes clicks to this activity's
     * onClick, sets the starting visibility of the send bar and top notice, and finally wires the
     * voice recorder.
     */
    @Override
    protected void initViews() {
        doctorInfoLayout = (LinearLayout) findViewById(R.id.ll_netcousult_doctorInfo);
        doctorImageView = (ImageView) findViewById(R.id.iv_headerview_doctorimage);
        doctorNameText = (TextView) findViewById(R.id.tv_headerview_doctor_info1);
        sectionNameText = (TextView) findViewById(R.id.tv_headerview_doctor_info2);

        sickLeaveText = ViewUtils.findView(this, R.id.tv_netcousult_doctorInfo_sick_leave);
        prescriptionText = ViewUtils.findView(this, R.id.tv_netcousult_doctorInfo_prescription);
        closeConsultText = ViewUtils.findView(this, R.id.tv_netcousult_doctorInfo_close);
        ratingText = ViewUtils.findView(this, R.id.tv_netcousult_doctorInfo_rating);

        //医嘱和请假证明同时显示时的大按钮区
        prescriptionLayout = ViewUtils.findView(this, R.id.layout_imagetext_detail_presc_sice_leave_big);
        prescriptionBigButton = ViewUtils.findView(this, R.id.btn_rapid_consult_prescription_big);
        sickLeaveBigButton = ViewUtils.findView(this, R.id.btn_rapid_consult_sick_leave_big);

        // Small and big prescription and sick-leave buttons share onClick cases, so both sizes
        // behave the same.
        prescriptionText.setOnClickListener(this);
        sickLeaveText.setOnClickListener(this);
        closeConsultText.setOnClickListener(this);
        ratingText.setOnClickListener(this);
        prescriptionBigButton.setOnClickListener(this);
        sickLeaveBigButton.setOnClickListener(this);

        patientInfoView = (ConsultDetailPatientInfoView) headerView.findViewById(R.id.cdp_netcousult_patient_info);
        payLeftTimeAttentionText = (TextView) headerView.findViewById(R.id.tv_imgtext_PayLeftTimeAttention);
        payLeftTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_doctor_PayLeftTimeAttention);
        expertTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_doctor_expert_time);

        // Tapping the header photo area opens the gallery at the first image of the consultation.
        headerView.findViewById(R.id.ll_consult_detail_pic).setOnClickListener(this);
        photoGrid = (ExpandedGridView_H) headerView.findViewById(R.id.egv_netcousult_details_photos);
        sendEditText = (EditText) findViewById(R.id.et_netcousult_sendtext);
        // Enter in the text box sends through onEditorAction.
        sendEditText.setOnEditorActionListener(this);

        //消息列表区
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_netcousult_details_lsit);

        //给列表添加底部View
        View footView = new View(this);
        // A blank 15 dp footer row keeps the last message that far above the list's bottom edge.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(this, 15));
        footView.setLayoutParams(layoutParams);
        ((ListView) refreshListView.getRefreshableView()).addFooterView(footView);

        topNoticeLayout = (LinearLayout) findViewById(R.id.layout_imagetext_detail_feedback);
        topNoticeText = (TextView) findViewById(R.id.tv_imagetext_detail_feedback);
        topPayBar = findViewById(R.id.ll_netcousult_topay_bar);
        topPayAmountText = (TextView) findViewById(R.id.tv_topay_bar_total_money);
        cancelOrderButton = (Button) findViewById(R.id.btn_indent_cancle);
        topPayLeftTimeText = (TextView) headerView.findViewById(R.id.tv_imgtext_topay_left_time);

        //发送消息区
        sendBar = (LinearLayout) findViewById(R.id.ll_netcousult_send);
        bottomNoticeText = (TextView) findViewById(R.id.tv_netcousult_foot_textstatus);
        sendButton = (TextView) findViewById(R.id.tv_netcousult_send);
        voiceIcon = (ImageView) findViewById(R.id.tv_netcousult_voice);

        floatTipsLayout = ViewUtils.findView(this, R.id.layout_consult_float_tips);
        popWindowButton = (ImageButton) findViewById(R.id.ib_popWindow);
        leftHourText = ViewUtils.findView(this, R.id.tv_left_hour);

        // Hidden until a detail load tells updateBottomArea whether the user may answer.
        sendBar.setVisibility(View.INVISIBLE);

        voiceIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        popWindowButton.setOnClickListener(this);
        leftHourText.setOnClickListener(this);
        //照片拍照和相册功能
        findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).setOnClickListener(this);
        findViewById(R.id.iv_interrogation_detail_addphoto_select).setOnClickListener(this);
        findViewById(R.id.btn_topay_bar).setOnClickListener(this);

        moreButton = findViewById(R.id.iv_netcousult_more_button);
        showTextInputButton = findViewById(R.id.tv_netcousult_show_input_text);
        showVoiceInputButton = findViewById(R.id.tv_netcousult_show_input_voice);
        inputButtonArea = findViewById(R.id.ll_interrogation_detail_button_area);

        moreButton.setOnClickListener(this);
        showTextInputButton.setOnClickListener(this);
        showVoiceInputButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);

        detailsLayout = (LinearLayout) headerView.findViewById(R.id.ll_netcousult_details);
        patientNameText = (TextView) headerView.findViewById(R.id.tv_netcousult_details_name);
        askTimeText = (TextView) headerView.findViewById(R.id.tv_netcousult_details_time);
        askContentText = (TextView) headerView.findViewById(R.id.tv_netcousult_details_content);
        experienceText = (TextView) headerView.findViewById(R.id.tv_netcousult_details_experience);
        continuedLayout = (LinearLayout) headerView.findViewById(R.id.ll_netcousult_details_continued);
        continuedText = (TextView) headerView.findViewById(R.id.tv_netcousult_details_continued);

        // Photos here are read-only: delete and add do nothing, and a tap fetches the server image
        // list and opens the gallery at that photo.
        photoGrid.setOnGridItemClick(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onDeleteClick(int index) {
            }

            @Override
            public void onAddClick() {
            }

            @Override
            public void onPhotoClick(int index) {
                openImagePreview(index);
            }
        });
        sendEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Shows sendButton as soon as the trimmed text is non-empty; text made only of spaces
            // keeps moreButton visible.
            @Override
            public void afterTextChanged(Editable s) {
                String msg = sendEditText.getText().toString().trim();
                setSendButtonVisible(!TextUtils.isEmpty(msg));
            }
        });

        // Gaining focus closes the photo button panel; losing focus leaves the panel as it is.
        sendEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    inputButtonArea.setVisibility(View.GONE);
                }
            }
        });

        // The top notice stays hidden until updateTopNotices finds a valid notice.
        topNoticeLayout.setVisibility(View.GONE);

        voiceInputButton = (VoiceButton) findViewById(R.id.btn_voiceButton);
        // Must follow the voiceInputButton lookup just above, since initRecorder attaches the
        // recorder to that button.
        initRecorder();
    }

    /**
     * Returns RESULT_OK with the bizId and bizType extras the page was started with, on every
     * close that goes through finish.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("bizId", getIntent().getStringExtra("bizId"));
        result.putExtra("bizType", getIntent().getStringExtra("bizType"));
        setResult(RESULT_OK, result);
        super.finish();
    }

    /**
     * Setting destroyed stops the recorder redraw thread at its next loop check; the receiver
     * registered in onCreate is removed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        unregisterRefreshReceiver();
    }

    /**
     * Gives an empty string while bizId is null, which holds until onUploadCleared reads the
     * extra.
     */
    @Override
    public String getPageId() {
        return AppUtils.nullToEmpty(bizId);
    }

    /**
     * Called from onCreate; creates the dialog helper, sets single photo choice, the title and
     * bizId, builds the adapter with its row callbacks, configures the pull-to-refresh list, adds
     * the header and adapter, and starts the first detail load.
     */
    @Override
    protected void onUploadCleared() {
        super.onUploadCleared();
        dialogHelper = new DialogHelper();
        singleChoice = true;
        setBackButtonVisible(true);

        setTitleText("咨询详情");
        bizId = getIntent().getStringExtra("bizId");
        // Row callbacks: head taps open the doctor page, voice taps download or play, the resend
        // icon retries a failed send, image taps open the gallery and long text presses offer
        // copying.
        ReversionAdapter.OnReversionActionListener listener = new ReversionAdapter.OnReversionActionListener() {
            @Override
            public void onHeadImageClick(Reversion reversion) {
                openDoctorDetail(reversion.getDoctorId());
            }

            @Override
            public void onVoiceClick(Reversion reversion, int position) {
                playReversionAudio(reversion, position);
            }

            @Override
            public void onReSendClick(Reversion reversion) {
                resendReversion(reversion);
            }

            @Override
            public void onRecordImageClick(Reversion reversion) {
                // A message still sending or failed to send holds a local file path as its
                // content, so only sent ones whose content starts with http open the server
                // gallery.
                if (!reversion.isSending() && !reversion.isSendfail()) {
                    String imageUrl = reversion.getRequestContentString();
                    if (imageUrl != null && imageUrl.startsWith("http")) {
                        showInterrogationImages(imageUrl);
                    }
                }
            }

            @Override
            public void onTextMsgLongClick(Reversion reversion) {
                String content = reversion.getRequestContentString();
                copyText(content);
            }
        };
        messageAdapter = new ReversionAdapter(this, listener);
        // Both pull directions are enabled; the listener below decides what each pull reloads.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.a("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.b("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.c("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Does nothing until a detail has loaded; then reloads the detail quietly and pages
            // the next stored records without scrolling to the bottom and without a server query.
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
                if (consultDetail != null) {
                    loadRapidConsultDetail(false, false);
                    loadMessageList(false, false);
                }
            }

            // Reloads the detail quietly and asks the server for messages from lastFlag;
            // loadMoreMessages itself waits for consultDetail before sending anything.
            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                loadRapidConsultDetail(false, false);
                loadMoreMessages();
            }
        });
        messageListView = refreshListView.getRefreshableView();
        // The header is added before setAdapter, which ListView requires on older platform
        // releases.
        messageListView.addHeaderView(headerView);
        registerForContextMenu(messageListView);

        messageListView.setAdapter(messageAdapter);
        // First load: shows a loading dialog and, on success, loads stored records scrolled to the
        // bottom and then server messages.
        loadRapidConsultDetail(true, true);
    }

    /**
     * Fetches the full list of this consultation's image URLs and opens the gallery at the
     * position of imageUrl in that list; List.indexOf gives -1 when the URL is not in it. No
     * gallery opens when the request fails or the data does not parse.
     */
    private void showInterrogationImages(String imageUrl) {
        dialogHelper.showLoading(this);

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("bizId", bizId);
        sendLegacyRequestWithLoading(ServerConfig.buildUrl("/api/rapid_consult/getInterrogationImages"), data, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                // The loading dialog shown at the start is dismissed before parsing, so it closes
                // on failed responses as well.
                dialogHelper.dismissAllDialogs();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpResult = baseRequest.parseResponse(response);
                if (httpResult.result) {
                    GetAllRecordImagesResponseData images = (GetAllRecordImagesResponseData) new BaseRequest().parseElement(httpResult.data, GetAllRecordImagesResponseData.class);
                    if (images != null) {
                        GalleryActivity.start(RapidConsultDetailActivity.this, images.getList(), images.getList().indexOf(imageUrl));
                    }
                }
            }
        }, false);
    }

    /**
     * Parsed form of the images response: a count kept as a string and the list of image URLs.
     */
    private class GetAllRecordImagesResponseData implements NoProguard {
        private String num;
        private ArrayList<String> list;

        public String getNum() {
            return num;
        }

        /**
         * Parses num with Integer.valueOf, logging and returning 0 when it is null or not a
         * number; for example "12" gives 12 and "x" gives 0.
         */
        public int getNumInt() {
            int result = 0;
            try {
                result = Integer.valueOf(num);
            } catch (NumberFormatException ex) {
                LogUtil.logException("GetAllRecordImagesResponseData", ex);
            }
            return result;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public ArrayList<String> getList() {
            return list;
        }

        public void setList(ArrayList<String> list) {
            this.list = list;
        }
    }

    /**
     * Offers a single copy action in a dialog; choosing it puts content on the system clipboard as
     * plain text with an empty label and shows a success toast.
     */
    private void copyText(final String content) {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showDialog(this, null, null, true, true, "复制文字", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", content));
                ToastUtil.showToast("复制成功");
            }
        }, null);
    }

    /**
     * Fetches server messages from lastFlag. If lastFlag is still 0 the stored flag for bizId is
     * read first and used; a failed read clears loadingInProgress so later detail loads are not
     * blocked. Without a detail nothing is fetched.
     */
    private void loadMoreMessages() {
        //直到加载了问诊详情后，才能加载Flag
        if (consultDetail != null) {
            if (!"0".equals(lastFlag)) {
                loadReversionList(lastFlag, true);
            } else {
                consultRepository.loadFlag(bizId, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, Intent data) {
                        if (success) {
                            // The stored flag becomes the in-memory cursor before the request, so
                            // later calls skip this read unless the stored value is itself 0.
                            lastFlag = data.getStringExtra("flag");
                            loadReversionList(lastFlag, true);
                        } else {
                            refreshListView.j();
                            loadingInProgress = false;
                        }
                    }
                });
            }
        } else {
            refreshListView.j();
        }
    }

    /**
     * Posts bizId and lastUpdateTime to getReversionList. On success the returned messages go to
     * the adapter through prependMessages and are saved, and the response's lastUpdateTime becomes
     * lastFlag only after that save succeeds. The loading state is reset before the finishing
     * check, so it resets even while the page closes.
     */
    private void loadReversionList(final String lastUpdateTime, final boolean showLoading) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizId", bizId);
        params.put("lastUpdateTime", lastUpdateTime);
        sendLegacyRequestWithLoading("/api/rapid_consult/getReversionList", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse httpResponse = baseRequest.parseResponse(response);
                        if (showLoading) {
                            dismissLoading();
                        }
                        refreshListView.j();
                        loadingInProgress = false;
                        if (!isFinishing()) {
                            if (httpResponse.result) {
                                ResponseGetReversionList responseData = (ResponseGetReversionList) new BaseRequest().parseElement(httpResponse.data, ResponseGetReversionList.class);
                                if (responseData != null) {
                                    List<Reversion> reversions = responseData.getList();
                                    // An empty batch leaves lastFlag unchanged, so the next call
                                    // asks from the same point.
                                    if (!reversions.isEmpty()) {
                                        prependMessages(reversions);
                                        saveReversions(reversions, true, responseData.getLastUpdateTime());
                                    }
                                }
                            }
                        }
                    }
                }
                , showLoading);
    }

    /**
     * Server message batch plus the cursor for the next request; getList never returns null,
     * turning an absent list into an empty one.
     */
    private class ResponseGetReversionList implements NoProguard {
        private String lastUpdateTime;
        private List<Reversion> list;
        private List<Reversion> oldList;

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        @NonNull
        public List<Reversion> getList() {
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        public void setList(List<Reversion> list) {
            this.list = list;
        }

        public List<Reversion> getOldList() {
            return oldList;
        }

        public void setOldList(List<Reversion> oldList) {
            this.oldList = oldList;
        }
    }

    /**
     * Requests stored records for bizId from the lastRequestTime cursor, passing 20, and moves the
     * cursor to the returned requestTime. Records found are appended; with queryFlag the call then
     * chains to loadMoreMessages for server messages, otherwise, or on failure, it ends the
     * loading state here.
     */
    private void loadMessageList(final boolean scrollToBottom, final boolean queryFlag) {
        consultRepository.loadRecords(bizId, lastRequestTime, 20, new ResultCallback() {
            @Override
            public void onResult(boolean success, Intent data) {
                if (success) {
                    lastRequestTime = data.getStringExtra("requestTime");

                    @SuppressWarnings("unchecked")
                    final List<Reversion> dbReversionList = (List<Reversion>) data.getSerializableExtra("reversionList");
                    LogUtil.logError("数据库加载dbList====" + dbReversionList);
                    if (dbReversionList.size() > 0) {
                        addMessages(dbReversionList);
                        // addMessages has just set transcript mode to disabled; this overrides it
                        // to always-scroll when the caller wants the list pinned to the newest
                        // message.
                        if (scrollToBottom) {
                            messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        } else {
                            messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                    }

                    if (queryFlag) {
                        loadMoreMessages();
                    } else {
                        refreshListView.j();
                        loadingInProgress = false;
                    }
                } else {
                    refreshListView.j();
                    loadingInProgress = false;
                }
            }
        });
    }

    /**
     * Exactly one of moreButton and sendButton is visible after each call: true shows send, false
     * shows more.
     */
    private void setSendButtonVisible(boolean send) {
        if (send) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化录音
     */
    private void initRecorder() {
        // Stops any playing audio when a recording starts and sends the finished file as a voice
        // message only when it exists; each recording goes to a new temporary path with the amr
        // extension.
        VoiceRecorder.RecordCallback callback = new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordStarted() {
                audioPlayer.release();
            }

            @Override
            public void onRecordFinished(File voiceFile) {
                if (voiceFile != null && voiceFile.exists()) {
                    LogUtil.logWarning("录音完成:" + voiceFile.getAbsolutePath() + " " + voiceFile.exists());
                    sendVoiceMessage(voiceFile);
                }
            }

            @Override
            public String getFilePath() {
                return DownloadHelper.createTempPathWithExtension("amr");
            }
        };
        VoiceRecorder voiceRecorder = new VoiceRecorder(callback);
        voiceInputButton.setMediaRecoderHelper(voiceRecorder);

        new Thread() {
            @Override
            public void run() {
                // Refreshes the voice button every 100 ms on the UI thread until the activity is
                // finishing or destroyed. An interrupt only skips one sleep.
                while (!isFinishing() && !destroyed) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The redraw is posted to the UI thread because this loop runs on a background
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            voiceInputButton.updateRecordState();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Measures the recording with MediaPlayer, rounds milliseconds to whole seconds with a floor
     * of 1, and sends it as a type 3 message. For example 2400 ms gives 2, 2500 ms gives 3 and 300
     * ms gives 1. When MediaPlayer.create returns null the recording is not sent.
     */
    private void sendVoiceMessage(File voiceFile) {
        //单位为秒
        int duration = 1;
        //使用MediaPlayer获取的时长，单位是毫秒
        MediaPlayer mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(voiceFile));
        if (mMediaPlayer != null) {
            duration = mMediaPlayer.getDuration();
            // The player exists only to read the duration and is released before the rounding.
            mMediaPlayer.release();
            duration = (int) Math.round(duration / 1000.0);
            if (duration < 1) {
                duration = 1;
            }
            sendMessage("3", null, voiceFile, duration + "");
        }
    }

    @Override
    protected void onPhotoListUpdated() {
    }

    /**
     * Only the first processed photo is sent, as a type 2 message; photo picks here run with
     * single choice set.
     */
    @Override
    protected void onPhotosProcessed(List<String> processedPhotos) {
        if (processedPhotos != null && !processedPhotos.isEmpty()) {
            File file = new File(processedPhotos.get(0));
            sendMessage("2", null, file, null);
        }
    }

    /**
     * Skips the call while loadingInProgress is set or the page is finishing. On success it
     * replaces consultDetail, rebinds every panel, optionally loads stored and then server
     * messages, and clears firstLoad, so the first-load actions inside the binders run on the
     * first successful bind only.
     */
    private void loadRapidConsultDetail(final boolean queryMessageList, final boolean showLoading) {
        if (!loadingInProgress && !isFinishing()) {
            loadingInProgress = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("bizId", bizId);
            sendLegacyRequestWithLoading("/api/rapid_consult/getRapidConsultDetail", params, new HttpParseListener() {
                @Override
                public void onParseHttpResponse(String response) {
                    if (showLoading) {
                        dismissLoading();
                    }
                    // The loading state is cleared before the finishing and result checks, so a
                    // failed or late response still frees the next detail load.
                    refreshListView.j();
                    loadingInProgress = false;
                    if (!isFinishing()) {
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse httpResult = baseRequest.parseResponse(response);
                        if (httpResult.result) {
                            consultDetail = (RapidConsultDetail) baseRequest.parseElement(httpResult.data, RapidConsultDetail.class);
                            if (consultDetail != null) {
                                bindDetailViews();
                                if (queryMessageList) {
                                    loadMessageList(true, true);
                                }
                                firstLoad = false;
                            }
                        }
                    }
                }
            }, showLoading);
        }
    }

    /**
     * Passes the consultation and doctor fields to the rating page under request code 12;
     * onActivityResult reloads the detail and server messages when that page returns RESULT_OK.
     * Needs consultDetail to be loaded.
     */
    private void openRatingPage() {
        Intent intent = new Intent(this, UserRatingActivity.class);
        intent.putExtra("bizType", consultDetail.getBizType());
        intent.putExtra("bizId", consultDetail.getBizId());
        intent.putExtra("doctorId", consultDetail.getDoctorInfo().getDoctorId());
        intent.putExtra("doctorName", consultDetail.getDoctorInfo().getDoctorName());
        intent.putExtra("hospitalName", consultDetail.getDoctorInfo().getHospitalName());
        intent.putExtra("sectionName", consultDetail.getDoctorInfo().getSectionName());
        intent.putExtra("doctorLevel", consultDetail.getDoctorInfo().getDoctorLevelCn());
        intent.putExtra("doctorImage", consultDetail.getDoctorInfo().getDoctorImage());
        startActivityForResult(intent, 12);
    }

    /**
     * Rebinds everything from consultDetail in order: doctor panel, float tip text, case summary,
     * top notices, bottom area, then the adapter's recommendation texts and a redraw. On the first
     * success firstLoad is still true here, because loadRapidConsultDetail clears it only after
     * this returns.
     */
    private void bindDetailViews() {
        bindDoctorInfo(consultDetail);
        updateCloseMessage();

        updateDetailViews();
        updateTopNotices();
        updateBottomArea(consultDetail);
        // updateCloseMessage has just set floatTipsLayout's visibility, so this reads the fresh
        // value; later binds update the text without replaying the fade-in.
        if (firstLoad && floatTipsLayout.getVisibility() == View.VISIBLE) {
            showFloatTips();
        }
        messageAdapter.setRecommendDoctorTip(consultDetail.getRecommendDoctorText());
        messageAdapter.setRecommendDrugTip(consultDetail.getRecommendDrugText());
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the doctor panel and sets the review, close, prescription and sick-leave buttons from
     * buttonInfo flags read through CommonUtils.isTrueValue.
     */
    private void bindDoctorInfo(RapidConsultDetail consultDetail) {
        doctorInfoLayout.setVisibility(View.VISIBLE);

        //图片
        new BaseRequest().loadImage(MyApplication.getInstance(),
                consultDetail.getDoctorInfo().getDoctorImage(), doctorImageView,
                R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

        String doctorName = consultDetail.getDoctorInfo().getDoctorName();
        String sectionName = consultDetail.getDoctorInfo().getSectionName();
        doctorNameText.setText(doctorName);
        sectionNameText.setText(sectionName);

        // The listener reads the activity field at click time, so a tap opens the doctor of the
        // most recently loaded detail.
        doctorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String doctorId = RapidConsultDetailActivity.this.consultDetail.getDoctorInfo().getDoctorId();
                openDoctorDetail(doctorId);
            }
        });

        // When the first bind reports the review button, or a later bind first shows it (the
        // consultation has just ended), the rating page is opened right away as well as shown.
        if (CommonUtils.isTrueValue(consultDetail.getButtonInfo().getShowReviewButton())) {
            if (firstLoad || ratingText.getVisibility() != View.VISIBLE) {
                openRatingPage();
            }
            ratingText.setVisibility(View.VISIBLE);
        } else {
            ratingText.setVisibility(View.GONE);
        }

        if (CommonUtils.isTrueValue(consultDetail.getButtonInfo().getCloseRapidConsultButton())) {
            closeConsultText.setVisibility(View.VISIBLE);
        } else {
            closeConsultText.setVisibility(View.GONE);
        }

        // Case table: both true shows only the big pair; exactly one true shows that small button;
        // neither true hides all three.
        boolean hasPrescription = CommonUtils.isTrueValue(consultDetail.getButtonInfo().getViewPrescriptionButton());
        boolean hasSickLeave = CommonUtils.isTrueValue(consultDetail.getButtonInfo().getSickLeaveButton());
        //只有1个按钮的时候使用小按钮，有两个按钮的时候使用大按钮。
        if (hasSickLeave && hasPrescription) {
            prescriptionLayout.setVisibility(View.VISIBLE);
            prescriptionText.setVisibility(View.GONE);
            sickLeaveText.setVisibility(View.GONE);
        } else {
            prescriptionLayout.setVisibility(View.GONE);
            prescriptionText.setVisibility(hasPrescription ? View.VISIBLE : View.GONE);
            sickLeaveText.setVisibility(hasSickLeave ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null or empty closeMsg hides the float tip layout and clears the text; otherwise the
     * message is shown and the layout made visible.
     */
    private void updateCloseMessage() {
        if (TextUtils.isEmpty(consultDetail.getButtonInfo().getCloseMsg())) {
            leftHourText.setText(null);
            floatTipsLayout.setVisibility(View.GONE);
        } else {
            leftHourText.setText(consultDetail.getButtonInfo().getCloseMsg());
            floatTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 详情部分，病历信息
     */
    private void updateDetailViews() {
        // Joins name, sex, age with its years suffix and the cured label, separated by spaces; the
        // PatientInfo getters turn null into an empty string, so a missing age leaves only the
        // suffix.
        patientNameText.setText(consultDetail.getPatientInfo().getPatientName() + " " + consultDetail.getPatientInfo().getSexCn() + " " + consultDetail.getPatientInfo().getAge() + "岁 " + consultDetail.getIsCuredCn());
        askTimeText.setText(consultDetail.getAskTimeCn());
        askContentText.setText(consultDetail.getAskContent());
        setTextOrPlaceholder(experienceText, consultDetail.getTreatmentExperience());

        if (!TextUtils.isEmpty(consultDetail.getIllnessConditionType())) {
            continuedLayout.setVisibility(View.VISIBLE);
            continuedText.setText(consultDetail.getIllnessConditionType());
        } else {
            continuedLayout.setVisibility(View.GONE);
        }

        //填写的病历信息
        setTextOrPlaceholder(patientInfoView.nameView, consultDetail.getPatientInfo().getPatientName());
        setTextOrPlaceholder(patientInfoView.sexView, consultDetail.getPatientInfo().getSexCn());
        setTextOrPlaceholder(patientInfoView.ageView, consultDetail.getPatientInfo().getAge());
        setTextOrPlaceholder(patientInfoView.describeView, consultDetail.getAskContent());
        setTextOrPlaceholder(patientInfoView.heightView, consultDetail.getPatientInfo().getHeight());
        setTextOrPlaceholder(patientInfoView.weightView, consultDetail.getPatientInfo().getWeight());
        setTextOrPlaceholder(patientInfoView.bloodTypeView, consultDetail.getPatientInfo().getBloodType());
        setTextOrPlaceholder(patientInfoView.timeView, consultDetail.getAskTimeCn());
        setTextOrPlaceholder(patientInfoView.systolicView, consultDetail.getMedicalInformation().getBloodPressure().getHigh());
        setTextOrPlaceholder(patientInfoView.diastolicView, consultDetail.getMedicalInformation().getBloodPressure().getLow());
        setTextOrPlaceholder(patientInfoView.pulseView, consultDetail.getMedicalInformation().getSphygmus());
        setTextOrPlaceholder(patientInfoView.breathView, consultDetail.getMedicalInformation().getRespiratoryRate());
        setTextOrPlaceholder(patientInfoView.experienceView, consultDetail.getTreatmentExperience());

        patientInfoView.setContinuedTime(consultDetail.getIllnessConditionType());

        // closeButtonStatus 1 labels the button as cancel and any other value as end; the click
        // leads to the same dialog and request either way.
        if ("1".equals(consultDetail.getButtonInfo().getCloseButtonStatus())) {
            closeConsultText.setText("取消咨询");
        } else {
            closeConsultText.setText("结束咨询");
        }

        // isClosed 1 shows the full record block under the closed-record title; any other value
        // shows the short summary under the default title.
        if ("1".equals(consultDetail.getButtonInfo().getIsClosed())) {
            setTitleText("青禾互联网医联体咨询记录");
            patientInfoView.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
        } else {
            setTitleText("咨询详情");
            patientInfoView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
        }

        List<String> imgfile = consultDetail.getImgfile();
        // The grid gets the list even when empty, and is then hidden in that case.
        photoGrid.showPhotos(imgfile, this);
        if (imgfile != null && !imgfile.isEmpty()) {
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            photoGrid.setVisibility(View.GONE);
        }

    }

    /**
     * Type 1 marks a text message; sendMessageInternal drops it when the text is empty.
     */
    private void sendTextMessage(@NonNull String message) {
        sendMessage("1", message, null, null);
    }

    /**
     * Null or empty values show the not-filled placeholder text instead.
     */
    private void setTextOrPlaceholder(TextView textview, String value) {
        if (TextUtils.isEmpty(value)) {
            textview.setText("未填写");
        } else {
            textview.setText(value);
        }
    }

    /**
     * New messages go through sendMessageInternal with no existing Reversion; types used here are
     * 1 for text, 2 for image and 3 for voice.
     */
    private void sendMessage(String msgType, String textMessage, File messageFile, String audioDuration) {
        sendMessageInternal(msgType, textMessage, messageFile, audioDuration, null);
    }

    /**
     * 重发失败的消息实际就是重新发送这个消息
     *
     * @param reversion 重发的对象，为null时发送新消息
     */
    private void sendMessageInternal(final String msgType, final String textMessage, final File messageFile, final String audioDuration, final Reversion reversion) {
        // Reads the stored sync flag first and sends it as lastUpdateTime with the answer; nothing
        // is shown or sent when that read fails.
        consultRepository.loadFlag(bizId, new ResultCallback() {
            @Override
            public void onResult(boolean success, Intent data) {
                if (success) {
                    final String lastUpdateTime = data.getStringExtra("flag");
                    // An empty type, empty text for type 1, a missing file for types 2 and 3, or
                    // any other type all return before anything is saved or shown.
                    if (TextUtils.isEmpty(msgType)) {
                        return;
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    final Reversion finalReversion;
                    // A resend reuses the failed Reversion already held by the adapter, so its row
                    // updates in place; a new send builds a fresh object.
                    if (reversion == null) {
                        finalReversion = new Reversion();
                    } else {
                        finalReversion = reversion;
                    }
                    if (msgType.equalsIgnoreCase("1")) {
                        if (TextUtils.isEmpty(textMessage)) {
                            return;
                        }

                        params.put("requestContent", textMessage);
                        finalReversion.setRequestContent(textMessage);
                    } else if (msgType.equalsIgnoreCase("2")) {
                        if (messageFile != null && messageFile.exists()) {
                            params.put("userfile0", messageFile);
                            finalReversion.setRequestContent(messageFile.getPath());

                            List<String> urls = new ArrayList<String>();
                            urls.add(messageFile.getPath());
                            finalReversion.setFilePath(urls);
                        } else {
                            return;
                        }
                    } else if (msgType.equalsIgnoreCase("3")) {
                        if (messageFile != null && messageFile.exists()) {
                            params.put("userfile0", messageFile);
                            finalReversion.setRequestContent(messageFile.getPath());
                            params.put("audioDuration", audioDuration + "");
                            finalReversion.setAudioDuration(audioDuration);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }

                    params.put("bizId", bizId);
                    params.put("lastUpdateTime", lastUpdateTime);
                    params.put("msgType", msgType);

                    // New sends get a fresh UUID and the current time in seconds; resends keep the
                    // original UUID and request time, so the retried message keeps its identity
                    // and its place in time.
                    if (reversion == null) {
                        String uuid = UUID.randomUUID().toString();
                        params.put("uuid", uuid);
                        finalReversion.setUuid(uuid);
                        finalReversion.setRequestTime(AppUtils.getTimestampSeconds());
                        finalReversion.setRequestTimeFormat(DateFormatUtil.formatTimestamp(finalReversion.getRequestTime(), "yyyy-MM-dd HH:mm"));
                    } else {
                        params.put("uuid", reversion.getUuid());
                        finalReversion.setUuid(reversion.getUuid());
                        finalReversion.setRequestTime(reversion.getRequestTime());
                        finalReversion.setRequestTimeFormat(DateFormatUtil.formatTimestamp(finalReversion.getRequestTime(), "yyyy-MM-dd HH:mm"));
                    }
                    finalReversion.setConsultId(bizId);
                    finalReversion.setMsgType(msgType);
                    // Reads consultDetail, so sending needs a loaded detail.
                    finalReversion.setDoctorId(consultDetail.getDoctorInfo().getDoctorId());
                    finalReversion.setType("2");
                    finalReversion.setSending(true);
                    finalReversion.setUserIcon(PreferenceHelper.getPreferences().getString("key_user_head_img", ""));

                    // Saved as sending before the request, so the local store holds the message
                    // even if the page closes before the response.
                    saveReversion(finalReversion);
                    // Only new messages are appended; the list is forced to scroll to the bottom,
                    // lastRequestTime moves to this message and the input is cleared. Resends only
                    // redraw.
                    if (reversion == null) {
                        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        messageAdapter.addReversion(finalReversion);
                        lastRequestTime = finalReversion.getRequestTime();
                        sendEditText.setText("");
                    } else {
                        messageAdapter.notifyDataSetChanged();
                    }

                    sendLegacyRequestWithLoading("/api/rapid_consult/answer", params, new HttpParseListener() {
                        @Override
                        public void onParseHttpResponse(String response) {
                            dismissLoading();
                            BaseRequest baseRequest = new BaseRequest();
                            HttpRequestResponse httpResponse = baseRequest.parseResponse(response);
                            // Result flags are set first, then the same object is saved again
                            // after any merge, so the stored copy ends as sent or failed instead
                            // of sending.
                            finalReversion.setSendfail(!httpResponse.result);
                            finalReversion.setSending(false);
                            if (httpResponse.result) {
                                //提交成功时返回服务器最新消息
                                ResponseAnswer responseAnswer = (ResponseAnswer) new BaseRequest().parseElement(httpResponse.data, ResponseAnswer.class);
                                if (responseAnswer != null) {
                                    List<Reversion> reversionList = responseAnswer.getList();
                                    if (reversionList != null && !reversionList.isEmpty()) {
                                        // Merges the server's returned messages into the adapter;
                                        // saving them also advances lastFlag to the returned
                                        // lastUpdateTime once the save succeeds.
                                        messageAdapter.syncReversions(reversionList);
                                        saveReversions(reversionList, true, responseAnswer.getFlag());
                                    }
                                }
                            }
                            saveReversion(finalReversion);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }, false);
                }
            }
        });
    }

    /**
     * Flags the message as sending again and rebuilds the send from its stored content: text for
     * type 1, otherwise the content is treated as a local file path. A file removed since the
     * first try makes sendMessageInternal return early.
     */
    private void resendReversion(Reversion reversion) {
        reversion.setSending(true);
        reversion.setSendfail(false);
        String msgType = reversion.getMsgType();
        File messageFile = null;
        String textMessage = null;
        if (msgType.equalsIgnoreCase("1")) {
            textMessage = reversion.getRequestContentString();
        } else {
            messageFile = new File(reversion.getRequestContentString());
        }
        sendMessageInternal(msgType, textMessage, messageFile, reversion.getAudioDuration(), reversion);
    }

    /**
     * Appends stored records only after the detail has loaded, then turns transcript scrolling
     * off; callers may switch it back on afterwards.
     */
    private void addMessages(List<Reversion> reversions) {
        if (consultDetail != null) {
            if (reversions != null && reversions.size() > 0) {
                LogUtil.logError("list===========" + reversions);
                messageAdapter.addReversions(reversions);
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
    }

    /**
     * Hands server messages to updateReversions and sets transcript mode to always-scroll so the
     * list follows the newly merged messages.
     */
    private void prependMessages(List<Reversion> reversions) {
        if (consultDetail != null) {
            if (reversions != null && reversions.size() > 0) {
                LogUtil.logError("list===========" + reversions);
                messageAdapter.updateReversions(reversions);
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    /**
     * Sets the send bar, pay bar and bottom notice from buttonInfo and orderInfo. When the server
     * disallows voice, text input is forced and both switch buttons hidden; when voice is allowed
     * the current input mode is left as it is.
     */
    private void updateBottomArea(RapidConsultDetail consultDetail) {
        if (consultDetail.getButtonInfo().canAnswer()) {
            sendBar.setVisibility(View.VISIBLE);
            if (!consultDetail.getButtonInfo().showVoiceButton()) {
                //不显示语音按钮的时候，强制使用文字录入，不显示切换按钮
                showTextInput();
                showTextInputButton.setVisibility(View.GONE);
                showVoiceInputButton.setVisibility(View.GONE);
            }
        } else {
            sendBar.setVisibility(View.GONE);
        }

        if (!consultDetail.getOrderInfo().needToPay()) {
            topPayBar.setVisibility(View.GONE);
        } else {
            topPayAmountText.setText(consultDetail.getOrderInfo().getOrderAmount());
            topPayBar.setVisibility(View.VISIBLE);

            // Opens payment by itself only on the first successful load of a page started with
            // from 100, and only when payment is needed.
            if (firstLoad && fromSource == 100) {
                openPayment();
            }

            if ("1".equals(consultDetail.getButtonInfo().getCancelOrderButton())) {
                cancelOrderButton.setVisibility(View.VISIBLE);
            } else {
                cancelOrderButton.setVisibility(View.GONE);
            }
        }

        RespRichText bottomNotices = consultDetail.getButtonInfo().getBottomNotices();
        // Each ext info loses its underline and the changed list is written back into
        // bottomNotices as JSON before RichTextHelper renders it.
        if (bottomNotices.isInvalid()) {
            bottomNoticeText.setVisibility(View.GONE);
        } else {
            List<RichTextExtInfo> extInfos = bottomNotices.getRichTextExtInfos();
            for (RichTextExtInfo info : extInfos) {
                info.setShowUnderline(false);
            }
            bottomNotices.setExtInfo(new Gson().toJsonTree(extInfos));
            new RichTextHelper(this, bottomNoticeText, bottomNotices).applyRichText();
            bottomNoticeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the pay countdown text when present and renders topNotices. Ext infos with jump type
     * applyService open the service menu; showApplyServiceDetail shows the refund and
     * change-doctor failure reasons in a dialog, skipping empty ones and showing nothing when both
     * are empty.
     */
    private void updateTopNotices() {
        //是否显示支付剩余时间提示
        if (TextUtils.isEmpty(consultDetail.getButtonInfo().getPayLeftTimeAttention())) {
            payLeftTimeLayout.setVisibility(View.GONE);
        } else {
            payLeftTimeLayout.setVisibility(View.VISIBLE);
            payLeftTimeAttentionText.setText(consultDetail.getButtonInfo().getPayLeftTimeAttention());
        }

        RespRichText topNotices = consultDetail.getButtonInfo().getTopNotices();
        if (topNotices.isInvalid()) {
            topNoticeLayout.setVisibility(View.GONE);
            topNoticeText.setText("");
        } else {
            topNoticeLayout.setVisibility(View.VISIBLE);
            List<RichTextExtInfo> extInfoList = topNotices.getRichTextExtInfos();
            for (RichTextExtInfo info : extInfoList) {
                if ("applyService".equals(info.getJumpType())) {
                    info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showServiceMenu();
                        }
                    });
                } else if ("showApplyServiceDetail".equals(info.getJumpType())) {
                    info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reasons are read from the field at click time, so they come from the
                            // latest loaded detail.
                            String refundFailReason = consultDetail.getButtonInfo().getApplyRefundFailReason();
                            String changeDoctorFailReason = consultDetail.getButtonInfo().getApplyChgDocFailReason();
                            List<String> reasons = new ArrayList<String>();
                            if (!TextUtils.isEmpty(refundFailReason)) {
                                reasons.add(refundFailReason);
                            }
                            if (!TextUtils.isEmpty(changeDoctorFailReason)) {
                                reasons.add(changeDoctorFailReason);
                            }
                            if (!reasons.isEmpty()) {
                                String[] reasonArray = reasons.toArray(new String[reasons.size()]);
                                DialogHelper dialogHelper = new DialogHelper();
                                dialogHelper.showImageTextDialog(RapidConsultDetailActivity.this, reasonArray);
                            }
                        }
                    });
                }
            }
            new RichTextHelper(this, topNoticeText, topNotices.getContent(), extInfoList).applyRichText();
        }
    }

    /**
     * A null, empty or 0 doctor id opens the on-duty doctor page instead of a doctor's detail.
     */
    private void openDoctorDetail(String doctorId) {
        if (!TextUtils.isEmpty(doctorId) && !"0".equals(doctorId)) {
            Intent intent = new Intent(this, DoctorDetailActivity.class);
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("from", 3007);
            startActivity(intent);
        } else {
            //没有指定医生时打开值班医生页面
            Intent intent = new Intent(this, DoctorOnDutyActivity.class);
            intent.putExtra("zdDoctor", "1");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for every button wired in initViews; the cases that read consultDetail
        // expect a detail to be loaded.
        switch (view.getId()) {
            case R.id.ib_popWindow:
            case R.id.tv_left_hour:
                toggleFloatTips();
                break;
            case R.id.tv_netcousult_show_input_voice:
                //启动语音输入
                startVoiceInput();
                AppUtils.hideKeyboard(this);
                break;
            case R.id.tv_netcousult_show_input_text:
                //恢复文字输入
                showTextInput();
                break;
            case R.id.tv_netcousult_send: {
                // The text is trimmed before sending; an empty result is dropped by
                // sendMessageInternal.
                sendTextMessage(sendEditText.getEditableText().toString().trim());
                break;
            }
            case R.id.iv_netcousult_more_button: {
                //显示或隐藏底部的按钮区
                if (inputButtonArea.getVisibility() == View.VISIBLE) {
                    inputButtonArea.setVisibility(View.GONE);
                } else {
                    sendEditText.clearFocus();
                    AppUtils.hideKeyboard(this);
                    showTextInput();
                    inputButtonArea.setVisibility(View.VISIBLE);
                }
                break;
            }

            //照片拍照和相册功能
            case R.id.iv_interrogation_detail_addphoto_bycamera:
                // Each pick resets photos to a single new LocalPhotoItem with single choice before
                // opening the camera or album.
                MenuLabels.keyCount = 8;
                photos.clear();
                photos.add(new LocalPhotoItem());
                singleChoice = true;
                openCamera();
                break;
            case R.id.iv_interrogation_detail_addphoto_select:
                MenuLabels.keyCount = 8;
                photos.clear();
                photos.add(new LocalPhotoItem());
                singleChoice = true;
                openAlbum();
                break;
            case R.id.tv_netcousult_voice://语音识别
                // Recognized text arrives in onResult and is appended to the input; errors are
                // ignored by onError.
                SpeechRecognizerHelper helper = new SpeechRecognizerHelper(this, this);
                helper.requestPermissionAndStart();
                break;

            //请假证明
            case R.id.tv_netcousult_doctorInfo_sick_leave:
            case R.id.btn_rapid_consult_sick_leave_big: {
                CommonWebviewActivity.start(this, consultDetail.getSickLeaveUrl(), false);
                break;
            }
            //看下医嘱
            case R.id.tv_netcousult_doctorInfo_prescription:
            case R.id.btn_rapid_consult_prescription_big:
                CommonWebviewActivity.start(this, consultDetail.getButtonInfo().getPrescriptionUrl(), false);
                break;
            //结束问诊
            case R.id.tv_netcousult_doctorInfo_close:
                // The confirm text comes from the detail; confirming calls endConsult.
                showCloseConsultDialog(consultDetail.getCloseRapidConsultNoticeText());
                break;

            //评价
            case R.id.tv_netcousult_doctorInfo_rating:
                openRatingPage();
                break;
            case R.id.ll_consult_detail_pic:
                openImagePreview(0);
                break;
            case R.id.btn_indent_cancle:
                showCancelOrderDialog();
                break;
            case R.id.btn_topay_bar:
                openPayment();
                break;
            default:
                break;
        }
    }

    private void showCloseConsultDialog(String confirmMsg) {
        dialogHelper.showConfirmDialog(this, confirmMsg, "是，结束咨询", "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the bizType and bizId from the loaded detail rather than the bizId field.
                endConsult(consultDetail.getBizType(), consultDetail.getBizId());
            }
        }, null);
    }

    /**
     * Whatever the response, the detail reloads with a loading dialog so the buttons and notices
     * show the new state; the response body is not parsed.
     */
    private void endConsult(String bizType, String bizId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        sendLegacyRequestWithLoadingDialog("/api/rapid_consult/endConsult", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        dismissLoading();
                        loadRapidConsultDetail(false, true);
                    }
                }
        );
    }

    /**
     * Builds the menu from four flags, each compared with 1, in a fixed order, and appends a
     * cancel entry. With no flag set no dialog appears. The labels double as the keys in
     * handleServiceMenuItem, so the two must stay in step.
     */
    private void showServiceMenu() {
        boolean allowPlatform = "1".equals(consultDetail.getButtonInfo().getContactPlatformButton());
        boolean allowRemind = "1".equals(consultDetail.getButtonInfo().getRemindDoctorButton());
        boolean allowChangeDoctor = "1".equals(consultDetail.getButtonInfo().getApplyChgDocButton());
        boolean allowRefund = "1".equals(consultDetail.getButtonInfo().getApplyRefundButton());
        List<String> services = new ArrayList<String>();
        if (allowPlatform) {
            services.add("联系平台");
        }
        if (allowRemind) {
            services.add("催医生回复");
        }
        if (allowChangeDoctor) {
            services.add("申请更换医生");
        }
        if (allowRefund) {
            services.add("申请退款");
        }
        if (!services.isEmpty()) {
            services.add("取消");
            final String[] items = services.toArray(new String[services.size()]);
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showListDialog(this, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dispatch is by label text, not index, so entry positions can shift with the
                    // flags without breaking it.
                    handleServiceMenuItem(items[which]);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * On success loadingInProgress is cleared before the reload, so a pending load flag cannot
     * make the reload skip.
     */
    private void cancelOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", consultDetail.getBizType());
        params.put("bizId", bizId);
        sendLegacyRequestWithLoadingDialog("/api/diagnosis/cancelOrder", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();

                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpResult = baseRequest.parseResponse(response);
                if (httpResult.result) {
                    Toast.makeText(RapidConsultDetailActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                    loadingInProgress = false;
                    loadRapidConsultDetail(false, true);
                }
            }
        });
    }

    /**
     * Switches to voice mode only after the audio permission is granted; a denial leaves the input
     * as it was. The voice button and text switch appear only when no detail is loaded yet or the
     * detail allows voice.
     */
    private void startVoiceInput() {
        PermissionRequest2 permissionRequest = new PermissionRequest2(this, Manifest.permission.RECORD_AUDIO, "该功能需要录音权限", new Callback2<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result) {
                    inputButtonArea.setVisibility(View.GONE);
                    sendEditText.setVisibility(View.GONE);
                    //显示更多按钮，隐藏发送按钮
                    setSendButtonVisible(false);

                    if (consultDetail == null || consultDetail.getButtonInfo().showVoiceButton()) {
                        //显示语音按钮
                        voiceInputButton.setVisibility(View.VISIBLE);
                        //显示切换到文字输入的按钮
                        showTextInputButton.setVisibility(View.VISIBLE);
                        showVoiceInputButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        permissionRequest.request(true);
    }

    /**
     * Always shows the text box and hides the photo panel; the voice button and switch buttons
     * change only when voice is allowed or no detail is loaded.
     */
    private void showTextInput() {
        inputButtonArea.setVisibility(View.GONE);
        sendEditText.setVisibility(View.VISIBLE);
        if (consultDetail == null || consultDetail.getButtonInfo().showVoiceButton()) {
            voiceInputButton.setVisibility(View.GONE);
            //显示切换到语音输入的按钮
            showTextInputButton.setVisibility(View.GONE);
            showVoiceInputButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when no detail is loaded or the amount is the string 0. The 15 passed along matches
     * the case in onActivityResult that reloads on RESULT_OK.
     */
    private void openPayment() {
        if (consultDetail != null && !"0".equals(consultDetail.getOrderInfo().getOrderAmount())) {
            String title = ToPayActivity.getPayTitle(consultDetail.getBizType(), consultDetail.getDoctorInfo().getDoctorName(), consultDetail.getDoctorInfo().getDoctorLevelCn());
            ToPayActivity.startLegacy(RapidConsultDetailActivity.this,
                    consultDetail.getBizId(), consultDetail.getBizType(), consultDetail.getOrderInfo().getOrderId(), title, consultDetail.getOrderInfo().getOrderAmount(),
                    consultDetail.getDoctorInfo().getDoctorId(), 15);
        }
    }

    /**
     * Needs a loaded detail with at least one image; it looks up the URL at index and opens the
     * server gallery there.
     */
    private void openImagePreview(int index) {
        if (consultDetail != null && !consultDetail.getImgfile().isEmpty()) {
            String selectedUrl = consultDetail.getImgfile().get(index);
            showInterrogationImages(selectedUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 12, 14 and 15 match the rating, refund and payment launches; on RESULT_OK the
        // detail and server messages reload. Codes 113 and 1006 run PhotoProcessTask on photos.
        switch (requestCode) {
            case 12://评价
            case 14://申请退款
            case 15://支付结果回调
                if (resultCode == RESULT_OK) {
                    loadRapidConsultDetail(false, true);
                    loadReversionList(lastFlag, false);
                }
                break;
            case 113:
            case 1006:
                if (resultCode == RESULT_OK) {
                    PhotoProcessTask processTask = new PhotoProcessTask();
                    processTask.execute(photos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles only Enter key-down events; editor action callbacks with a null event fall
        // through to default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendTextMessage(v.getEditableText().toString());
            return true;
        }

        return false;
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        // Each recognized chunk is appended to the existing text, so earlier typing and earlier
        // chunks stay in the box.
        String text = SpeechJsonParser.parseWords(results.getResultString());
        StringBuffer buffer = new StringBuffer(sendEditText.getText());
        buffer.append(text);
        sendEditText.setText(buffer.toString());
    }

    @Override
    public void onError(SpeechError error) {
    }

    private void toggleFloatTips() {
        // isShown is false after a fade-out has left leftHourText INVISIBLE, so the next tap fades
        // it in again.
        if (leftHourText.isShown()) {
            hideFloatTips();
        } else {
            showFloatTips();
        }
    }

    private void hideFloatTips() {
        leftHourText.startAnimation(getFadeOutAnimation());
    }

    private void showFloatTips() {
        leftHourText.startAnimation(getFadeInAnimation());
    }

    /**
     * Loaded once and reused; the listener is attached only on that first load.
     */
    public Animation getFadeInAnimation() {
        if (fadeInAnimation == null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fade_in);
            fadeInAnimation.setAnimationListener(getFadeInListener());
        }

        return fadeInAnimation;
    }

    public Animation getFadeOutAnimation() {
        if (fadeOutAnimation == null) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(getFadeOutListener());
        }

        return fadeOutAnimation;
    }

    public Animation.AnimationListener getFadeInListener() {
        if (fadeInListener == null) {
            fadeInListener = createFadeListener(true);
        }

        return fadeInListener;
    }

    public Animation.AnimationListener getFadeOutListener() {
        if (fadeOutListener == null) {
            fadeOutListener = createFadeListener(false);
        }

        return fadeOutListener;
    }

    /**
     * Disables both toggles while an animation runs, so a tap cannot start another one midway; the
     * text is made visible at the start, and only the fade-out hides it again at the end.
     */
    private Animation.AnimationListener createFadeListener(final boolean fadeIn) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popWindowButton.setEnabled(false);
                leftHourText.setEnabled(false);
                leftHourText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Nothing to handle.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popWindowButton.setEnabled(true);
                leftHourText.setEnabled(true);
                if (!fadeIn) {
                    leftHourText.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * 提醒医生回复
     */
    private void remindDoctor(String treatmentId, String bizType) {
        // Notifies the doctor and shows a toast on success; a failed result shows nothing.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", treatmentId);
        sendLegacyRequestWithLoading("/api/diagnosis/remindDoc", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse result = baseRequest.parseResponse(response);
                dismissLoading();
                if (result.result) {
                    ToastUtil.showToast("已发送通知给医生，请您耐心等待");
                }
            }
        }, false);
    }

    /**
     * Refund opens RefundActivity with the order's money fields under code 14, so a successful
     * refund reloads the page; change doctor opens the doctor finder with the current fee and no
     * result code; cancel does nothing.
     */
    private void handleServiceMenuItem(String selectedItem) {
        switch (selectedItem) {
            case "联系平台":
                contactPlatform();
                break;
            case "催医生回复":
                remindDoctor(consultDetail.getBizId(), consultDetail.getBizType());
                break;
            case "申请退款": {
                Intent intent1 = new Intent(RapidConsultDetailActivity.this, RefundActivity.class);
                intent1.putExtra("bizType", consultDetail.getBizType());
                intent1.putExtra("bizId", consultDetail.getBizId());
                intent1.putExtra("payChannel", consultDetail.getOrderInfo().getPayChannel());
                intent1.putExtra("refundCoupon", consultDetail.getOrderInfo().getRefundCoupon());
                intent1.putExtra("realAmount", consultDetail.getOrderInfo().getRealAmount());
                intent1.putExtra("couponAmount", consultDetail.getOrderInfo().getCouponAmount());
                intent1.putExtra("freeMoney", consultDetail.getOrderInfo().getFreeMoney());
                startActivityForResult(intent1, 14);
                break;
            }
            case "申请更换医生": {
                Intent intent2 = new Intent(RapidConsultDetailActivity.this, FindDoctorActivity.class);
                intent2.putExtra("from", 3008);
                intent2.putExtra("bizId", consultDetail.getBizId());
                intent2.putExtra("bizType", consultDetail.getBizType());
                intent2.putExtra("graphicConsultationFee", consultDetail.getOrderInfo().getOrderAmount());
                intent2.putExtra("videoSeeFee", "");
                intent2.putExtra("showTeam", false);
                startActivity(intent2);
                break;
            }
            case "取消":
            default:
                break;
        }
    }

    private void contactPlatform() {
        // Loads help info and opens its customer service URL in the web view; a null info does
        // nothing.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService info) {
                if (info != null) {
                    CommonWebviewActivity.start(RapidConsultDetailActivity.this, info.getCustomerServiceUrl());
                }
            }
        });
    }

    /**
     * Skips empty content and items already downloading or playing. Unread items are marked read
     * in memory, on the server and in the local store first. Content starting with http is
     * downloaded with the row marked as downloading and then played; other content is taken as a
     * local file path.
     */
    private void playReversionAudio(final Reversion reversion, final int position) {
        final String voiceUrl = reversion.getRequestContentString();
        if (TextUtils.isEmpty(voiceUrl) || reversion.isDownloading() || reversion.isPlaying()) {
            //如果为空或者正在加载，直接返回
            return;
        }
        if ("0".equals(reversion.getReadStatus())) {
            reversion.setReadStatus("1");
            Map<String, Object> params = new HashMap<>();
            params.put("bizId", bizId);
            params.put("reversionId", AppUtils.nullToEmpty(reversion.getId()));
            // Sent without a listener or loading dialog; the read mark is kept locally whatever
            // the response.
            sendLegacyRequestWithLoading("/api/rapid_consult/updateReadStatus", params, (HttpParseListener) null, false);
            saveReversion(reversion);
        }

        if (voiceUrl.toLowerCase().startsWith("http")) {
            messageAdapter.setItemDownloading(position, true);
            DownloadHelper.download(voiceUrl, new DownloadHelper.DownloadCallback() {
                @Override
                public void onSuccess2(File file) {
                    messageAdapter.setItemDownloading(position, false);
                    playAudioFile(file, position);
                }

                @Override
                public void onFailure2(com.c.a.b.b_2 failReason, String failMessage) {
                    LogUtil.logWarning("下载失败" + failReason.a() + "--" + failReason.getMessage() + "--" + failMessage);
                    messageAdapter.setItemDownloading(position, false);
                    Toast.makeText(MyApplication.getInstance(), R.string.voice_download_failed, Toast.LENGTH_SHORT).show();
                }
            }, true);
        } else {
            playAudioFile(new File(voiceUrl), position);
        }

    }

    /**
     * Plays only files that exist while the page is not finishing; the adapter marks the playing
     * row on start and clears it on finish. Audio focus is requested at start and released here
     * only after a prepare error.
     */
    private void playAudioFile(File voiceFile, final int position) {
        if (voiceFile != null && voiceFile.exists() && !isFinishing()) {
            audioPlayer.play(voiceFile.getAbsolutePath(), new AudioPlayer.PlayCallback() {
                @Override
                public void onPlayStart() {
                    LogUtil.logWarning("播放开始");
                    AudioFocusHelper.setAudioFocus(RapidConsultDetailActivity.this, true);
                    messageAdapter.setPlayingPosition(position);
                    messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPlayFinished(boolean prepareError) {
                    LogUtil.logWarning("播放结束");
                    messageAdapter.clearPlayingPosition();
                    messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    messageAdapter.notifyDataSetChanged();
                    if (prepareError) {
                        AudioFocusHelper.setAudioFocus(RapidConsultDetailActivity.this, false);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read; the page only fetches server messages from lastFlag.
        super.onNewIntent(intent);
        loadReversionList(lastFlag, false);
    }

    /**
     * Each resume restarts the five-minute wait from now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        startRefreshTimer();
    }

    /**
     * Stops the timer, closes dialogs, releases audio and cancels any recording in progress, so
     * nothing keeps running while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        stopRefreshTimer();
        dialogHelper.dismissAllDialogs();
        audioPlayer.release();
        voiceInputButton.cancelRecord();
    }

    /**
     * Updates the in-memory cursor at once and stores it for bizId, where loadFlag in
     * loadMoreMessages and sendMessageInternal later reads it.
     */
    private void saveLastFlag(String flag) {
        lastFlag = flag;

        TableRapidConsultDetailFlag flagLog = new TableRapidConsultDetailFlag();
        flagLog.setFlag(flag);
        flagLog.setBizId(bizId);
        consultRepository.saveFlag(flagLog, null);
    }

    /**
     * The flag advances only after the batch saves successfully, so a failed save keeps the cursor
     * where it was.
     */
    private void saveReversions(final List<Reversion> list, final boolean saveLastFlag, final String flag) {
        consultRepository.saveReversions(list, new ResultCallback() {
            @Override
            public void onResult(boolean success, Intent data) {
                if (success && saveLastFlag) {
                    saveLastFlag(flag);
                }
            }
        });
    }

    private void saveReversion(Reversion reversion) {
        consultRepository.saveReversion(reversion, null);
    }

    /**
     * Two local broadcast actions: one fetches new server messages, the other reloads the whole
     * detail along with its messages.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_imagetext");
        filter.addAction("action_chat_refresh_detail");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Confirm calls cancelOrder; the back button only dismisses the dialog.
     */
    private void showCancelOrderDialog() {
        if (cancelOrderDialog == null) {
            cancelOrderDialog = new AlertDialog.Builder(this)
                    .setTitle("确认取消咨询?")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            cancelOrder();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            cancelOrderDialog.dismiss();
                        }
                    })
                    .create();
        }
        cancelOrderDialog.show();
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_imagetext".equals(intent.getAction())) {
                loadReversionList(lastFlag, false);
            } else if ("action_chat_refresh_detail".equals(intent.getAction())) {
                // This path shows a loading dialog and, after the detail, loads stored and then
                // server messages.
                loadRapidConsultDetail(true, true);
            }
        }
    }

    /**
     * Gson-parsed detail response. Getters for the nested objects and imgfile create empty
     * instances on null, so callers can chain getters without null checks; plain string getters
     * may still return null.
     */
    private class RapidConsultDetail implements NoProguard {
        private String bizId;
        private String bizType;
        private String isCured;
        private String statusCn;
        private String isCuredCn;
        private String askTimeCn;
        private String medication;
        private String otherTreatment;
        private String askContent;
        private String treatmentExperience;
        private String sickLeaveUrl;
        private String illnessConditionType;
        private String closeRapidConsultNoticeText;
        private String recommendDoctorText;
        private String recommendDrugText;

        private MedicalInformation medicalInformation;
        private DoctorInfo doctorInfo;
        private PatientInfo patientInfo;
        private ButtonInfo buttonInfo;
        private OrderInfo orderInfo;
        private List<String> imgfile;


        public String getTreatmentExperience() {
            return treatmentExperience;
        }

        public void setTreatmentExperience(String treatmentExperience) {
            this.treatmentExperience = treatmentExperience;
        }

        public MedicalInformation getMedicalInformation() {
            if (medicalInformation == null) {
                medicalInformation = new MedicalInformation();
            }
            return medicalInformation;
        }

        public void setMedicalInformation(MedicalInformation medicalInformation) {
            this.medicalInformation = medicalInformation;
        }

        public String getAskContent() {
            return askContent;
        }

        public void setAskContent(String askContent) {
            this.askContent = askContent;
        }

        public String getStatusCn() {
            return statusCn;
        }

        public void setStatusCn(String statusCn) {
            this.statusCn = statusCn;
        }

        public String getSickLeaveUrl() {
            return sickLeaveUrl;
        }

        public void setSickLeaveUrl(String sickLeaveUrl) {
            this.sickLeaveUrl = sickLeaveUrl;
        }

        @NonNull
        public List<String> getImgfile() {
            if (imgfile == null) {
                imgfile = new ArrayList<>();
            }
            return imgfile;
        }

        public void setImgfile(List<String> imgfile) {
            this.imgfile = imgfile;
        }

        public String getIllnessConditionType() {
            return illnessConditionType;
        }

        public void setIllnessConditionType(String illnessConditionType) {
            this.illnessConditionType = illnessConditionType;
        }

        public String getCloseRapidConsultNoticeText() {
            return closeRapidConsultNoticeText;
        }

        public void setCloseRapidConsultNoticeText(String closeRapidConsultNoticeText) {
            this.closeRapidConsultNoticeText = closeRapidConsultNoticeText;
        }

        public String getRecommendDoctorText() {
            return recommendDoctorText;
        }

        public void setRecommendDoctorText(String recommendDoctorText) {
            this.recommendDoctorText = recommendDoctorText;
        }

        public String getRecommendDrugText() {
            return recommendDrugText;
        }

        public void setRecommendDrugText(String recommendDrugText) {
            this.recommendDrugText = recommendDrugText;
        }

        public String getIsCured() {
            return isCured;
        }

        public void setIsCured(String isCured) {
            this.isCured = isCured;
        }

        public String getAskTimeCn() {
            return askTimeCn;
        }

        public void setAskTimeCn(String askTimeCn) {
            this.askTimeCn = askTimeCn;
        }

        public String getIsCuredCn() {
            return isCuredCn;
        }

        public void setIsCuredCn(String isCuredCn) {
            this.isCuredCn = isCuredCn;
        }

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getBizType() {
            return bizType;
        }

        public void setBizType(String bizType) {
            this.bizType = bizType;
        }

        public String getMedication() {
            return medication;
        }

        public void setMedication(String medication) {
            this.medication = medication;
        }

        public String getOtherTreatment() {
            return otherTreatment;
        }

        public void setOtherTreatment(String otherTreatment) {
            this.otherTreatment = otherTreatment;
        }

        public DoctorInfo getDoctorInfo() {
            if (doctorInfo == null) {
                doctorInfo = new DoctorInfo();
            }
            return doctorInfo;
        }

        public void setDoctorInfo(DoctorInfo doctorInfo) {
            this.doctorInfo = doctorInfo;
        }

        public PatientInfo getPatientInfo() {
            if (patientInfo == null) {
                patientInfo = new PatientInfo();
            }
            return patientInfo;
        }

        public void setPatientInfo(PatientInfo patientInfo) {
            this.patientInfo = patientInfo;
        }

        public ButtonInfo getButtonInfo() {
            if (buttonInfo == null) {
                buttonInfo = new ButtonInfo();
            }
            return buttonInfo;
        }

        public void setButtonInfo(ButtonInfo buttonInfo) {
            this.buttonInfo = buttonInfo;
        }

        public OrderInfo getOrderInfo() {
            if (orderInfo == null) {
                orderInfo = new OrderInfo();
            }
            return orderInfo;
        }

        public void setOrderInfo(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        /**
         * True for non-null, non-empty medication; hasOtherTreatment follows the same rule.
         */
        public boolean hasMedication() {
            return !TextUtils.isEmpty(medication);
        }

        public boolean hasOtherTreatment() {
            return !TextUtils.isEmpty(otherTreatment);
        }

        /**
         * Server flags and texts deciding which buttons and notices appear; flags are strings read
         * through isTrueValue or compared with 1.
         */
        private class ButtonInfo implements NoProguard {
            private String sickLeaveButton;
            private String leftAnswerTimes;
            private String leftCloseHour;
            private String payLeftTimeAttention;
            private String showReviewButton;
            private String contactPlatformButton;
            private String answerButton;
            private String remindDoctorButton;
            private String applyChgDocButton;
            private String applyRefundButton;
            private String closeButtonStatus;
            private String isClosed;
            private String closeMsg;
            private String applyRefundFailReason;
            private String applyChgDocFailReason;
            private String refundPageNotice;
            private String refundPageYuanluNotice;
            private String voiceButton;
            private RespRichText topNotices;
            private RespRichText bottomNotices;
            private String cancelOrderButton;
            private String cancelOrderMsg;
            private String closeRapidConsultButton;
            private String viewPrescriptionButton;
            private String prescriptionUrl;

            public String getCloseButtonStatus() {
                return closeButtonStatus;
            }

            public void setCloseButtonStatus(String closeButtonStatus) {
                this.closeButtonStatus = closeButtonStatus;
            }

            public String getIsClosed() {
                return isClosed;
            }

            public void setIsClosed(String isClosed) {
                this.isClosed = isClosed;
            }

            @NonNull
            public RespRichText getTopNotices() {
                if (topNotices == null) {
                    topNotices = new RespRichText();
                }
                return topNotices;
            }

            public void setTopNotices(RespRichText topNotices) {
                this.topNotices = topNotices;
            }

            public RespRichText getBottomNotices() {
                if (bottomNotices == null) {
                    bottomNotices = new RespRichText();
                }
                return bottomNotices;
            }

            public void setBottomNotices(RespRichText bottomNotices) {
                this.bottomNotices = bottomNotices;
            }

            /**
             * Returns 0 for null or non-numeric text; for example "3" gives 3 and "" gives 0.
             */
            public int getLeftAnswerTimesInt() {
                int result = 0;
                try {
                    result = Integer.parseInt(leftAnswerTimes);
                } catch (NumberFormatException ignored) {
                }
                return result;
            }

            public String getSickLeaveButton() {
                return sickLeaveButton;
            }

            public void setSickLeaveButton(String sickLeaveButton) {
                this.sickLeaveButton = sickLeaveButton;
            }

            public String getLeftAnswerTimes() {
                return leftAnswerTimes;
            }

            public void setLeftAnswerTimes(String leftAnswerTimes) {
                this.leftAnswerTimes = leftAnswerTimes;
            }

            public String getLeftCloseHour() {
                return leftCloseHour;
            }

            public void setLeftCloseHour(String leftCloseHour) {
                this.leftCloseHour = leftCloseHour;
            }

            public String getPayLeftTimeAttention() {
                return payLeftTimeAttention;
            }

            public void setPayLeftTimeAttention(String payLeftTimeAttention) {
                this.payLeftTimeAttention = payLeftTimeAttention;
            }

            public String getShowReviewButton() {
                return showReviewButton;
            }

            public void setShowReviewButton(String showReviewButton) {
                this.showReviewButton = showReviewButton;
            }

            public String getContactPlatformButton() {
                return contactPlatformButton;
            }

            public void setContactPlatformButton(String contactPlatformButton) {
                this.contactPlatformButton = contactPlatformButton;
            }

            public String getAnswerButton() {
                return answerButton;
            }

            public void setAnswerButton(String answerButton) {
                this.answerButton = answerButton;
            }

            public String getRemindDoctorButton() {
                return remindDoctorButton;
            }

            public void setRemindDoctorButton(String remindDoctorButton) {
                this.remindDoctorButton = remindDoctorButton;
            }

            public String getApplyChgDocButton() {
                return applyChgDocButton;
            }

            public void setApplyChgDocButton(String applyChgDocButton) {
                this.applyChgDocButton = applyChgDocButton;
            }

            public String getApplyRefundButton() {
                return applyRefundButton;
            }

            public void setApplyRefundButton(String applyRefundButton) {
                this.applyRefundButton = applyRefundButton;
            }

            public String getCloseMsg() {
                return closeMsg;
            }

            public void setCloseMsg(String closeMsg) {
                this.closeMsg = closeMsg;
            }

            public String getApplyRefundFailReason() {
                return applyRefundFailReason;
            }

            public void setApplyRefundFailReason(String applyRefundFailReason) {
                this.applyRefundFailReason = applyRefundFailReason;
            }

            public String getApplyChgDocFailReason() {
                return applyChgDocFailReason;
            }

            public void setApplyChgDocFailReason(String applyChgDocFailReason) {
                this.applyChgDocFailReason = applyChgDocFailReason;
            }

            public String getRefundPageNotice() {
                return refundPageNotice;
            }

            public void setRefundPageNotice(String refundPageNotice) {
                this.refundPageNotice = refundPageNotice;
            }

            public String getRefundPageYuanluNotice() {
                return refundPageYuanluNotice;
            }

            public void setRefundPageYuanluNotice(String refundPageYuanluNotice) {
                this.refundPageYuanluNotice = refundPageYuanluNotice;
            }

            public String getVoiceButton() {
                return voiceButton;
            }

            public void setVoiceButton(String voiceButton) {
                this.voiceButton = voiceButton;
            }

            public String getCancelOrderButton() {
                return cancelOrderButton;
            }

            public void setCancelOrderButton(String cancelOrderButton) {
                this.cancelOrderButton = cancelOrderButton;
            }

            public String getCancelOrderMsg() {
                return cancelOrderMsg;
            }

            public void setCancelOrderMsg(String cancelOrderMsg) {
                this.cancelOrderMsg = cancelOrderMsg;
            }

            public String getCloseRapidConsultButton() {
                return closeRapidConsultButton;
            }

            public void setCloseRapidConsultButton(String closeRapidConsultButton) {
                this.closeRapidConsultButton = closeRapidConsultButton;
            }

            public String getViewPrescriptionButton() {
                return viewPrescriptionButton;
            }

            public void setViewPrescriptionButton(String viewPrescriptionButton) {
                this.viewPrescriptionButton = viewPrescriptionButton;
            }

            /**
             * Decides whether the send bar shows at all.
             */
            public boolean canAnswer() {
                return CommonUtils.isTrueValue(getAnswerButton());
            }

            /**
             * When false, updateBottomArea forces text input and hides both switch buttons.
             */
            public boolean showVoiceButton() {
                return CommonUtils.isTrueValue(getVoiceButton());
            }

            public String getPrescriptionUrl() {
                return prescriptionUrl;
            }

            public void setPrescriptionUrl(String prescriptionUrl) {
                this.prescriptionUrl = prescriptionUrl;
            }
        }

        /**
         * Name, sex and age getters turn null into an empty string for the summary line; the other
         * getters may return null.
         */
        private class PatientInfo implements NoProguard {
            private String patientName;
            private String sexCn;
            private String age;
            private String height;
            private String weight;
            private String bloodType;
            private String areaName;
            private String historyDisease;
            private String familyHistory;
            private String allergies;

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public String getWeight() {
                return weight;
            }

            public void setWeight(String weight) {
                this.weight = weight;
            }

            public String getBloodType() {
                return bloodType;
            }

            public void setBloodType(String bloodType) {
                this.bloodType = bloodType;
            }

            public String getAreaName() {
                return areaName;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }

            public String getHistoryDisease() {
                return historyDisease;
            }

            public void setHistoryDisease(String historyDisease) {
                this.historyDisease = historyDisease;
            }

            public String getFamilyHistory() {
                return familyHistory;
            }

            public void setFamilyHistory(String familyHistory) {
                this.familyHistory = familyHistory;
            }

            public String getAllergies() {
                return allergies;
            }

            public void setAllergies(String allergies) {
                this.allergies = allergies;
            }

            public String getPatientName() {
                return AppUtils.nullToEmpty(patientName);
            }

            public void setPatientName(String patientName) {
                this.patientName = patientName;
            }

            public String getSexCn() {
                return AppUtils.nullToEmpty(sexCn);
            }

            public void setSexCn(String sexCn) {
                this.sexCn = sexCn;
            }

            public String getAge() {
                return AppUtils.nullToEmpty(age);
            }

            public void setAge(String age) {
                this.age = age;
            }
        }

        /**
         * Doctor fields used by the panel, the rating page, the payment title and outgoing
         * messages.
         */
        private class DoctorInfo implements NoProguard {
            private String doctorId;
            private String doctorName;
            private String sectionName;
            private String doctorImage;
            private String doctorLevelCn;
            private String hospitalName;


            public String getDoctorId() {
                return doctorId;
            }

            public void setDoctorId(String doctorId) {
                this.doctorId = doctorId;
            }

            public String getDoctorName() {
                return doctorName;
            }

            public void setDoctorName(String doctorName) {
                this.doctorName = doctorName;
            }

            public String getDoctorImage() {
                return doctorImage;
            }

            public void setDoctorImage(String doctorImage) {
                this.doctorImage = doctorImage;
            }

            public String getDoctorLevelCn() {
                return doctorLevelCn;
            }

            public void setDoctorLevelCn(String doctorLevelCn) {
                this.doctorLevelCn = doctorLevelCn;
            }

            public String getSectionName() {
                return sectionName;
            }

            public void setSectionName(String sectionName) {
                this.sectionName = sectionName;
            }

            public String getHospitalName() {
                return hospitalName;
            }

            public void setHospitalName(String hospitalName) {
                this.hospitalName = hospitalName;
            }
        }

        /**
         * Order and money fields; needToPay reads toPay through isTrueValue, and getRefundId turns
         * null into an empty string.
         */
        private class OrderInfo implements NoProguard {
            private String toPay;
            private String orderAmount;
            private String orderId;
            private String payChannel;
            private String realAmount;
            private String couponAmount;
            private String freeMoney;
            private String refundId;
            private String refundCoupon;

            public boolean needToPay() {
                return CommonUtils.isTrueValue(toPay);
            }

            public String getFreeMoney() {
                return freeMoney;
            }

            public void setFreeMoney(String freeMoney) {
                this.freeMoney = freeMoney;
            }

            public String getOrderAmount() {
                return orderAmount;
            }

            public void setOrderAmount(String orderAmount) {
                this.orderAmount = orderAmount;
            }

            public String getCouponAmount() {
                return couponAmount;
            }

            public void setCouponAmount(String couponAmount) {
                this.couponAmount = couponAmount;
            }

            public String getRealAmount() {
                return realAmount;
            }

            public void setRealAmount(String realAmount) {
                this.realAmount = realAmount;
            }

            public String getPayChannel() {
                return payChannel;
            }

            public void setPayChannel(String payChannel) {
                this.payChannel = payChannel;
            }

            public String getToPay() {
                return toPay;
            }

            public void setToPay(String toPay) {
                this.toPay = toPay;
            }

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public String getRefundId() {
                return AppUtils.nullToEmpty(refundId);
            }

            public void setRefundId(String refundId) {
                this.refundId = refundId;
            }

            public String getRefundCoupon() {
                return refundCoupon;
            }

            public void setRefundCoupon(String refundCoupon) {
                this.refundCoupon = refundCoupon;
            }
        }
    }

    /**
     * Vital signs for the record view; getBloodPressure creates an empty object on null, so the
     * systolic and diastolic lookups never meet a null parent.
     */
    public static class MedicalInformation implements NoProguard {
        private BloodPressure bloodPressure;
        private String respiratoryRate;
        private String sphygmus;

        public BloodPressure getBloodPressure() {
            if (bloodPressure == null) {
                bloodPressure = new BloodPressure();
            }
            return bloodPressure;
        }

        public void setBloodPressure(BloodPressure bloodPressure) {
            this.bloodPressure = bloodPressure;
        }

        public String getRespiratoryRate() {
            return respiratoryRate;
        }

        public void setRespiratoryRate(String respiratoryRate) {
            this.respiratoryRate = respiratoryRate;
        }

        public String getSphygmus() {
            return sphygmus;
        }

        public void setSphygmus(String sphygmus) {
            this.sphygmus = sphygmus;
        }
    }

    /**
     * high fills the systolic field and low the diastolic field of the record view.
     */
    public static class BloodPressure implements NoProguard {
        private String low;
        private String high;

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }
    }

    /**
     * Reply to an answer request; the JSON lastUpdateTime is read into flag and saved as the new
     * lastFlag once the returned list is stored.
     */
    private class ResponseAnswer implements NoProguard {
        @SerializedName("lastUpdateTime")
        private String flag;
        private List<Reversion> list;
        private List<Reversion> oldList;

        public List<Reversion> getList() {
            return list;
        }

        public void setList(List<Reversion> list) {
            this.list = list;
        }

        public List<Reversion> getOldList() {
            return oldList;
        }

        public void setOldList(List<Reversion> oldList) {
            this.oldList = oldList;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }

    /**
     * Posts one run five minutes out, 5 * 60 * 1000 = 300000 ms; refreshRunnable reposts itself
     * each time it fires while resumed.
     */
    private void startRefreshTimer() {
        LogUtil.logInfoWithTag(logTag, "startRefreshDetailTimer");
        uiHandler.postDelayed(refreshRunnable, 5 * 60 * 1000);
    }

    /**
     * Removes any pending run, so no reload fires while the page is paused.
     */
    private void stopRefreshTimer() {
        LogUtil.logInfoWithTag(logTag, "stopRefreshDetailTimer");
        uiHandler.removeCallbacks(refreshRunnable);
    }
}

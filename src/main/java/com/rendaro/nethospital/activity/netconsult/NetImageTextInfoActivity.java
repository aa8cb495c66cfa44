/*
 * Drives one image-and-text consultation screen: a header with the patient's question and photos,
 * a pull-to-refresh list of messages, and a bottom area whose controls depend on the consultation
 * status sent by the server. Setup ends in loadConsultDetail, whose response is parsed into detail
 * and drawn by refreshViews. On the first load it then chains to loadLocalReversions, which reads
 * cached messages from ReversionRepository and calls loadNextPage to fetch newer ones from the
 * server using the stored last-update flag. Outgoing text, photo and voice messages go through
 * sendReversion, which saves and shows them as sending before posting them, then marks them sent
 * or failed from the reply. The loading field keeps detail requests from overlapping, flag carries
 * the server's last update time between requests, and a five-minute timer, a local broadcast and
 * onNewIntent start further refreshes.
 */
package com.rendaro.nethospital.activity.netconsult;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.b.b_2;
import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.button.ActionButton;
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
import com.rendaro.nethospital.activity.team.FindTeamActivity;
import com.rendaro.nethospital.activity.team.TeamDetailsActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.adapter.ReversionAdapter2;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.callback2.ResultCallback;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.ResponseGetReversionList;
import com.rendaro.nethospital.data.Reversion;
import com.rendaro.nethospital.database.TableInterrogationdDetailFlag;
import com.rendaro.nethospital.helper.AudioFocusHelper;
import com.rendaro.nethospital.helper.AudioPlayer;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.DownloadHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.helper.ReversionRepository;
import com.rendaro.nethospital.helper.VoiceRecorder;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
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
 * 图文咨询详情
 */
public class NetImageTextInfoActivity extends UploadWithPhotoBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, RecognizerDialogListener {

    /**
     * Tag for the log lines written when the five-minute detail refresh timer starts and stops.
     */
    private static final String TAG = NetImageTextInfoActivity.class.getSimpleName();

    /**
     * Request code for RefundActivity; its result, like rating, team change and payment, reloads
     * the detail and the server messages only when it comes back RESULT_OK.
     */
    private static final int REQ_REFUND = 14;

    /**
     * Request code for FindTeamActivity, opened from the contact menu's change-team option.
     */
    private static final int REQ_CHANGE_TEAM = 16;

    /**
     * Request code for FindDoctorActivity; unlike the other codes, onActivityResult reloads the
     * detail and messages for it whatever the result code is.
     */
    private static final int REQ_CHANGE_DOCTOR = 13;

    /**
     * Request code for UserRatingActivity, which openRating starts either from a click or
     * automatically on the first load.
     */
    private static final int REQ_RATING = 12;

    /**
     * Request code handed to ToPayActivity.startLegacy by payOrder.
     */
    private static final int REQ_TOPAY_BAR_PAY = 15;

    /**
     * Header grid of the question's photos; a tap on one opens the gallery through previewImage.
     */
    private ExpandedGridView_H photoGrid;


    /**
     * Reply box; its hint is set to the remaining follow-up count, and a text watcher switches
     * between the send button and the more button as it fills or empties.
     */
    private EditText inputEdit;


    /**
     * Its refreshable ListView gets the header view, a footer spacer and the adapter; both ends
     * can be pulled, and the two refresh callbacks either page cached messages or reload the
     * detail plus server messages.
     */
    private PullToRefreshListView refreshList;
    /**
     * Holds the message list; sendReversion adds entries to it before the server answers, and the
     * cache and server loaders append, update or merge into it.
     */
    private ReversionAdapter2 adapter;

    /**
     * Shared player from AudioPlayer.getInstance(); it is released in onPause and whenever a
     * recording starts, so playback and recording do not run together.
     */
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();

    /**
     * True between onResume and onPause; refreshRunnable checks it so that a run firing after
     * pausing neither reloads nor queues itself again.
     */
    private boolean resumed;
    /**
     * Consultation id read from the launching intent; it keys every server request, every
     * ReversionRepository query and the result handed back by finish.
     */
    private String interrogationId;

    private LinearLayout buttonBar;
    /**
     * Reply row, made INVISIBLE in initViews and shown by updateStatusViews only for statuses that
     * accept replies while follow-ups remain.
     */
    private LinearLayout sendLayout;
    /**
     * One-line status message shown in place of the reply row; for the two refund statuses it
     * becomes clickable and opens the refund detail page.
     */
    private TextView statusText;
    private TextView sendButton;
    private ImageView voiceIcon;
    /**
     * Bubble holding the close message; updateCloseTips shows it only when the server sent a
     * closeMsg.
     */
    private ViewGroup floatTips;
    private ImageButton popButton;
    private TextView leftHourText;
    /**
     * Cancel-order button in the pay bar; its text comes from cancelOrderMsg and it is shown only
     * for status "10" when cancelOrderButton is "1".
     */
    private Button cancelButton;

    private TextView topPayLeftTimeText;//代付款显示时间部分

    /**
     * Entry source from the "from" extra; two particular values make payOnEntry true.
     */
    private int from;

    /**
     * The fade animations and their listeners are created on first use by the getters below and
     * then reused for every toggle.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation.AnimationListener fadeInListener;
    private Animation.AnimationListener fadeOutListener;

    private View moreButton;
    private View inputTextButton;
    private View inputVoiceButton;
    private View buttonArea;
    private VoiceButton voiceButton;

    /**
     * One-shot request to open payment; updateStatusViews clears it before calling payOrder, so
     * the periodic detail reloads do not open payment again.
     */
    private boolean payOnEntry = false;

    /**
     * Created once and registered with LocalBroadcastManager in onCreate, unregistered in
     * onDestroy.
     */
    private ImageTextRefreshReceiver refreshReceiver;

    /**
     * Built on first use by showCancelDialog and shown again on later clicks.
     */
    private AlertDialog cancelDialog;

    /**
     * Created in onUploadCleared; shows loading and prompt dialogs, and onPause dismisses all of
     * its dialogs.
     */
    private DialogHelper dialogHelper;

    /**
     * Set in onDestroy; it ends the recording-state polling thread and makes playFile do nothing.
     */
    private boolean destroyed = false;

    /**
     * True until the first detail response has been drawn; while it is true, refreshViews plays
     * the close-tips fade-in and updateDoctorInfo may open the rating screen on its own.
     */
    private boolean firstLoad = true;

    private LinearLayout doctorInfoLayout;

    //咨询详情部分
    private LinearLayout detailsLayout;
    private TextView detailNameText;
    private TextView detailTimeText;
    private TextView detailContentText;
    private TextView detailExperienceText;
    private LinearLayout continuedLayout;
    private TextView continuedText;

    private ConsultDetailPatientInfoView patientInfoView;

    /**
     * Latest parsed consultation detail, null until a detail response parses; most handlers check
     * it or are reached only after it is set.
     */
    private InterrogationDetail detail;

    private ImageView doctorImage;
    private TextView doctorNameText;
    private TextView sectionText;
    private TextView endServiceText;
    private TextView feedbackText;
    private LinearLayout feedbackLayout;//底部按钮+提示区域

    private LinearLayout expertTimeLayout;
    private LinearLayout payLeftTimeLayout; // 付款剩余时间
    private TextView payLeftTimeAttentionText;// 付款剩余时间注意事项
    private View topPayBar;
    private TextView totalMoneyText;

    /**
     * Taken from the detail, the message list and each answer reply; sendReversion also lowers it
     * by one for each new text or voice message, never below 0, before the server replies.
     */
    private int leftAnswerTimes;//剩余追问次数
    /**
     * When not empty, sendText asks the user to confirm first; confirming clears it, so the dialog
     * shows once until a server reply sets a new prompt.
     */
    private String answerPrompt;//剩余追问次数提示

    /**
     * Cursor passed to queryReversionPage; it starts at "0", is replaced by the requestTime
     * returned with each cached page, and is moved to the request time of each newly sent message.
     */
    private String requestTime = "0"; //请求时间戳
    /**
     * Server last-update time sent as lastUpdateTime; "0" means not yet known, so loadNextPage
     * first reads the stored value from ReversionRepository, and saveFlag replaces it after each
     * saved message list.
     */
    private String flag = "0";

    /**
     * Header with the question details; onCreate inflates it before super.onCreate so initViews
     * can look up views inside it.
     */
    private View headView;

    /**
     * The layout and the header are created before super.onCreate because initViews reads views
     * from both, and onUploadCleared comes after it because it uses refreshList as found by
     * initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagetext_detail);
        headView = getLayoutInflater().inflate(R.layout.my_headview, null);
        super.onCreate(savedInstanceState);
        onUploadCleared();
        registerRefreshReceiver();
    }

    /**
     * 返回时带回问诊ID
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("interrogationId", interrogationId);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling thread's loop within one 100 ms sleep and makes playFile ignore later
        // download results.
        destroyed = true;
        unregisterRefreshReceiver();
    }

    @Override
    public String getPageId() {
        // Returns the consultation id, or an empty string when the intent carried none.
        return AppUtils.nullToEmpty(interrogationId);
    }

    /**
     * Besides its base work, this does the screen's setup: reads the intent, builds the adapter
     * with its action listener, configures the list and starts the first detail load, which shows
     * a loading indicator and then loads cached and server messages.
     */
    @Override
    protected void onUploadCleared() {
        super.onUploadCleared();
        dialogHelper = new DialogHelper();
        singleChoice = true;
        setBackButtonVisible(Boolean.valueOf(true));
        setTitleText("");


        interrogationId = getIntent().getStringExtra("interrogationId");
        from = getIntent().getIntExtra("from", 0); // 特定来源进入时，进入详情页后调起支付
        // Either of these two entry values makes the first detail load that shows status "10" with
        // toPay "1" open payment by itself.
        if (from == 10002 || from == 10001) {
            payOnEntry = true;
        }

        // Routes taps in the message list: head images check the doctor before opening a profile,
        // voice bubbles play, failed messages resend, long-pressed text can be copied, and images
        // open the gallery.
        ReversionAdapter2.OnReversionActionListener actionListener = new ReversionAdapter2.OnReversionActionListener() {

            @Override
            public void onHeadImageClick(Reversion reversion) {
                checkDoctorValid(reversion.getDoctorId());
            }

            @Override
            public void onVoiceClick(Reversion bean, int position) {
                playVoice(bean, position);
            }

            @Override
            public void onReSendClick(Reversion reversion) {
                resendReversion(reversion);
            }

            @Override
            public void onTextMsgLongClick(Reversion reversion) {
                showCopyDialog(reversion.getRequestContentString());
            }

            @Override
            public void onRecordImageClick(Reversion reversion) {
                // Only images that finished sending carry a server URL; images still sending or
                // failed hold a local path and are not opened.
                if (!reversion.isSending() && !reversion.isSendfail()) {
                    String url = reversion.getRequestContentString();
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        showGallery(url);
                    }
                }
            }
        };

        adapter = new ReversionAdapter2(this, actionListener);

        // Both ends of the list can be pulled; each end runs one of the two callbacks below.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.a("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.b("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.c("", PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Adds one cached page with no scrolling and no server request, and does nothing until
            // detail has loaded.
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
                if(detail!=null){

                loadLocalReversions(false, false);
            }}

            // Reloads the detail without a loading indicator, then asks the server for messages
            // newer than flag; loadConsultDetail returns at once if a detail request is still
            // open.
            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                loadConsultDetail(false, false);
                loadNextPage();
            }

        });

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        listView = refreshList.getRefreshableView();
        listView.addHeaderView(headView);
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        // First load: draws the detail with a loading indicator and then loads cached and server
        // messages.
        loadConsultDetail(true, true);
    }

    /**
     * refreshList's inner ListView, kept for header, transcript-mode and adapter calls.
     */
    private ListView listView;

    /**
     * Asks the server for every image of this consultation and opens GalleryActivity at the
     * position of url in that list; this method shows its own loading dialog and clears it as soon
     * as any reply arrives.
     */
    private void showGallery(String url) {
        dialogHelper.showLoading(this);

        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("interrogationId", interrogationId);

        sendLegacyRequestWithLoading(ServerConfig.buildUrl("/api/interrogation/getInterrogationImages"), requestData,
                new HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String response) {
                        dialogHelper.dismissAllDialogs();
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                        if (httpRequestResponse.result
                                ) {
                            GetAllRecordImagesResponseData allRecordImagesResponseData = baseRequest
                                    .parseElement(httpRequestResponse.data, GetAllRecordImagesResponseData.class);
                            // A missing or unparsable data element leaves the gallery closed.
                            if (allRecordImagesResponseData != null) {
                                GalleryActivity.start(NetImageTextInfoActivity.this,
                                        allRecordImagesResponseData.getList(),
                                        allRecordImagesResponseData.getList().indexOf(url));
                            }
                        }
                    }
                }, false);
    }


    /**
     * Shows a confirm dialog whose positive button copies str to the clipboard as plain text
     * through the application context, then shows a toast.
     */
    private void showCopyDialog(final String str) {
        new DialogHelper().showDialog(this, null, null, true, true, "", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clip = (ClipboardManager) MyApplication.getAppContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("", str);
                        clip.setPrimaryClip(clipData);
                        ToastUtil.showToast("");
                    }
                }, null);
    }

    /**
     * Fetches server messages newer than flag; while flag is still "0" it first reads the last
     * stored flag for this consultation, so a position saved earlier is reused.
     */
    private void loadNextPage() {
        // Without detail nothing is requested, and the refresh is ended with the same
        // refreshList.j() call the other finishing paths make.
        if (detail == null) {
            refreshList.j();
            return;
        }
        if (!"0".equals(flag)) {
            loadReversions(flag, true);
        } else {
            ReversionRepository.getInstance().queryFlag(interrogationId, new ResultCallback() {

                @Override
                public void onResult(boolean successful, Intent intent) {
                    // The stored value replaces the in-memory flag before it is sent, so later
                    // pages skip this lookup unless flag is "0" again.
                    if (successful) {
                        flag = intent.getStringExtra("flag");
                        loadReversions(flag, true);
                    } else {
                        refreshList.j();
                        loading = false;
                    }
                }
            });
        }
    }


    /**
     * Guard for loadConsultDetail: set only there and cleared when its reply arrives, at the end
     * of each paging path and by cancelOrder, so only a detail request still waiting blocks a new
     * one.
     */
    private boolean loading;

    /**
     * Posts lastUpdateTime and, on success, takes the remaining follow-up count and prompt from
     * the reply, merges the returned messages into the list and saves them; the reply's own
     * lastUpdateTime becomes the new flag once the save succeeds.
     */
    private void loadReversions(final String lastUpdateTime, final boolean
            showLoading) {
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("interrogationId", interrogationId);
        requestData.put("lastUpdateTime", lastUpdateTime);

        sendLegacyRequestWithLoading("/api/interrogation/getReversionList", requestData, new
                HttpParseListener() {

                    @Override
                    public void onParseHttpResponse(String response) {
                        BaseRequest baseRequest = new BaseRequest();
                        HttpRequestResponse httpRequestResponse =
                                baseRequest.parseResponse(response);
                        if (showLoading) {
                            dismissLoading();
                        }
                        // The refresh end and the loading reset run for every reply, failed ones
                        // included, before the result is checked.
                        refreshList.j();
                        loading = false;
                        if (httpRequestResponse.result) {
                            ResponseGetReversionList reversionList = baseRequest
                                    .parseElement(httpRequestResponse.data, ResponseGetReversionList
                                            .class);
                            if (reversionList != null) {
                                leftAnswerTimes = reversionList.getLeftAnswerTimesInt();
                                answerPrompt = reversionList.getLeftAnswerTimesPrompt();

                                List<Reversion> list = reversionList.getList();
                                // A reply with no list still updates the follow-up count and
                                // prompt but leaves flag as it was, so the next request sends the
                                // same lastUpdateTime.
                                if (list != null) {
                                    updateLocalReversions(list);
                                    saveReversionList
                                            (list, true, reversionList.getLastUpdateTime());
                                }
                            }
                        }

                    }
                }, showLoading);
    }

    /**
     * Reads up to 20 cached messages starting from requestTime and appends them; anchorToBottom
     * decides whether the list keeps scrolling to its end, and canLoadMore chains on to
     * loadNextPage so server updates follow the cached page.
     */
    private void loadLocalReversions(final boolean anchorToBottom, final boolean
            canLoadMore) {
        ReversionRepository.getInstance().queryReversionPage(interrogationId,
                requestTime, 20, new ResultCallback() {
                    @Override
                    public void onResult(boolean successful, Intent intent) {
                        if (successful) {
                            // The repository returns the next cursor; keeping it here makes the
                            // following call continue from where this page ended.
                            requestTime = intent.getStringExtra("requestTime");
                            List<Reversion> infoList = (List<Reversion>) intent
                                    .getSerializableExtra("reversionList");
                            LogUtil.logError("" + infoList);

                            // An empty page changes neither the list nor its transcript mode.
                            if (infoList.size() > 0) {
                                appendLocalReversions(infoList);
                                // appendLocalReversions has just disabled scrolling, and this line
                                // runs after it, so an anchored load turns scrolling back on.
                                // Example: the first load passes true, true and opens at the
                                // list's end; the pull refresh passes false, false and keeps the
                                // view where it is.
                                if (anchorToBottom) {
                                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                } else {
                                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                                }
                            }
                            // Without chaining this path finishes the refresh itself; with
                            // chaining, loadNextPage's reply does.
                            if (canLoadMore) {
                                loadNextPage();
                            } else {
                                refreshList.j();
                                loading = false;
                            }
                        } else {
                            refreshList.j();
                            loading = false;
                        }
                    }
                });
    }

    /**
     * Looks up the header views inside headView and the rest in the activity layout, wires click
     * handlers to onClick, and hides the parts that updateStatusViews and updateBottomBar show
     * later.
     */
    @Override
    protected void initViews() {
        //概括部分
        payLeftTimeAttentionText = (TextView) headView.findViewById(R.id.tv_imgtext_PayLeftTimeAttention);
        payLeftTimeLayout = (LinearLayout) headView.findViewById(R.id.ll_doctor_PayLeftTimeAttention);
        expertTimeLayout = (LinearLayout) headView.findViewById(R.id.ll_doctor_expert_time);
        patientInfoView = (ConsultDetailPatientInfoView) headView.findViewById(R.id.cdp_netcousult_patient_info);
        photoGrid = (ExpandedGridView_H) headView.findViewById(R.id.egv_netcousult_details_photos);
        inputEdit = (EditText) findViewById(R.id.et_netcousult_sendtext);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_netcousult_details_lsit);

        // Empty 15 dp footer that leaves space under the last message.
        View footView = new View(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)
                DensityUtil.dpToPx(this, 15)));
        ListView refreshableView = refreshList.getRefreshableView();
        refreshableView.addFooterView(footView);

        doctorInfoLayout = (LinearLayout) findViewById(R.id.ll_netcousult_doctorInfo);
        doctorImage = (ImageView) findViewById(R.id.iv_headerview_doctorimage);
        doctorNameText = (TextView) findViewById(R.id.tv_headerview_doctor_info1);
        sectionText = (TextView) findViewById(R.id.tv_headerview_doctor_info2);
        endServiceText = (TextView) findViewById(R.id.tv_netcousult_doctorInfo_endservice);
        feedbackLayout = (LinearLayout) findViewById(R.id.layout_imagetext_detail_feedback);
        feedbackText = (TextView) findViewById(R.id.tv_imagetext_detail_feedback);//底部提示文字
        topPayBar = findViewById(R.id.ll_netcousult_topay_bar);
        totalMoneyText = (TextView) findViewById(R.id.tv_topay_bar_total_money);
        cancelButton = (Button) findViewById(R.id.btn_indent_cancle);
        topPayLeftTimeText = (TextView) headView.findViewById(R.id.tv_imgtext_topay_left_time);
        sendLayout = (LinearLayout) findViewById(R.id.ll_netcousult_send);
        statusText = (TextView) findViewById(R.id.tv_netcousult_foot_textstatus);
        sendButton = (TextView) findViewById(R.id.tv_netcousult_send);
        voiceIcon = (ImageView) findViewById(R.id.tv_netcousult_voice);
        floatTips = (ViewGroup) ViewUtils.findView(this, R.id.layout_consult_float_tips);
        popButton = (ImageButton) findViewById(R.id.ib_popWindow);
        leftHourText = (TextView) ViewUtils.findView(this, R.id.tv_left_hour);
        // Kept INVISIBLE until the first detail tells updateStatusViews whether replies are
        // allowed.
        sendLayout.setVisibility(View.INVISIBLE);

        voiceIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        headView.findViewById(R.id.ll_consult_detail_pic).setOnClickListener(this);
        popButton.setOnClickListener(this);
        leftHourText.setOnClickListener(this);
        endServiceText.setOnClickListener(this);
        findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).setOnClickListener(this);
        findViewById(R.id.iv_interrogation_detail_addphoto_select).setOnClickListener(this);
        findViewById(R.id.btn_topay_bar).setOnClickListener(this);  //付款按钮

        moreButton = findViewById(R.id.iv_netcousult_more_button);
        inputTextButton = findViewById(R.id.tv_netcousult_show_input_text);
        inputVoiceButton = findViewById(R.id.tv_netcousult_show_input_voice);
        buttonArea = findViewById(R.id.ll_interrogation_detail_button_area);

        moreButton.setOnClickListener(this);
        inputTextButton.setOnClickListener(this);
        inputVoiceButton.setOnClickListener(this);

        cancelButton.setOnClickListener(this);

        detailsLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details);
        detailNameText = (TextView) headView.findViewById(R.id.tv_netcousult_details_name);
        detailTimeText = (TextView) headView.findViewById(R.id.tv_netcousult_details_time);
        detailContentText = (TextView) headView.findViewById(R.id.tv_netcousult_details_content);
        detailExperienceText = (TextView) headView.findViewById(R.id.tv_netcousult_details_experience);
        continuedLayout = (LinearLayout) headView.findViewById(R.id.ll_netcousult_details_continued);
        continuedText = (TextView) headView.findViewById(R.id.tv_netcousult_details_continued);

        // The header grid only previews; its delete and add events are ignored.
        photoGrid.setOnGridItemClick(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(int position) {
                previewImage(position);
            }

            @Override
            public void onDeleteClick(int positon) {
            }

            @Override
            public void onAddClick() {
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Whitespace-only text counts as empty. Example: "  " trims to "" and keeps the more
            // button showing.
            @Override
            public void afterTextChanged(Editable s) {
                String content = inputEdit.getText().toString().trim();
                setSendVisible(!TextUtils.isEmpty(content));
            }
        });

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text box closes the photo button area.
                if (hasFocus) {
                    buttonArea.setVisibility(View.GONE);
                }
            }
        });

        feedbackLayout.setVisibility(View.GONE);

        // voiceButton must be found before initVoiceRecorder hands it the recorder.
        voiceButton = (VoiceButton) findViewById(R.id.btn_voiceButton);
        initVoiceRecorder();
    }

    /**
     * The send button and the more button share one place; after each call exactly one of them is
     * visible.
     */
    private void setSendVisible(boolean show) {
        if (show) {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Connects a VoiceRecorder to the voice button: finished recordings are sent as voice
     * messages, starting a recording stops any playback, and files go to a temp path from
     * DownloadHelper. A background thread then asks the button to refresh its recording state
     * about ten times a second until the activity is destroyed.
     */
    private void initVoiceRecorder() {
        VoiceRecorder.RecordCallback callback = new VoiceRecorder.RecordCallback() {
            @Override
            public void onRecordFinished(File file) {
                // A null or missing file sends nothing.
                if (file != null && file.exists()) {
                    LogUtil.logWarning(file.getAbsolutePath() + " " + file.exists());
                    sendVoice(file);
                }
            }

            @Override
            public void onRecordStarted() {
                audioPlayer.release();
            }

            @Override
            public String getFilePath() {
                return DownloadHelper.createTempPathWithExtension("");
            }
        };
        VoiceRecorder recoder = new VoiceRecorder(callback);
        voiceButton.setMediaRecoderHelper(recoder);

        // 页面销毁前每100毫秒刷新一次录音按钮状态
        new Thread() {
            @Override
            public void run() {
                // Loops until onDestroy sets destroyed; an interrupted sleep is printed and the
                // loop goes on.
                while (!destroyed) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // updateRecordState touches a view, so it is posted to the UI thread instead
                    // of running on this background thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            voiceButton.updateRecordState();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Reads the clip's length through a MediaPlayer, releases it at once, and sends the file with
     * the length in whole seconds; if MediaPlayer.create returns null the file is not sent.
     */
    private void sendVoice(final File file) {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            // Rounded to the nearest second, at least 1. Example: 1499 ms gives 1, 1500 ms gives
            // 2, and 300 ms rounds to 0 and is raised to 1.
            int seconds = (int) Math.round(duration / 1000.0);
            if (seconds < 1) {
                seconds = 1;
            }
            sendMessage("3", null, file, "" + seconds);
        }
    }


    /**
     * Only the first processed path is sent, as a type "2" image message; the camera and album
     * handlers set singleChoice so one photo is expected.
     */
    @Override
    protected void onPhotosProcessed(List<String> filePathList) {
        if (filePathList != null && !filePathList.isEmpty()) {
            sendMessage("2", null, new File(filePathList.get(0)), null);
        }
    }

    @Override
    protected void onPhotoListUpdated() {
    }


    /**
     * Requests the consultation detail unless one is already pending or the activity is finishing.
     * On success it stores detail, resets the follow-up count and the adapter's consult type,
     * redraws all sections, and, when loadReversions is true, chains to the cached and server
     * messages.
     */
    private void loadConsultDetail(final boolean loadReversions, final boolean showLoading) {
        if (loading || isFinishing()) {
            return;
        }
        loading = true;

        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("interrogationId", interrogationId);

        sendLegacyRequestWithLoading("/api/consult/getConsultDetail", requestData, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                if (showLoading) {
                    dismissLoading();
                }
                refreshList.j();
                loading = false;

                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                if (httpRequestResponse.result) {
                    // A parse that returns null also replaces detail, so detail is null again
                    // after such a reply.
                    detail = baseRequest.parseElement(
                            httpRequestResponse.data, InterrogationDetail.class);
                    if (detail != null) {
                        leftAnswerTimes = detail.getButtonInfo().getLeftAnswerTimesInt();
                        adapter.setConsultType(detail.getTeamInfo().getTeamInter());
                        refreshViews();
                        if (loadReversions) {
                            loadLocalReversions(true, true);
                        }

                        // Cleared only after refreshViews, which reads firstLoad to decide on the
                        // close-tips animation and the automatic rating screen.
                        firstLoad = false;
                    }
                }
            }
        }, showLoading);
    }

    /**
     * Sends a text message, going through the prompt dialog first when the server supplied a
     * follow-up prompt.
     */
    private void sendText(@NonNull String input) {
        if (hasAnswerPrompt()) {
            showAnswerPromptDialog(input);
        } else {
            sendMessage("1", input, null, null);
        }
    }

    private boolean hasAnswerPrompt() {
        return !TextUtils.isEmpty(answerPrompt);
    }

    /**
     * The positive button clears the prompt and sends the text; the negative button has no
     * listener, so the text stays in the box and the prompt stays set.
     */
    private void showAnswerPromptDialog(@NonNull final String input) {
        dialogHelper.showTitledConfirmDialog(this, null, answerPrompt, "", "", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                answerPrompt = "";
                sendMessage("1", input, null, null);
            }
        }, null);
    }

    /**
     * Path for new messages: a null Reversion makes sendReversion create, number and add a fresh
     * entry.
     */
    private void sendMessage(String type, String input, File file, String audioDuration) {
        sendReversion(type, input, file, audioDuration, null);
    }

    /**
     * Reads the stored flag, builds the request for the message type ("1" text, "2" image, "3"
     * voice), saves and shows the entry as sending, then posts it to the answer endpoint; the
     * reply marks the entry sent or failed and, on success, merges the server's messages. A
     * non-null reversion is a resend of an existing entry and keeps its uuid and time. If the flag
     * cannot be read, nothing is saved, shown or sent.
     */
    private void sendReversion(final String type, final String input, final File file,
                               final String audioDuration,
                               final Reversion reversion) {
        ReversionRepository.getInstance().queryFlag(interrogationId, new ResultCallback() {

            @Override
            public void onResult(boolean successful, Intent intent) {
                if (successful) {
                    final String lastUpdateTime = intent.getStringExtra("flag");
                    if (!TextUtils.isEmpty(type)) {
                        Map<String, Object> requestData = new HashMap<String, Object>();
                        final Reversion reversion1 = reversion == null ? new Reversion() : reversion;
                        // Each type returns without sending when its content is missing: empty
                        // text, or a file that is null or no longer exists.
                        if (type.equalsIgnoreCase("1")) // 文本
                        {
                            if (TextUtils.isEmpty(input)) {
                                return;
                            }
                            requestData.put("requestContent", input);
                            reversion1.setRequestContent(input);
                        } else if (type.equalsIgnoreCase("2")) // 图片
                        {
                            if (file == null || !file.exists()) {
                                return;
                            }
                            requestData.put("userfile0", file);
                            reversion1.setRequestContent(file.getPath());
                            List<String> filePaths = new ArrayList<String>();
                            filePaths.add(file.getPath());
                            reversion1.setFilePath(filePaths);
                        } else if (type.equalsIgnoreCase("3")) // 录音
                        {
                            if (file == null || !file.exists()) {
                                return;
                            }
                            requestData.put("userfile0", file);
                            reversion1.setRequestContent(file.getPath());
                            requestData.put("audioDuration", "" + audioDuration);
                            reversion1.setAudioDuration(audioDuration);
                        } else {
                            return;
                        }

                        requestData.put("interrogationId", interrogationId);
                        requestData.put("lastUpdateTime", lastUpdateTime);
                        requestData.put("msgType", type);

                        // A new message gets a random uuid and the current time in seconds,
                        // formatted as yyyy-MM-dd HH:mm for display.
                        if (reversion == null) {
                            String uuid = UUID.randomUUID().toString();
                            requestData.put("uuid", uuid);
                            reversion1.setUuid(uuid);
                            reversion1.setRequestTime(AppUtils.getTimestampSeconds());
                            reversion1.setRequestTimeFormat(DateFormatUtil.formatTimestamp(reversion1
                                            .getRequestTime(),
                                    "yyyy-MM-dd HH:mm"));
                        } else {
                            // On a resend reversion1 is the same object already in the list, so
                            // its row is updated in place with the old uuid and time instead of a
                            // new row being added.
                            requestData.put("uuid", reversion.getUuid());
                            reversion1.setUuid(reversion.getUuid());
                            reversion1.setRequestTime(reversion.getRequestTime());
                            reversion1.setRequestTimeFormat(DateFormatUtil.formatTimestamp(reversion1
                                            .getRequestTime(),
                                    "yyyy-MM-dd HH:mm"));
                        }

                        reversion1.setInterrogationId(interrogationId);
                        reversion1.setMsgType(type);
                        reversion1.setDoctorId(detail.getDoctorInfo().getDoctorId());
                        reversion1.setType("2");
                        reversion1.setSending(true);
                        reversion1.setUserIcon(PreferenceHelper.getPreferences().getString("key_user_head_img", ""));
                        // Saved before the request so the cache holds the message as sending while
                        // the request is open.
                        saveReversion(reversion1);

                        // New messages are added with the list set to scroll to its end; resends
                        // only redraw, since their row already exists.
                        if (reversion == null) {
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            adapter.addReversion(reversion1);
                            requestTime = reversion1.getRequestTime();
                            // Images do not count against follow-ups; text and voice lower the
                            // count at once. Example: with 1 left, sending text makes it 0, and
                            // updateStatusViews then replaces the reply row with the used-up
                            // message.
                            if (!TextUtils.equals(type, "2")) {
                                if (leftAnswerTimes > 0) {
                                    leftAnswerTimes--;
                                }
                                inputEdit.setHint("" + leftAnswerTimes + "");
                                inputEdit.setText("");
                                if (leftAnswerTimes < 1) {
                                    updateStatusViews(detail);
                                }
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        sendLegacyRequestWithLoading("/api/interrogation/answer", requestData,
                                new HttpParseListener() {

                                    @Override
                                    public void onParseHttpResponse(String response) {
                                        dismissLoading();
                                        BaseRequest baseRequest = new BaseRequest();
                                        HttpRequestResponse httpRequestResponse =
                                                baseRequest.parseResponse(response);
                                        // Any failed result marks the entry failed and it stops
                                        // showing as sending, so its row can offer a resend.
                                        reversion1.setSendfail(!httpRequestResponse.result);
                                        reversion1.setSending(false);

                                        if (httpRequestResponse.result) {
                                            ResponseAnswer oldHttpResult = baseRequest.parseElement(httpRequestResponse.data, ResponseAnswer
                                                    .class);
                                            if (oldHttpResult != null) {
                                                // The server's count and prompt replace the local
                                                // value lowered when the message was sent.
                                                leftAnswerTimes = oldHttpResult.getLeftAnswerTimes();
                                                answerPrompt = oldHttpResult.getLeftAnswerTimesPrompt();
                                                inputEdit.setHint("" + leftAnswerTimes + "");
                                                if (leftAnswerTimes < 1) {
                                                    updateStatusViews(detail);
                                                }

                                                List<Reversion> reversions = oldHttpResult.getList();
                                                if (reversions != null && !reversions.isEmpty()) {
                                                    adapter.mergeReversions(reversions);
                                                    saveReversionList(reversions, true, oldHttpResult.getFlag());
                                                }
                                            }
                                        }

                                        // Saved again after the reply so the cached copy carries
                                        // the final sending and failed state.
                                        saveReversion(reversion1);
                                        adapter.notifyDataSetChanged();
                                    }

                                }, false);
                    }
                }
            }
        });

    }

    /**
     * Clears the failed mark and shows the entry as sending again, then repeats the send with its
     * stored content: for text the content is the text, for images and voice it is the local file
     * path that sendReversion stored on the first send.
     */
    private void resendReversion(Reversion reversion) {
        reversion.setSending(true);
        reversion.setSendfail(false);
        String type = reversion.getMsgType();
        String input = reversion.getRequestContentString();
        File file = null;
        if (type.equalsIgnoreCase("1")) {
            input = reversion.getRequestContentString();
        } else {
            file = new File(reversion.getRequestContentString());
        }
        sendReversion(type, input, file, reversion.getAudioDuration(), reversion);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Redraws every section from detail; updateCloseTips runs before the floatTips check so the
     * check sees the current close message.
     */
    private void refreshViews() {
        updateDoctorInfo(detail);
        updateCloseTips();
        fillDetailViews();
        updateBottomBar();
        updateStatusViews(detail);
        // The fade-in plays only on the first successful load, not on the five-minute reloads.
        if (firstLoad && floatTips.getVisibility() == View.VISIBLE) {
            showCloseTips();
        }
        adapter.setRecommendDoctorTips(detail.getRecommendDoctorText());
        adapter.setRecommendDrugTips(detail.getRecommendDrugText());
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a cached page only after detail has loaded and turns off auto-scrolling so the added
     * rows do not move the view; loadLocalReversions may turn it on again afterwards.
     */
    private void appendLocalReversions(List<Reversion> reversionList) {
        if (detail != null)//如果初始化界面成功
            if (reversionList != null && reversionList.size() > 0) {
                LogUtil.logError("list===========" + reversionList);
                adapter.appendReversions(reversionList);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
    }

    /**
     * Applies server messages to the list only after detail has loaded and turns on auto-scrolling
     * so new replies come into view.
     */
    private void updateLocalReversions(List<Reversion> reversionList) {
        if (detail != null)//如果初始化界面成功
            if (reversionList != null && reversionList.size() > 0) {
                LogUtil.logError("list===========" + reversionList);
                adapter.updateReversions(reversionList);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
    }

    /**
     * Hides the pay bar, reply row and status line, then shows what the status calls for: the
     * reply row or a used-up message for active statuses, a closed message, the pay bar for status
     * "10", or review and refund messages for "11", "12", "13" and "101". Any other status leaves
     * all three hidden.
     */
    private void updateStatusViews(InterrogationDetail detail) {
        topPayBar.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // Undoes the clickability that setOnClickListener turned on in a refund case, so a later
        // status does not leave a tappable status line.
        statusText.setClickable(false);
        cancelButton.setText(detail.getButtonInfo().getCancelOrderMsg());

        //设置底部状态时，要考虑到是否开启语音追问
        switch (detail.getStatus()) {
            case "1":
            case "3":
            case "2":
            case "7":
            case "8":
            case "9":

                // Zero or a negative count ends replying. Example: leftAnswerTimes 0 shows the
                // used-up message; 2 shows the reply row with hint "2".
                if (leftAnswerTimes < 1) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("回复机会已用完，如需提问请提交新的咨询");
                } else {
                    sendLayout.setVisibility(View.VISIBLE);
                    inputEdit.setHint("" + leftAnswerTimes + "");
                }

                // When voice input is not offered, text input is forced and both input-mode
                // toggles are hidden so the user cannot switch.
                if (!this.detail.getButtonInfo().showVoiceButton()) {
                    showTextInput();
                    inputTextButton.setVisibility(View.GONE);
                    inputVoiceButton.setVisibility(View.GONE);
                }
                break;
            case "4":
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("您的问题已经关闭");
                break;
            case "15":
            case "16":
            case "18":
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("您的问题已经关闭");
                break;
            case "10":
                //待付款
                if ("1".equals(detail.getOrderInfo().getToPay())) {
                    // The bar appears only when toPay is "1"; the amount is the server's text
                    // shown unchanged.
                    totalMoneyText.setText(detail.getOrderInfo().getOrderAmount());
                    topPayBar.setVisibility(View.VISIBLE);
                    if (payOnEntry) {
                        payOnEntry = false;
                        payOrder();
                    }
                    if ("1".equals(detail.getButtonInfo().getCancelOrderButton())) {
                        //是否显示取消订单按钮
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }
                } else {
                    topPayBar.setVisibility(View.GONE);
                }
                break;
            case "11":
                //更换医生审核中
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("更换医生：禾乐审核处理中");
                break;
            case "12":
                //退款审核中
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("退款中：禾乐审核处理中，点击查看详情>>");
                statusText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openRefundDetail();
                    }
                });
                break;
            case "13":
                //退款成功
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已退款：退款成功，点击查看详情>>");
                statusText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openRefundDetail();

                    }
                });
                break;

            case "101":
                //医生集团更换审核中
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("更换医生集团：禾乐审核处理中");
                break;

            default:
                break;
        }
    }

    /**
     * Loads the help-words data and opens a web page at the refund-detail URL with the order's
     * refundId appended.
     */
    private void openRefundDetail() {
        if (detail != null && detail.getOrderInfo() != null) {
            HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                @Override
                public void whenHelpWordsGeted(DailPurchasingService data) {
                    String url = data.getRefundDetailUrl();
                    CommonWebviewActivity.start(NetImageTextInfoActivity.this, url + detail.getOrderInfo().getRefundId());
                }
            });
        }
    }

    /**
     * Fills the question summary and the patient-info view from detail; a closed consultation
     * shows the patient-info view, an open one the summary.
     */
    private void fillDetailViews() {
        String detailName;
        // Joins name, sex and age with spaces and appends isCuredCn directly. Example: name "P",
        // sex "M", age "30", isCuredCn "X" give "P M 30X"; the patient getters turn null into "",
        // so empty fields leave only the spaces.
        detailName = detail.getPatientInfo().getPatientName() + " "
                + detail.getPatientInfo().getSexCn() + " " + detail.getPatientInfo().getAge() + ""
                + detail.getIsCuredCn();
        detailNameText.setText(detailName);
        detailTimeText.setText(detail.getAskTimeCn());
        detailContentText.setText(detail.getAskContent());
        setOptionalText(detailExperienceText, detail.getTreatmentExperience());

        // The duration row appears only when illnessConditionType is not empty.
        if (!TextUtils.isEmpty(detail.getIllnessConditionType())) {
            continuedLayout.setVisibility(View.VISIBLE);
            continuedText.setText(detail.getIllnessConditionType());
        } else {
            continuedLayout.setVisibility(View.GONE);
        }

        setOptionalText(patientInfoView.nameView, detail.getPatientInfo().getPatientName());
        setOptionalText(patientInfoView.sexView, detail.getPatientInfo().getSexCn());
        setOptionalText(patientInfoView.ageView, detail.getPatientInfo().getAge());
        setOptionalText(patientInfoView.describeView, detail.getAskContent());
        setOptionalText(patientInfoView.heightView, detail.getPatientInfo().getHeight());
        setOptionalText(patientInfoView.weightView, detail.getPatientInfo().getWeight());
        setOptionalText(patientInfoView.bloodTypeView, detail.getPatientInfo().getBloodType());
        setOptionalText(patientInfoView.timeView, detail.getAskTimeCn());

        // getMedicalInformation and getBloodPressure create empty objects when missing, so these
        // chains need no null checks.
        setOptionalText(patientInfoView.systolicView, detail.getMedicalInformation().getBloodPressure()
                .getHigh());
        setOptionalText(patientInfoView.diastolicView, detail.getMedicalInformation().getBloodPressure()
                .getLow());
        setOptionalText(patientInfoView.pulseView, detail.getMedicalInformation().getSphygmus());
        setOptionalText(patientInfoView.breathView, detail.getMedicalInformation().getRespiratoryRate());
        setOptionalText(patientInfoView.experienceView, detail.getTreatmentExperience());
        patientInfoView.setContinuedTime(detail.getIllnessConditionType());

        if ("1".equals(detail.getIsClosed())) {
            setTitleText("");
            patientInfoView.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
        } else {
            setTitleText("");
            patientInfoView.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
        }

        // The grid receives the list even when it is empty or null, and is hidden in that case.
        List<String> photoList = detail.getImgfile();
        photoGrid.showPhotos(photoList, this);
        if (photoList != null && !photoList.isEmpty()) {
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            photoGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bubble only when closeMsg is not empty, clearing the old text otherwise.
     */
    private void updateCloseTips() {
        if (TextUtils.isEmpty(detail.getButtonInfo().getCloseMsg())) {
            leftHourText.setText(null);
            floatTips.setVisibility(View.GONE);
        } else {
            leftHourText.setText(detail.getButtonInfo().getCloseMsg());
            floatTips.setVisibility(View.VISIBLE);
        }
    }

    // 刷新付款剩余时间提示与底部服务按钮区域
    private void updateBottomBar() {
        // Builds the service area from up to four items: the area message, an apply button, a
        // separator item when both buttons show, and a view-reasons button; the area stays hidden
        // when neither button flag is "1".
        feedbackLayout.setVisibility(View.GONE);

        // The pay-time notice is shown only when its text is not empty.
        if (TextUtils.isEmpty(detail.getButtonInfo().getPayLeftTimeAttention())) {
            payLeftTimeLayout.setVisibility(View.GONE);
        } else {
            payLeftTimeLayout.setVisibility(View.VISIBLE);
            payLeftTimeAttentionText.setText(detail.getButtonInfo()
                    .getPayLeftTimeAttention());
        }

        feedbackText.setText("");
        boolean showApplyService = "1".equals(detail.getButtonInfo().getApplyServiceButton());
        boolean showViewService = "1".equals(detail.getButtonInfo().getViewServiceButton());

        if (!showApplyService && !showViewService) {
            feedbackLayout.setVisibility(View.GONE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            // Both buttons are drawn in the default_green color resource.
            int refundColor = getResources().getColor(R.color.default_green);

            List<ActionButton> itemList = new ArrayList<ActionButton>();
            itemList.add(ActionButton.create(detail.getButtonInfo().getApplyServiceMsg() + ""));
            if (showApplyService) {
                itemList.add(ActionButton.create(AppUtils.nullToEmpty(detail.getButtonInfo()
                        .getApplyServiceButtonName()), refundColor, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showContactMenu();
                    }
                }));
            }

            if (showViewService) {
                if (showApplyService) {
                    itemList.add(ActionButton.create(""));
                }

                // Only non-empty reasons are kept. Example: a refund reason with an empty
                // change-doctor reason gives a one-element array; with both empty the button does
                // nothing.
                final String code1 = detail.getButtonInfo().getApplyRefundFailReason();
                final String code2 = detail.getButtonInfo().getApplyChgDocFailReason();
                final List<String> codeList = new ArrayList<String>();
                if (!TextUtils.isEmpty(code1)) {
                    codeList.add(code1);
                }
                if (!TextUtils.isEmpty(code2)) {
                    codeList.add(code2);
                }

                itemList.add(ActionButton.create(AppUtils.nullToEmpty(detail.getButtonInfo()
                        .getViewServiceButtonName()), refundColor, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!codeList.isEmpty()) {
                            String[] array = codeList.toArray(new String[codeList.size()]);
                            new DialogHelper().showImageTextDialog(NetImageTextInfoActivity.this, array);
                        }
                    }
                }));
            }

            ViewUtils.setActionButtons(feedbackText, itemList);
        }
    }

    /**
     * Draws the doctor card in one of three ways: the on-duty team when zdDoctor is not "2", a
     * doctor group when teamInter is "1", or a single doctor with title, hospital and department.
     * It also decides whether endServiceText is shown and, on the first load, may open the rating
     * screen.
     */
    private void updateDoctorInfo(InterrogationDetail detail) {
        doctorInfoLayout.setVisibility(View.VISIBLE);
        endServiceText.setVisibility(View.GONE);

        // Any value other than "2", including null, counts as on-duty.
        boolean zdDoctor = !"2".equals(detail.getZdDoctor());
        boolean isTeam = "1".equals(detail.getTeamInfo().getTeamInter());
        String doctorName;
        String sectionName;
        if (zdDoctor) {
            //值班
            new BaseRequest().loadImage(MyApplication.getAppContext(), detail
                            .getDoctorInfo().getDoctorImage(), doctorImage,
                    R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

            doctorName = detail.getDoctorInfo().getDoctorName();
            sectionName = detail.getDoctorInfo().getSectionName();

            View.OnClickListener onGotoOnDutyListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NetImageTextInfoActivity.this,
                            DoctorOnDutyActivity.class);
                    intent.putExtra("zdDoctor", detail.getZdDoctor());
                    startActivity(intent);
                }
            };
            // Only the on-duty branch hands the adapter a head click listener.
            adapter.setOnHeadClickListener(onGotoOnDutyListener);
        } else if (isTeam) {
            new BaseRequest()
                    .loadImage(MyApplication.getAppContext(), detail.getDoctorInfo().getDoctorImage(),
                            doctorImage,
                            R.drawable.ico_yishengjituan, R.drawable.ico_yishengjituan);

            doctorName = detail.getDoctorInfo().getDoctorName();
            // Longer group descriptions are cut. Example: a 25-character text shows its first 20
            // characters plus "..."; one of exactly 20 is shown whole.
            if (!TextUtils.isEmpty(detail.getTeamInfo().getGoodAspectsNew()) && detail.getTeamInfo().getGoodAspectsNew().length() > 20)
                sectionName = detail.getTeamInfo().getGoodAspectsNew().substring(0, 20) + "...";
            else
                sectionName = detail.getTeamInfo().getGoodAspectsNew();
        } else {
            new BaseRequest()
                    .loadImage(MyApplication.getAppContext(), detail.getDoctorInfo().getDoctorImage(),
                            doctorImage,
                            R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

            doctorName = detail.getDoctorInfo().getDoctorName() + "/"
                    + detail.getDoctorInfo().getDoctorLevelCn();
            sectionName = detail.getDoctorInfo().getHospitalName() + "    "
                    + detail.getDoctorInfo().getSectionName();
        }

        doctorNameText.setText(doctorName);
        sectionText.setText(sectionName);

        doctorImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On-duty cards open DoctorOnDutyActivity; others first ask the server whether the
                // doctor may be viewed.
                if (zdDoctor) {
                    Intent intent = new Intent(NetImageTextInfoActivity.this,
                            DoctorOnDutyActivity.class);
                    intent.putExtra("zdDoctor", detail.getZdDoctor());
                    startActivity(intent);
                } else {
                    checkDoctorValid(detail.getDoctorInfo().getDoctorId());
                }
            }
        });

        // With status "2" the review button only appears; with any other status the first load
        // also opens the rating screen directly.
        if ("2".equals(detail.getStatus())) {
            if ("1".equals(this.detail.getButtonInfo().getShowReviewButton())) {
                endServiceText.setVisibility(View.VISIBLE);
                endServiceText.setText("");
            }
        } else {
            if ("1".equals(this.detail.getButtonInfo().getShowReviewButton())) {
                endServiceText.setVisibility(View.VISIBLE);
                endServiceText.setText("");
                if (firstLoad) {
                    openRating();
                }
            }

        }

        // The complete button shares endServiceText and turns it on whatever the review flag says.
        if ("1".equals(this.detail.getButtonInfo().getShowCompleteButton())) {
            //完成咨询 显示
            endServiceText.setVisibility(View.VISIBLE);
            endServiceText.setText("");
        }
    }

    /**
     * Dispatches the clicks registered in initViews; the end-service text and the title bar's
     * right button both open the rating screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_netcousult_doctorInfo_endservice:
                //评价
            case R.id.btn_title_bar_right:
                openRating();
                break;

            case R.id.ib_popWindow:
            case R.id.tv_left_hour:
                toggleCloseTips();
                break;

            case R.id.tv_netcousult_show_input_voice:
                requestVoiceInput();
                hideKeyboard();
                break;

            case R.id.tv_netcousult_show_input_text:
                showTextInput();
                break;

            case R.id.tv_netcousult_send:
                sendText(inputEdit.getEditableText().toString().trim());
                break;

            case R.id.iv_netcousult_more_button:
                // The more button toggles the photo area; opening it first clears focus, hides the
                // keyboard and switches back to text input.
                if (buttonArea.getVisibility() == View.VISIBLE) {
                    buttonArea.setVisibility(View.GONE);
                } else {
                    inputEdit.clearFocus();
                    hideKeyboard();
                    showTextInput();
                    buttonArea.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_interrogation_detail_addphoto_bycamera:
                // Camera and album reset photos to a single empty LocalPhotoItem and set
                // singleChoice before opening, so one photo is picked per message.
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

            case R.id.tv_netcousult_voice:
                // Results for this activity as RecognizerDialogListener arrive in onResult, which
                // appends them to the text box.
                new SpeechRecognizerHelper(this, this).requestPermissionAndStart();
                break;

            case R.id.ll_consult_detail_pic:
                previewImage(0);
                break;

            case R.id.btn_indent_cancle:
                showCancelDialog();
                break;

            case R.id.btn_topay_bar:
                payOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the rating screen's extras for one of three cases: the on-duty team and groups send
     * doctorId "0" with empty hospital and level, while a single doctor sends the doctor's own id,
     * title, hospital and department.
     */
    private void openRating() {
        // Same on-duty rule as updateDoctorInfo: anything but "2", including a null value turned
        // into "null", counts as on-duty.
        boolean zdDoctor = !"2".equals("" + detail.getZdDoctor());
        Intent intent = new Intent(this, UserRatingActivity.class);

        if (zdDoctor) {
            // 值班医生
            intent.putExtra("doctorName", "值班医生团队");
            intent.putExtra("sectionName", "");
            intent.putExtra("doctorId", "0");
            intent.putExtra("hospitalName", "");
            intent.putExtra("doctorLevel", "");
        } else {
            if ("1".equals(detail.getTeamInfo().getTeamInter())) {
                // 问题集团
                intent.putExtra("doctorName", detail.getDoctorInfo().getDoctorName());
                intent.putExtra("sectionName", detail.getTeamInfo().getGoodAspectsNew());

                intent.putExtra("doctorId", "0");
                intent.putExtra("hospitalName", "");
                intent.putExtra("doctorLevel", "");
            } else {
                // 问题指定医生
                intent.putExtra("doctorId", detail.getDoctorInfo().getDoctorId());
                intent.putExtra("doctorName", detail.getDoctorInfo().getDoctorName());
                intent.putExtra("doctorLevel", detail.getDoctorInfo().getDoctorLevelCn());
                intent.putExtra("hospitalName", detail.getDoctorInfo().getHospitalName());
                intent.putExtra("sectionName", detail.getDoctorInfo().getSectionName());
            }
        }

        intent.putExtra("doctorImage", detail.getDoctorInfo().getDoctorImage());
        intent.putExtra("interrogationId", detail.getInterrogationId());
        intent.putExtra("interrogationType", "1");
        startActivityForResult(intent, REQ_RATING);
    }

    /**
     * Lists only the options whose button flags are "1", with group wording when teamInter is "1",
     * and adds the cancel entry last; with no options no dialog is shown. The labels must match
     * the case strings in handleContactOption, which dispatches on the label text.
     */
    private void showContactMenu() {
        boolean contactPlatform = "1".equals(this.detail.getButtonInfo().getContactPlatformButton());
        boolean remindDoctor = "1".equals(this.detail.getButtonInfo().getRemindDoctorButton());
        boolean changeDoctor = "1".equals(this.detail.getButtonInfo().getApplyChgDocButton());
        boolean applyRefund = "1".equals(this.detail.getButtonInfo().getApplyRefundButton());
        List<String> contacts = new ArrayList<String>();
        boolean isTeam = "1".equals(detail.getTeamInfo().getTeamInter());
        if (contactPlatform) {
            contacts.add("联系平台");
        }
        if (remindDoctor) {
            if (isTeam) {
                contacts.add("催医生集团回复");
            } else {
                contacts.add("催医生回复");
            }
        }
        if (changeDoctor) {
            if (isTeam) {
                contacts.add("申请更换医生集团");
            } else {
                contacts.add("申请更换医生");
            }
        }
        if (applyRefund) {
            contacts.add("申请退款");
        }
        if (contacts.isEmpty()) {
            return;
        } else {
            contacts.add("取消");
        }

        final String[] options = contacts.toArray(new String[contacts.size()]);
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showListDialog(this, options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleContactOption(options[which]);
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the server whether the doctor can be viewed, sending the team id too; a "1" answer
     * opens the group or doctor page, anything else shows the server's prompt as a toast.
     */
    private void checkDoctorValid(final String doctorId) {
        if (detail == null) {
            return;
        }

        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("doctorId", doctorId);
        requestData.put("teamId", detail.getTeamInfo().getTeamId());
        sendLegacyRequestWithLoadingDialog("/api/doctor/getDoctorIsValid", requestData, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                if (httpRequestResponse.result) {
                    IsDoctorValid valid = baseRequest.parseElement(
                            httpRequestResponse.data, IsDoctorValid.class);
                    if (valid != null) {
                        if (valid.isDoctorValid()) {
                            openDoctorOrTeam(doctorId, "1".equals(detail.getTeamInfo().getTeamInter()), detail.getTeamInfo().getTeamId());
                        } else {
                            Toast.makeText(getApplicationContext(), valid.getPrompt(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Group consultations open the team page by teamId; others open the doctor page by doctorId.
     */
    private void openDoctorOrTeam(String doctorId, boolean isTeam, String teamId) {
        if (isTeam) {
            Intent intent = new Intent(this, TeamDetailsActivity.class);
            intent.putExtra("teamId", teamId);
            intent.putExtra("from", 3018);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DoctorDetailActivity.class);
            intent.putExtra("doctorId", doctorId);
            startActivity(intent);
        }
    }

    /**
     * Cancels the order by bizType and the consultation id; on success it shows a toast and
     * reloads the detail with a loading indicator, resetting loading first so the reload is not
     * skipped.
     */
    private void cancelOrder() {
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("bizType", detail.getBizType());
        requestData.put("bizId", interrogationId);
        sendLegacyRequestWithLoadingDialog("/api/diagnosis/cancelOrder", requestData, new HttpParseListener() {

            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                if (httpRequestResponse.result) {
                    Toast.makeText(NetImageTextInfoActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                    loading = false;
                    loadConsultDetail(false, true);
                }
            }
        });
    }

    /**
     * Asks for the record-audio permission; when granted it hides the text box, photo area and
     * send button, and shows the voice button with a switch back to text when voice input is
     * allowed or detail has not loaded.
     */
    private void requestVoiceInput() {
        new PermissionRequest2(this, "android.permission.RECORD_AUDIO", "该功能需要录音权限", new Callback2() {
            @Override
            public void callback(Object data) {
                onPermissionResult((Boolean) data);
            }

            public void onPermissionResult(Boolean result) {
                if (result) {
                    buttonArea.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.GONE);
                    setSendVisible(false);
                    if (detail == null || detail.getButtonInfo().showVoiceButton()) {
                        voiceButton.setVisibility(View.VISIBLE);
                        inputTextButton.setVisibility(View.VISIBLE);
                        inputVoiceButton.setVisibility(View.GONE);
                    }
                }
            }
        }).request(true);
    }

    /**
     * Shows the text box and closes the photo area; the voice controls are switched only when
     * voice input is allowed or detail has not loaded.
     */
    private void showTextInput() {
        buttonArea.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        if (detail == null || detail.getButtonInfo().showVoiceButton()) {
            voiceButton.setVisibility(View.GONE);
            inputTextButton.setVisibility(View.GONE);
            inputVoiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens payment for the current order unless detail is missing or the amount is the text "0";
     * the page title is built from the business type and doctor, and the result returns under
     * REQ_TOPAY_BAR_PAY.
     */
    private void payOrder() {
        if (detail == null || "0".equals(detail.getOrderInfo().getOrderAmount())) {
            return;
        }
        String coupon = ToPayActivity.getPayTitle(detail.getBizType(), detail.getDoctorInfo()
                .getDoctorName(), detail.getDoctorInfo().getDoctorLevelCn());
        ToPayActivity.startLegacy(this, detail.getBizId(), detail.getBizType(), detail.getOrderInfo()
                        .getOrderId(), coupon, detail.getOrderInfo().getOrderAmount(),
                detail.getDoctorInfo().getDoctorId(), REQ_TOPAY_BAR_PAY);
    }

    /**
     * 预览大图
     *
     * @param position
     */
    private void previewImage(int position) {
        // Does nothing without photos; otherwise the gallery opens at the photo at position, which
        // callers take from the header grid or pass as 0.
        if (detail == null || detail.getImgfile() == null || detail.getImgfile().isEmpty()) {
            return;
        }
        showGallery(detail.getImgfile().get(position));
    }

    /**
     * For 113 and 1006 a successful result runs PhotoProcessTask over photos. Rating, team change,
     * refund and payment reload the detail and messages only on RESULT_OK; doctor change reloads
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 113:
            case 1006:
                if (resultCode == RESULT_OK) {
                    new PhotoProcessTask().execute(photos);
                }
                break;
            case REQ_RATING:
            case REQ_CHANGE_TEAM:
            case REQ_REFUND:
                // 评价、更换医生集团、申请退款
            case REQ_TOPAY_BAR_PAY:
                // 返回成功后刷新数据
                if (resultCode == RESULT_OK) {
                    loadConsultDetail(false, true);
                    loadReversions(flag, false);
                }
                break;
            case REQ_CHANGE_DOCTOR:
                // 更换医生
                loadConsultDetail(false, true);
                loadReversions(flag, false);
                break;

            default:
        }
    }

    /**
     * Sends on an Enter key-down only, with the text untrimmed, unlike the send button; editor
     * actions that arrive without a key event are not handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendText(v.getEditableText().toString());
            handled = true;
        }
        return handled;
    }

    /**
     * Recognition errors are ignored.
     */
    @Override
    public void onError(SpeechError error) {

    }

    /**
     * Each result's words are appended to what is already in the box, so results that arrive in
     * several parts build up in order.
     */
    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        String text = SpeechJsonParser.parseWords(recognizerResult.getResultString());
        StringBuffer sb = new StringBuffer(inputEdit.getText()).append(text);
        inputEdit.setText(sb.toString());
    }

    /**
     * isShown is false while the text is INVISIBLE after a fade-out, so the next tap fades it back
     * in.
     */
    private void toggleCloseTips() {
        if (leftHourText.isShown()) {
            hideCloseTips();
        } else {
            showCloseTips();
        }
    }

    private void hideCloseTips() {
        leftHourText.startAnimation(getFadeOutAnimation());
    }

    private void showCloseTips() {
        leftHourText.startAnimation(getFadeInAnimation());
    }

    /**
     * Loaded once from R.anim.fade_in with the shared fade-in listener attached.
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


    /**
     * Created once and reused for every fade-in.
     */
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
     * During either fade both controls are disabled so a second tap cannot start another
     * animation; the text is made visible at the start so the fade-in can be seen, and only the
     * fade-out hides it at the end, using INVISIBLE so its space is kept.
     */
    private Animation.AnimationListener createFadeListener(final boolean fadeIn) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popButton.setEnabled(false);
                leftHourText.setEnabled(false);
                leftHourText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popButton.setEnabled(true);
                leftHourText.setEnabled(true);
                if (!fadeIn) {
                    leftHourText.setVisibility(View.INVISIBLE);
                }
            }

        };
    }

    /**
     * Sends a reminder for this consultation; doctor reminders pass an empty teamId, group
     * reminders the group's id, and the toast wording follows teamInter.
     */
    private void remindDoctor(final String interrogationId,
                              final String bizType, String teamId) {
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("bizType", bizType);
        requestData.put("bizId", interrogationId);
        requestData.put("teamId", teamId);
        sendLegacyRequestWithLoading("/api/diagnosis/remindDoc", requestData,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        BaseRequest baseRequest = new BaseRequest();

                        HttpRequestResponse httpRequestResponse = baseRequest
                                .parseResponse(response);

                        dismissLoading();
                        if (httpRequestResponse.result) {
                            if ("1".equals(detail.getTeamInfo().getTeamInter()))
                                ToastUtil.showToast("已发送通知给医生集团，请您耐心等待");
                            else
                                ToastUtil.showToast("已发送通知给医生，请您耐心等待");
                        }
                    }
                }, false);
    }

    /**
     * Runs the action for the chosen menu label; refund, doctor change and team change start
     * activities for a result, so onActivityResult reloads the screen afterwards.
     */
    private void handleContactOption(String s) {
        final String teamId = "" + detail.getTeamInfo().getTeamId();
        final boolean isTeam = "1".equals(detail.getTeamInfo().getTeamInter());

        switch (s) {
            case "取消":
                break;
            case "联系平台":
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService data) {
                        if (data != null) {
                            CommonWebviewActivity.start(NetImageTextInfoActivity.this, data.getCustomerServiceUrl());
                        }
                    }
                });
                break;
            case "申请退款":
                Intent refundIntent = new Intent(this, RefundActivity.class);
                refundIntent.putExtra("bizType", detail.getBizType());
                refundIntent.putExtra("bizId", detail.getBizId());
                refundIntent.putExtra("payChannel", detail.getOrderInfo().getPayChannel());
                refundIntent.putExtra("refundCoupon", detail.getOrderInfo().getRefundCoupon());
                refundIntent.putExtra("realAmount", detail.getOrderInfo().getRealAmount());
                refundIntent.putExtra("couponAmount", detail.getOrderInfo().getCouponAmount());
                refundIntent.putExtra("freeMoney", detail.getOrderInfo().getFreeMoney());

                // Only group consultations pass teamId to the refund screen.
                if (isTeam) {
                    refundIntent.putExtra("teamId", teamId);
                }
                startActivityForResult(refundIntent, REQ_REFUND);
                break;
            case "申请更换医生":
                Intent changeDoctorIntent = new Intent(this, FindDoctorActivity.class);
                changeDoctorIntent.putExtra("from", 3008);
                changeDoctorIntent.putExtra("bizId", detail.getBizId());
                changeDoctorIntent.putExtra("bizType", detail.getBizType());
                changeDoctorIntent.putExtra("graphicConsultationFee", detail.getOrderInfo().getOrderAmount());
                changeDoctorIntent.putExtra("videoSeeFee", "");
                changeDoctorIntent.putExtra("showTeam", false);
                startActivityForResult(changeDoctorIntent, REQ_CHANGE_DOCTOR);
                break;
            case "申请更换医生集团":
                Intent changeTeamIntent = new Intent(this, FindTeamActivity.class);
                changeTeamIntent.putExtra("teamId", teamId);
                changeTeamIntent.putExtra("from", 3013);
                changeTeamIntent.putExtra("bizId", detail.getBizId());
                changeTeamIntent.putExtra("bizType", detail.getBizType());
                changeTeamIntent.putExtra("videoSeeFee", "");
                startActivityForResult(changeTeamIntent, REQ_CHANGE_TEAM);
                break;
            case "催医生回复":
                remindDoctor(detail.getInterrogationId(), detail.getBizType(), "");
                break;
            case "催医生集团回复":
                remindDoctor(detail.getInterrogationId(), detail.getBizType(), teamId);
                break;
        }
    }

    /**
     * Marks an unread voice message as read locally, in the cache and on the server, then plays
     * it: remote URLs are downloaded first with the row shown as downloading, other content plays
     * as a local file. Taps on a row that is downloading or playing are ignored.
     */
    private void playVoice(final Reversion bean, final int position) {
        final String url = bean.getRequestContentString();
        if (TextUtils.isEmpty(url) || bean.isDownloading() || bean.isPlaying()) {
            return;
        }

        // Read status "0" becomes "1" before the request is sent; the request has no listener, so
        // its result is not checked.
        if ("0".equals(bean.getReadStatus())) {
            bean.setReadStatus("1");

            Map<String, Object> requestData = new HashMap<String, Object>();
            requestData.put("reversionId", "" + bean.getId());
            sendLegacyRequestWithLoading("/api/interrogation/updateReadStatus", requestData,
                    (HttpParseListener) null, false);

            saveReversion(bean);
        }

        // Content starting with http in any letter case is downloaded; any other content is
        // treated as a local file path.
        if (url.toLowerCase().startsWith("http")) {
            adapter.setDownloading2(position, true);
            DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {

                @Override
                public void onSuccess2(File target) {
                    adapter.setDownloading2(position, false);
                    playFile(target, position);
                }

                // A failed download clears the row's downloading state and shows a toast.
                @Override
                public void onFailure2(b_2 e, String arg1) {
                    LogUtil.logWarning(e.a() + "--" + e.getMessage() + "--" + arg1);
                    adapter.setDownloading2(position, false);
                    Toast.makeText(MyApplication.getAppContext(), R.string.voice_download_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            };

            DownloadHelper.download(url, callback, true);
        } else {
            playFile(new File(url), position);
        }
    }

    /**
     * null and empty text both clear the view.
     */
    private void setOptionalText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            textView.setText(text);
        }
    }

    /**
     * Plays a local audio file unless it is missing or the activity is destroyed; starting
     * playback takes audio focus and marks the row as playing, and finishing clears the mark.
     * Audio focus is released here only when playback ends with an error.
     */
    private void playFile(File file, final int position) {
        if (file == null || !file.exists() || destroyed) {
            return;
        }

        AudioPlayer.PlayCallback callback = new AudioPlayer.PlayCallback() {

            @Override
            public void onPlayStart() {
                LogUtil.logWarning("");
                AudioFocusHelper.setAudioFocus(
                        NetImageTextInfoActivity.this, true);
                adapter.setPlayingPosition(position);
                // Scrolling is turned off so redrawing the row does not jump the list to its end.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayFinished(boolean error) {
                LogUtil.logWarning("");
                adapter.clearPlayingPosition();
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                adapter.notifyDataSetChanged();
                if (error) {
                    AudioFocusHelper.setAudioFocus(NetImageTextInfoActivity.this, false);
                }
            }
        };
        audioPlayer.play(file.getAbsolutePath(), callback);
    }

    /**
     * A new intent for this activity refreshes server messages newer than flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadReversions(flag, false);
    }

    @Override
    protected void onResume() {
        // Starts the five-minute detail refresh; onPause stops it.
        super.onResume();
        resumed = true;
        startRefreshTimer();
    }

    @Override
    protected void onPause() {
        // Stops the refresh timer, dialogs, playback and any recording while the screen is not in
        // front.
        super.onPause();
        resumed = false;
        stopRefreshTimer();
        dialogHelper.dismissAllDialogs();
        audioPlayer.release();
        voiceButton.cancelRecord();
    }

    /**
     * Keeps the new flag in memory and stores it per consultation so loadNextPage can read it back
     * later.
     */
    private void saveFlag(String flag) {
        this.flag = flag;
        TableInterrogationdDetailFlag flagTable = new TableInterrogationdDetailFlag();
        flagTable.setFlag(flag);
        flagTable.setInterrogationId(interrogationId);
        ReversionRepository.getInstance().saveFlag(flagTable, null);
    }

    /**
     * Saves the messages to the repository and, only when the save succeeds and updateFlag is
     * true, stores lastUpdateTime as the new flag; a failed save keeps the old flag, so the next
     * request fetches the same messages again.
     */
    private void saveReversionList(List<Reversion> list, final boolean
            updateFlag, final String lastUpdateTime) {
        ReversionRepository.getInstance().saveReversions(list, new ResultCallback() {
            @Override
            public void onResult(boolean successful, Intent intent) {
                if (successful && updateFlag) {
                    saveFlag(lastUpdateTime);
                }
            }
        });
    }

    /**
     * Saves one message with no result callback.
     */
    private void saveReversion(Reversion reversion) {
        ReversionRepository.getInstance().saveReversion(reversion, null);
    }

    /**
     * Listens for the local "action_imagetext" broadcast, which triggers a server message refresh.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new ImageTextRefreshReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_imagetext");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Confirming cancels the order; the negative button only closes the dialog.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new AlertDialog.Builder(this)
                    .setTitle("确认取消咨询?")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder();
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelDialog.dismiss();
                        }
                    }).create();
        }
        cancelDialog.show();
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Reloads the detail without a loading indicator and queues itself again, giving one reload
     * every 300000 ms (5 × 60 × 1000) while resumed.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (resumed) {
                loadConsultDetail(false, false);
                startRefreshTimer();
            }
        }
    };

    private void startRefreshTimer() {
        LogUtil.logInfoWithTag(TAG, "startRefreshDetailTimer");
        // Each call queues one more run; stopRefreshTimer removes every queued run.
        handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
    }

    private void stopRefreshTimer() {
        LogUtil.logInfoWithTag(TAG, "stopRefreshDetailTimer");
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Refreshes server messages when a broadcast with the registered action arrives.
     */
    private class ImageTextRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_imagetext".equals(intent.getAction())) {
                loadReversions(flag, false);
            }
        }
    }

    /**
     * Gson model of the answer endpoint's reply; the JSON key lastUpdateTime is read into flag,
     * which saveReversionList stores after the returned messages are saved.
     */
    private class ResponseAnswer implements NoProguard {
        private List<Reversion> list;
        private List<Reversion> oldList;

        @SerializedName("lastUpdateTime")
        private String flag;

        private String leftAnswerTimes;
        private String leftAnswerTimesPrompt;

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

        /**
         * Any parse failure, including a missing value, gives 0. Example: "3" gives 3, while null
         * or "abc" gives 0.
         */
        public int getLeftAnswerTimes() {
            int leftTimes = 0;
            try {
                leftTimes = Integer.parseInt(leftAnswerTimes);
            } catch (Exception e) {
            }
            return leftTimes;
        }

        public void setLeftAnswerTimes(String leftAnswerTimes) {
            this.leftAnswerTimes = leftAnswerTimes;
        }

        public String getLeftAnswerTimesPrompt() {
            return leftAnswerTimesPrompt;
        }

        public void setLeftAnswerTimesPrompt(String leftAnswerTimesPrompt) {
            this.leftAnswerTimesPrompt = leftAnswerTimesPrompt;
        }
    }

    /**
     * Gson model of the consultation detail; the nested-object getters create empty objects when
     * the JSON lacks them, so callers can chain getters and get null leaf values instead of a
     * NullPointerException.
     */
    private class InterrogationDetail implements NoProguard {
        private ButtonInfo buttonInfo; // 按钮信息

        private DoctorInfo doctorInfo; // 医生信息

        private PatientInfo patientInfo; // 病人信息

        private MedicalInformation medicalInformation;

        private TeamInfo teamInfo;

        private OrderInfo orderInfo;

        private String interrogationId; // 问题ID

        private String medication; // 正在服用的药物

        private String otherTreatment; // 其他疗法

        private String illnessConditionType;// 持续时间

        private String askContent; //问诊问题的内容

        private String recommendDoctorText;//医生推荐提示

        private String recommendDrugText;//药品推荐提示

        private String bizId;

        private String bizType;

        private String zdDoctor;// 是否是值班医生，2表示不是

        private String isClosed; // 是否关闭，1表示已关闭

        private String status; // 根据此数值判定会有不同状态的提示或按钮

        private String isCured; // 是否已经治疗

        private String isCuredCn; // 是否已经治疗汉字

        private List<String> imgfile; // 图片

        private String askTimeCn; // 咨询时间汉字

        private String treatmentExperience; // 诊疗情况

        public String getIsClosed() {
            return isClosed;
        }

        public void setIsClosed(String isClosed) {
            this.isClosed = isClosed;
        }

        public String getTreatmentExperience() {
            return treatmentExperience;
        }

        public void setTreatmentExperience(String treatmentExperience) {
            this.treatmentExperience = treatmentExperience;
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

        public String getInterrogationId() {
            return interrogationId;
        }

        public void setInterrogationId(String interrogationId) {
            this.interrogationId = interrogationId;
        }

        public String getAskContent() {
            return askContent;
        }

        public void setAskContent(String askContent) {
            this.askContent = askContent;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getZdDoctor() {
            return zdDoctor;
        }

        public void setZdDoctor(String zdDoctor) {
            this.zdDoctor = zdDoctor;
        }

        public List<String> getImgfile() {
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

        public TeamInfo getTeamInfo() {
            if (teamInfo == null)
                teamInfo = new TeamInfo();
            return teamInfo;
        }

        public void setTeamInfo(TeamInfo teamInfo) {
            this.teamInfo = teamInfo;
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
            if (orderInfo == null)
                orderInfo = new OrderInfo();
            return orderInfo;
        }

        public void setOrderInfo(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }

        public MedicalInformation getMedicalInformation() {
            if (medicalInformation == null)
                medicalInformation = new MedicalInformation();
            return medicalInformation;
        }

        public void setMedicalInformation(MedicalInformation medicalInformation) {
            this.medicalInformation = medicalInformation;
        }

        public boolean hasMedication() {
            return !TextUtils.isEmpty(medication);
        }

        public boolean hasOtherTreatment() {
            return !TextUtils.isEmpty(otherTreatment);
        }

        /**
         * Vital signs; getBloodPressure creates an empty BloodPressure when it is missing.
         */
        private class MedicalInformation implements NoProguard {
            private BloodPressure bloodPressure;
            private String sphygmus;//脉搏
            private String respiratoryRate;//呼吸频率


            public BloodPressure getBloodPressure() {
                if (bloodPressure == null)
                    bloodPressure = new BloodPressure();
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

        public class BloodPressure implements NoProguard {
            private String high;
            private String low;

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

        // 病人
        public class PatientInfo implements NoProguard {
            private String patientName;// 姓名

            private String sexCn;// 性别描述

            private String age;// 年龄

            private String height;// 身高

            private String weight;// 体重

            private String bloodType;// 血型

            private String areaName;

            private String historyDisease;// 既往疾病

            private String allergies;// 过敏反应

            private String familyHistory;// 家族病史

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


            /**
             * The name, sex and age getters turn null into an empty string, which fillDetailViews
             * relies on when joining them.
             */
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

        public class TeamInfo implements NoProguard {
            private String teamId; //医生集团编号

            private String teamInter; //集团标识，1表示医生集团

            private String goodAspectsNew;//集团简要介绍


            public String getTeamId() {
                return teamId;
            }

            public void setTeamId(String teamId) {
                this.teamId = teamId;
            }

            public String getTeamInter() {
                return teamInter;
            }

            public void setTeamInter(String teamInter) {
                this.teamInter = teamInter;
            }

            public String getGoodAspectsNew() {
                return goodAspectsNew;
            }

            public void setGoodAspectsNew(String goodAspectsNew) {
                this.goodAspectsNew = goodAspectsNew;
            }

            /**
             * Same test as the inline "1".equals(getTeamInter()) checks in the activity.
             */
            public boolean isTeam() {
                return "1".equals(teamInter);
            }
        }

        //订单信息
        public class OrderInfo implements NoProguard {
            private String payChannel;//支付渠道

            private String orderAmount;//总费用

            private String couponAmount;//优惠券金额

            private String realAmount;//真实消费金额

            private String toPay;//1表示待支付

            private String orderId;

            private String refundId;//退款编号

            private String freeMoney;//免费的医生费用金额

            private String refundCoupon;//退款优惠券相关提示

            public String getFreeMoney() {
                return freeMoney;
            }

            public void setFreeMoney(String freeMoney) {
                this.freeMoney = freeMoney;
            }

            /**
             * Amounts stay as server strings and are shown or passed on unchanged; payOrder
             * compares orderAmount with the text "0".
             */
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
                return refundId;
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

        // 按钮列表信息
        public class ButtonInfo implements NoProguard {
            private String leftAnswerTimes;// 本轮剩余追问数

            private String leftCloseHour;// 关闭剩余小时

            private String closeMsg;// 关闭提示，显示在倒计时气泡中

            private String payLeftTimeAttention;// 付款剩余时间注意事项

            private String showReviewButton;// 是否显示评价按钮，1显示

            private String contactPlatformButton;// 联系平台按钮，1显示

            private String showCompleteButton;// 完成咨询按钮，1显示

            private String remindDoctorButton;// 催医生按钮，1显示

            private String applyChgDocButton;// 申请更换医生按钮，1显示

            private String applyRefundButton;// 申请退款按钮，1显示

            private String applyChgDocFailReason;// 更换医生失败的原因

            private String applyRefundFailReason;// 申请退款失败的原因

            private String refundPageNotice;// 退款页面费用显示

            private String refundPageYuanluNotice;

            private String applyServiceButton;// 申请服务按钮，1显示

            private String viewServiceButton;// 查看失败理由按钮，1显示

            private String applyServiceButtonName;// 申请服务按钮名称

            private String viewServiceButtonName;// 查看失败理由按钮名称

            private String applyServiceMsg;// 服务区域提示文字

            private String voiceButton;// 为"1"时显示语音输入

            private String cancelOrderButton;//1显示

            private String cancelOrderMsg;//取消订单按钮文字

            /**
             * Turns the count into an int, giving 0 when it is missing or not a number; a negative
             * value is kept and treated like 0 by the below-1 checks.
             */
            public int getLeftAnswerTimesInt() {
                int leftTimes = 0;
                try {
                    leftTimes = Integer.parseInt(leftAnswerTimes);
                } catch (NumberFormatException e) {
                }
                return leftTimes;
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

            public String getShowCompleteButton() {
                return showCompleteButton;
            }

            public void setShowCompleteButton(String showCompleteButton) {
                this.showCompleteButton = showCompleteButton;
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

            public String getApplyServiceButton() {
                return applyServiceButton;
            }

            public void setApplyServiceButton(String applyServiceButton) {
                this.applyServiceButton = applyServiceButton;
            }

            public String getViewServiceButton() {
                return viewServiceButton;
            }

            public void setViewServiceButton(String viewServiceButton) {
                this.viewServiceButton = viewServiceButton;
            }

            public String getApplyServiceMsg() {
                return applyServiceMsg;
            }

            public void setApplyServiceMsg(String applyServiceMsg) {
                this.applyServiceMsg = applyServiceMsg;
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

            /**
             * Voice input is offered only for the exact value "1"; null or any other value means
             * text-only input.
             */
            public boolean showVoiceButton() {
                return "1".equals(voiceButton);
            }

            public String getApplyServiceButtonName() {
                return applyServiceButtonName;
            }

            public void setApplyServiceButtonName(String applyServiceButtonName) {
                this.applyServiceButtonName = applyServiceButtonName;
            }

            public String getViewServiceButtonName() {
                return viewServiceButtonName;
            }

            public void setViewServiceButtonName(String viewServiceButtonName) {
                this.viewServiceButtonName = viewServiceButtonName;
            }
        }

        /**
         * 医生信息
         */
        public class DoctorInfo implements NoProguard {
            private String doctorId; // 医生ID

            private String doctorName; // 医生姓名

            private String doctorImage; // 医生头像

            private String doctorLevelCn; // 医生职称

            private String sectionName; // 科室

            private String hospitalName;//医院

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
    }

    /**
     * Gson model of the image-list reply; showGallery uses only list.
     */
    private class GetAllRecordImagesResponseData implements NoProguard {

        private String num;
        private ArrayList<String> list;

        public String getNum() {
            return num;
        }

        /**
         * A missing or non-numeric num is logged and gives 0.
         */
        public int getNumInt() {
            int iNum = 0;
            try {
                iNum = Integer.valueOf(num);
            } catch (NumberFormatException e) {
                LogUtil.logException("GetAllRecordImagesResponseData", e);
            }
            return iNum;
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
     * Gson model of the doctor check; only canViewDoctorInfo "1" counts as viewable, and prompt is
     * the message shown otherwise.
     */
    private class IsDoctorValid implements NoProguard {

        private String canViewDoctorInfo;
        private String prompt;

        public String getCanViewDoctorInfo() {
            return canViewDoctorInfo;
        }

        public boolean isDoctorValid() {
            return "1".equals(canViewDoctorInfo);
        }

        public void setCanViewDoctorInfo(String canViewDoctorInfo) {
            this.canViewDoctorInfo = canViewDoctorInfo;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }
}

/*
 * Shows one doctor's profile, keyed by the "doctorId" intent extra, with the doctor's comments
 * listed below it. onCreate reads the extras, starts two asynchronous help-text loads and builds
 * the certification popups. onResume fetches the doctor info every time; onParseHttpResponse
 * parses it into doctorDetail and showDetail fills the header, which triggers the first comment
 * page once. The header and footer views are attached to a ListView whose adapter shares the
 * comments list. Every click goes through onClick, where a tap that fails the login check is kept
 * in pendingClickView so onResume can replay it after login.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.CommentListActivity;
import com.rendaro.nethospital.activity.team.TeamDetailsActivity;
import com.rendaro.nethospital.adapter.CommentAdapter;
import com.rendaro.nethospital.callback.LoginCallback2;
import com.rendaro.nethospital.data.CommentInfo;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.DoctorDetail;
import com.rendaro.nethospital.data.HelpWords4DoctorInfo;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.SearchExpert;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生详情
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarImage;//头像
    private ImageView interrogationImage;
    private ImageView videoImage;

    private TextView doctorInfoText;//医生个人信息
    private TextView doctorInfo2Text;//医生所在医院和科室
    private TextView teamText;//医生团队
    private ImageView certifiedIcon;//认证图标
    private TextView allCommentsText; // 所有评论
    private LinearLayout interrogationLayout, retinueLayout, videoLayout;//提问布局，随诊布局，视频咨询布局
    private TextView interrogationPriceText, interrogationPriceUnitText, videoPriceText, videoPriceUnitText, retinueStatusText; // 提问、视频咨询的金额和随诊状态
    private LinearLayout allCommentsLayout;
    private LinearLayout functionLayout; // 功能按钮布局
    private TextView noticeText; // 随诊提示
    private PopupWindow tipPopup; // 认证提示信息的PopupWindow
    private PopupWindow arrowPopup;//指向认证图标的三角形
    private TextView tipText; // 提示信息
    private LinearLayout buttonLayout;
    /**
     * Holds the last tapped view that failed a login check; onClick clears it first, and onResume
     * replays it once checkLogin(false) passes.
     */
    private View pendingClickView; // 暂存的点击事件
    /**
     * Set from getAttentionButton() in showDetail and flipped by the follow and unfollow success
     * callbacks; it decides which of the two requests a tap on attentionText sends.
     */
    private boolean attentionEnabled; // 按钮状态，true为已关注，false为+关注
    /**
     * Becomes true after the first comment page parses; showDetail runs on every onResume refresh,
     * and this flag stops it from resetting and reloading the comment list each time.
     */
    private boolean commentsLoaded; // 评论列表是否已加载
    /**
     * Read from the intent before super.onCreate; the values 3007 and 3013 make showDetail hide
     * the function and button layouts.
     */
    private int from; // 从哪过来
    private String doctorId; // 医生id
    private TextView attentionText; // 关注按钮
    private DoctorDetail doctorDetail; // 医生信息
    private LinearLayout introLayout;
    private TextView introText;
    private LinearLayout goodAspectsLayout;
    private TextView goodAspectsText;
    private LinearLayout expandLayout;//展开布局
    private ImageView expandArrow;   //展开箭头
    /**
     * Filled at most once by the help-words callback; onClick uses it only for the title passed to
     * ApplyServiceActivity, falling back to an empty string while it is null.
     */
    private SearchExpert searchExpert;
    /**
     * Number of the last requested comment page. A reset sets it to 0 and the request
     * pre-increments it, so the first request asks for page 1, the next for page 2.
     */
    private int page;

    private View headerView;
    private View footerView;
    private ListView commentListView;
    private CommentAdapter commentAdapter;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the ListView shows after notifyDataSetChanged.
     */
    private final List<CommentInfo.ListEntity> comments = new ArrayList<>();
    /**
     * True means the next tap on expandLayout lifts the line limits and turns the arrow to 180;
     * false means the next tap restores two ellipsized lines and turns the arrow back to 0.
     */
    private Boolean expanded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the from extra are set before super.onCreate, so both already exist while
        // the base class's onCreate runs.
        setContentView(R.layout.activity_doctordetail);
        from = getIntent().getIntExtra("from", 0);
        super.onCreate(savedInstanceState);
        // 接收传递过来的doctorId参数
        doctorId = getIntent().getStringExtra("doctorId");
        // 若doctorId为空，直接finish
        if (TextUtils.isEmpty(doctorId)) {
            // finish() only schedules the close, so the popup setup and tip-text load below still
            // run for an empty id.
            finish();
        } else {
            // An empty object until the first response arrives; onParseHttpResponse replaces it
            // with the parsed doctor.
            doctorDetail = new DoctorDetail();
            // 加载帮助文案
            loadHelpWords();
        }

        // Both popups are built once here; their content is shown later from onClick, and the tip
        // text is filled in when loadTipText's callback arrives.
        initPopup(this);
        initArrowPopup(this);
        loadTipText();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("医师信息");
        // 获得控件
        headerView = getLayoutInflater().inflate(R.layout.doctor_detail_headerview, null);
        footerView = getLayoutInflater().inflate(R.layout.doctor_detail_footerview, null);
        expandArrow = (ImageView) headerView.findViewById(R.id.iv_teamdetail_all);
        expandLayout = (LinearLayout) headerView.findViewById(R.id.ll_teamdetail_all);
        introText = (TextView) headerView.findViewById(R.id.tv_introduce);
        goodAspectsText = (TextView) headerView.findViewById(R.id.tv_good);
        goodAspectsLayout = (LinearLayout) headerView.findViewById(R.id.ll_good);
        introLayout = (LinearLayout) headerView.findViewById(R.id.ll_introduction);
        attentionText = (TextView) headerView.findViewById(R.id.tv_attention);
        avatarImage = (ImageView) headerView.findViewById(R.id.iv_doctordetail_image);
        doctorInfoText = (TextView) headerView.findViewById(R.id.tv_doctordetail_doctorinfo1);
        certifiedIcon = (ImageView) headerView.findViewById(R.id.iv_doctordetail_doctorinfo1);
        certifiedIcon.setOnClickListener(this);
        doctorInfo2Text = (TextView) headerView.findViewById(R.id.tv_doctordetail_doctorinfo2);
        teamText = (TextView) headerView.findViewById(R.id.tv_doctordetail_doctorteam);
        interrogationLayout = (LinearLayout) headerView.findViewById(R.id.layout_doctordetail_interrogation);
        retinueLayout = (LinearLayout) headerView.findViewById(R.id.layout_doctordetail_retinue);
        videoLayout = (LinearLayout) headerView.findViewById(R.id.layout_doctordetail_videointerrogation);
        interrogationPriceText = (TextView) headerView.findViewById(R.id.tv_doctordetail_interrogation_price);
        interrogationPriceUnitText = (TextView) headerView.findViewById(R.id.tv_doctordetail_interrogation_price_unit);
        videoPriceText = (TextView) headerView.findViewById(R.id.tv_doctordetail_videointerrogation_price);
        videoPriceUnitText = (TextView) headerView.findViewById(R.id.tv_doctordetail_videointerrogation_price_unit);
        retinueStatusText = (TextView) headerView.findViewById(R.id.tv_doctordetail_retinue_status);
        // Unlike the other views, the list comes from the activity layout itself rather than from
        // the header or footer.
        commentListView = (ListView) findViewById(R.id.lv_comment_list);
        allCommentsLayout = (LinearLayout) footerView.findViewById(R.id.ll_doctordetail_all_comments);
        allCommentsText = (TextView) footerView.findViewById(R.id.tv_doctordetail_all_comments);
        functionLayout = (LinearLayout) headerView.findViewById(R.id.ll_doctordetail_function);
        interrogationImage = (ImageView) headerView.findViewById(R.id.iv_doctordetail_interrogation_image);
        videoImage = (ImageView) headerView.findViewById(R.id.iv_doctordetail_videointerrogation_image);
        buttonLayout = (LinearLayout) headerView.findViewById(R.id.ll_button);

        // 设置监听器
        expandLayout.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        teamText.setOnClickListener(this);
        interrogationLayout.setOnClickListener(this);
        retinueLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        allCommentsLayout.setOnClickListener(this);
        noticeText = (TextView) headerView.findViewById(R.id.tv_doctordetail_retinue_notice);

        commentAdapter = new CommentAdapter(this, comments);
        // Header and footer are added before setAdapter, which ListView required before API 19.
        commentListView.addHeaderView(headerView);
        commentListView.addFooterView(footerView);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so follow state and follow-up purchase status refresh after
        // returning from a login or payment screen.
        loadDoctorInfo(doctorId);
        // Replays the stored tap once login has succeeded; onClick clears pendingClickView first,
        // so the replay can only store it again if login is still missing.
        if (pendingClickView != null && MyApplication.checkLogin(false)) {
            onClick(pendingClickView);
        }
    }

    private void initPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View commonPopupView = inflater.inflate(R.layout.popupwindow_doctor_detail, null);
        View dismissView = commonPopupView.findViewById(R.id.iv_dismiss);
        dismissView.setOnClickListener(this);
        tipText = (TextView) commonPopupView.findViewById(R.id.tv_content);
        // Focusable and outside-touchable, so a tap outside the tip closes it; the transparent
        // background drawable is what older PopupWindow versions need before outside touches
        // dismiss a popup.
        tipPopup = new PopupWindow();
        tipPopup.setContentView(commonPopupView);
        tipPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        tipPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
        tipPopup.update();
        tipPopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
    }

    private void initArrowPopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View arrowView = inflater.inflate(R.layout.popupwindow_doctordetail_jiantou, null);
        arrowPopup = new PopupWindow();
        arrowPopup.setContentView(arrowView);
        arrowPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Not focusable, so this arrow does not take input focus from the focusable tip popup that
        // is shown with it.
        arrowPopup.setFocusable(false);
        arrowPopup.setOutsideTouchable(true);
        arrowPopup.update();
        arrowPopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
    }

    private void showTipPopup(View view) {
        if (tipPopup != null) {
            View contentView = tipPopup.getContentView();
            // The content is measured with unspecified specs to get its natural width before it is
            // ever shown, since an unshown popup has no measured size yet.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int anchorWidth = view.getMeasuredWidth();
            int popWidth = contentView.getMeasuredWidth();
            int padding = view.getPaddingRight();
            // Aligns the popup's right edge with the icon's right edge: an icon 60 px wide and a
            // popup 300 px wide give xoff -240, shifting the popup 240 px left; the y offset of 10
            // leaves room under the icon for the arrow.
            int xoff = anchorWidth - popWidth;
            tipPopup.showAsDropDown(view, xoff, 10);
            showArrowPopup(view);
        }
    }

    private void showArrowPopup(View view) {
        if (arrowPopup != null) {
            arrowPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The arrow drops directly below the icon's left edge with no offset, filling the 10
            // px gap above the tip popup.
            arrowPopup.showAsDropDown(view, 0, 0);
        }
    }

    private void dismissTipPopup() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    private void showDetail(DoctorDetail doctorDetail) {
        // 设置头像
        BaseRequest request = new BaseRequest();
        request.loadImage(MyApplication.getAppContext(), doctorDetail.getImage(), avatarImage, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
        // 设置医生姓名、职称、医院名称、科室名称
        doctorInfoText.setText(String.format("%s/%s", doctorDetail.getDoctorName(), doctorDetail.getLevelCn()));
        doctorInfo2Text.setText(String.format("%s %s", doctorDetail.getHospitalName(), doctorDetail.getSectionName()));

        // For these two from values the team link and follow button settings below are skipped
        // entirely, so they keep their layout defaults inside the hidden layouts.
        if (from == 3007 || from == 3013) {
            functionLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            functionLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);

            // Only the exact string "0" hides the team link; any other value, null included, shows
            // it.
            if ("0".equals(doctorDetail.getTeamEntranceIsOpen())) {
                teamText.setVisibility(View.GONE);
            } else {
                teamText.setVisibility(View.VISIBLE);
            }

            // 处理关注按钮状态
            attentionEnabled = "1".equals(doctorDetail.getAttentionButton());
            if (attentionEnabled) {
                attentionText.setText("已关注");
            } else {
                attentionText.setText("+关注");
            }
            attentionText.setVisibility(View.VISIBLE);
        }

        //显示擅长
        if (!TextUtils.isEmpty(doctorDetail.getGoodAspects())) {
            goodAspectsLayout.setVisibility(View.VISIBLE);
            goodAspectsText.setText("擅长:" + doctorDetail.getGoodAspects());
        }
        //显示简介
        if (!TextUtils.isEmpty(doctorDetail.getIntroduction())) {
            introLayout.setVisibility(View.VISIBLE);
            introText.setText("简介:" + doctorDetail.getIntroduction());
        }

        // The 50-character test counts the three-character prefix too: a 48-character specialty
        // gives 51 and shows the expand row. Text left from an earlier refresh also counts,
        // because empty values do not clear it.
        if (goodAspectsText.getText().toString().length() > 50 || introText.getText().toString().length() > 50) {
            expandLayout.setVisibility(View.VISIBLE);
        } else {
            expandLayout.setVisibility(View.GONE);
        }
        // 设置服务价格
        showServicePrice(0, doctorDetail);
        showServicePrice(1, doctorDetail);
        // 随诊服务
        showFollowup(doctorDetail);
        // 加载评论列表
        if (!commentsLoaded) {
            loadComments(true);
        }
    }

    private void showFollowup(DoctorDetail doctorDetail) {
        // getFollowupInfo() is dereferenced without a check, so the response is expected to always
        // carry it.
        boolean followupServiceOpen = doctorDetail.getFollowupInfo().isFollowupServiceOpen(); // 医生是否开通随诊服务
        boolean patientHasFollowupService = doctorDetail.getFollowupInfo().isPatientHasFollowupService(); // 用户是否已购买随诊服务
        // This overrides the blanket enable from setButtonsEnabled(true), because showDetail runs
        // after it.
        if (followupServiceOpen) {
            retinueLayout.setEnabled(true);
        } else {
            retinueLayout.setEnabled(false);
        }
        // Purchase status wins over availability: a patient who bought the service sees the green
        // "已开通" label even if the doctor's service is now closed and the layout is disabled.
        if (patientHasFollowupService) { // 已购买随诊服务
            retinueStatusText.setText("已开通");
            retinueStatusText.setTextColor(getResources().getColor(R.color.global_green));
        } else if (followupServiceOpen) { // 未购买
            retinueStatusText.setText(doctorDetail.getFollowupInfo().getFollowupContent());
            retinueStatusText.setTextColor(getResources().getColor(R.color.global_text_red));
        } else {
            retinueStatusText.setText("仅限vip会员");
            retinueStatusText.setTextColor(getResources().getColor(R.color.status_cancel));
        }
        if (!TextUtils.isEmpty(doctorDetail.getFollowupInfo().getNotice())) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(doctorDetail.getFollowupInfo().getNotice());
        } else {
            noticeText.setVisibility(View.GONE);
        }
        // The certification icon is set here along with follow-up; only "0" hides it.
        if ("0".equals(doctorDetail.getHasCertification())) {
            certifiedIcon.setVisibility(View.GONE);
        } else {
            certifiedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling does not hide the price units, and enabling only shows them again; the price setup
     * that follows may hide a unit once more for free or unavailable services.
     */
    private void setButtonsEnabled(boolean enabled) {
        teamText.setEnabled(enabled); // 专家团队
        interrogationLayout.setEnabled(enabled); // 提问
        videoLayout.setEnabled(enabled); // 视频咨询
        retinueLayout.setEnabled(enabled); // 随诊
        if (enabled) {
            interrogationPriceUnitText.setVisibility(View.VISIBLE);
            videoPriceUnitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置服务价格
     */
    private void showServicePrice(int serviceType, DoctorDetail doctorInfo) {
        // The defaults leave every view null, so an unknown serviceType reaches setPriceView with
        // nulls and changes nothing.
        boolean enabled = false;
        String price = "";
        TextView valueTextView = null;
        TextView unitTextView = null;
        LinearLayout layout = null;
        if (doctorInfo != null) {
            switch (serviceType) {
                case 0: // 图文
                    enabled = doctorInfo.isGraphicConsultationServiceOpened();
                    price = AppUtils.formatFee(doctorInfo.getGraphicConsultationFee());
                    valueTextView = interrogationPriceText;
                    unitTextView = interrogationPriceUnitText;
                    layout = interrogationLayout;
                    break;
                case 1: // 视频
                    enabled = doctorInfo.isVideoSeeServiceOpened();
                    price = AppUtils.formatFee(doctorInfo.getVideoSeeFee());
                    valueTextView = videoPriceText;
                    unitTextView = videoPriceUnitText;
                    layout = videoLayout;
                    break;
                default:
                    break;
            }
            setPriceView(enabled, price, valueTextView, unitTextView, layout);
        }
    }

    /**
     * Does nothing unless all three views were chosen by showServicePrice.
     */
    private void setPriceView(boolean enabled, String price, TextView valueTextView, TextView unitTextView, LinearLayout layout) {
        if (valueTextView != null && unitTextView != null && layout != null) {
            layout.setEnabled(enabled);
            if (enabled) {
                try {
                    // The formatted fee must parse as a plain integer: "30" shows 30 with its
                    // unit, while "0", a negative value, or any string that is not a plain integer
                    // shows "免费" in the smaller size with the unit hidden.
                    int value = Integer.valueOf(price);
                    if (value > 0) {
                        valueTextView.setText(price);
                    } else {
                        valueTextView.setText("免费");
                        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_minor));
                        unitTextView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    valueTextView.setText("免费");
                    valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_minor));
                    unitTextView.setVisibility(View.GONE);
                }
            } else {
                // A closed service shows the vip-only label in the cancel colour in place of a
                // price, with the unit hidden.
                valueTextView.setText("仅限vip会员");
                valueTextView.setTextColor(getResources().getColor(R.color.status_cancel));
                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_minor));
                unitTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取医生信息
     *
     * @param doctorId 医生id
     */
    private void loadDoctorInfo(String doctorId) {
        // The service buttons stay disabled until a successful response re-enables them, so taps
        // cannot act on stale data while the request runs.
        setButtonsEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", doctorId);
        // Passing this activity as the listener routes the response to onParseHttpResponse below.
        sendLegacyRequestWithLoadingDialog("/api/doctor/getDoctorInfo", params, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        // 调用父类方法
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            if (responseData != null) {
                // A success with null data, or data that does not parse, leaves the buttons
                // disabled and shows no error page.
                doctorDetail = (DoctorDetail) new BaseRequest().parseElement(responseData, new TypeToken<DoctorDetail>() {
                }.getType());
                if (doctorDetail != null) {
                    // Buttons are enabled before showDetail so that the per-service price and
                    // follow-up setup can then disable only the services that are closed.
                    setButtonsEnabled(true);
                    showDetail(doctorDetail);
                }
            }
        } else {
            showLoadError();
        }
    }

    private void showLoadError() {
        // The reload page's click simply repeats the same doctor request.
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorInfo(doctorId);
            }
        });
    }

    /**
     * 加载医生评论列表
     *
     * @param reset true，重新加载；false，加载下一页
     */
    private void loadComments(boolean reset) {
        // A reset empties the shared list and pushes the empty state to the adapter at once, so
        // old comments vanish before the first page returns.
        if (reset) {
            page = 0;
            comments.clear();
            commentAdapter.setComments(comments);
            commentAdapter.setDoctorId(doctorId);
            commentAdapter.notifyDataSetChanged();
        }

        String doctorId = getIntent().getStringExtra("doctorId");
        Map<String, Object> params = new HashMap<>();
        params.put("source", "doctorInfo");
        params.put("doctorId", doctorId);
        // Pre-increment: after a reset page goes 0 to 1, so each call asks for the page after the
        // last one requested; ten comments per page.
        params.put("page", Integer.toString(++page));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoading("/api/review/getReviewList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse httpRequestResponse = request.parseResponse(response);
                // A failed request changes nothing, and commentsLoaded stays false, so the next
                // showDetail (on the next resume) tries again.
                if (httpRequestResponse.result) {
                    BaseRequest baseRequest = new BaseRequest();
                    CommentInfo comment = (CommentInfo) baseRequest.parseElement(httpRequestResponse.data, CommentInfo.class);
                    if (comment != null) {
                        commentsLoaded = true;
                        // Pages are appended, so calling with reset false extends the list rather
                        // than replacing it.
                        comments.addAll(comment.getList());
                        commentAdapter.setComments(comments);
                        commentAdapter.notifyDataSetChanged();

                        // 设置评价数量
                        TextView countText = (TextView) findViewById(R.id.tv_doctordetail_comment_amount);
                        countText.setText(String.format("评价(%s)", comment.getReviewNum()));
                        // 没有评价时禁用查看全部评价
                        if (comment.getReviewNum() == 0) {
                            allCommentsText.setText("没有评价");
                            allCommentsLayout.setEnabled(false);
                        }
                    }
                }
            }
        }, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Cleared first so each tap, including a replayed one, starts fresh; only the branches
        // whose login check fails store the view again.
        pendingClickView = null;
        switch (v.getId()) {
            case R.id.ll_doctordetail_all_comments: // 所有评论
                if (doctorDetail != null) {
                    Intent intent = new Intent(this, CommentListActivity.class);
                    intent.putExtra("doctorId", doctorDetail.getDoctorId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_attention: // 关注
                // If the login check fails, the view is kept so onResume can repeat this follow
                // tap after login.
                if (MyApplication.checkLogin(true)) {
                    if (attentionEnabled) {
                        cancelAttention();
                    } else {
                        attentionDoctor();
                    }
                } else {
                    pendingClickView = v;
                }
                break;
            case R.id.iv_doctordetail_doctorinfo1:
                // Opens the tip popup anchored on the certification icon; its close button routes
                // back here as iv_dismiss.
                showTipPopup(v);
                break;
            case R.id.tv_doctordetail_doctorteam: // 专家团队
                if (doctorDetail != null) {
                    Intent intent = new Intent(this, TeamDetailsActivity.class);
                    intent.putExtra("teamId", doctorDetail.getTeamId());
                    startActivity(intent);
                }
                break;
            case R.id.layout_doctordetail_interrogation: // 提问
                if (doctorDetail != null) {
                    if (MyApplication.checkLogin(true)) {
                        // The title comes from the help-words data when it has loaded, otherwise
                        // an empty string is sent.
                        ApplyServiceActivity.startWithDoctorTeam(
                                DoctorDetailActivity.this,
                                searchExpert != null ? searchExpert.getInterrogation().getTitle() : "",
                                3009,
                                doctorDetail.getDoctorId(),
                                null);
                    } else {
                        pendingClickView = v;
                    }
                }
                break;
            case R.id.layout_doctordetail_videointerrogation: // 视频咨询
                if (doctorDetail != null) {
                    if (MyApplication.checkLogin(true)) {
                        ApplyServiceActivity.startWithDoctorTeam(
                                DoctorDetailActivity.this,
                                searchExpert != null ? searchExpert.getVideoInterrogation().getTitle() : "",
                                3010,
                                doctorDetail.getDoctorId(),
                                null);
                    }else {
                        pendingClickView = v;
                    }
                }
                break;
            case R.id.layout_doctordetail_retinue: // 随诊
                if (doctorDetail != null) {
                    // The follow-up entry waits for login through a callback instead of
                    // pendingClickView, and on success opens payment with request code 125, which
                    // onActivityResult checks.
                    MyApplication.doAfterLogin(new LoginCallback2() {
                        @Override
                        public void whenLoginBack(boolean success) {
                            if (success) {
                                ToPayActivity.ToPayIntentBuilder builder = new ToPayActivity.ToPayIntentBuilder();
                                builder.setBizType("20");// 随访服务
                                builder.setFrom(102);
                                builder.setDoctorId(doctorDetail.getDoctorId());
                                // Tells the payment screen whether the patient already has the
                                // follow-up service, as reported in the last detail load.
                                builder.setOnFollowUpService(doctorDetail.getFollowupInfo().isPatientHasFollowupService());
                                ToPayActivity.start(DoctorDetailActivity.this, builder, 125);
                            }
                        }
                    });
                }
                break;
            case R.id.ll_teamdetail_all:
                if (expanded) {
                    expanded = false;
                    // MAX_VALUE removes the line limit and a null ellipsize drops the trailing
                    // dots, so both texts show in full.
                    introText.setMaxLines(Integer.MAX_VALUE);
                    introText.requestLayout();
                    introText.setEllipsize(null);

                    goodAspectsText.setMaxLines(Integer.MAX_VALUE);
                    goodAspectsText.requestLayout();
                    goodAspectsText.setEllipsize(null);

                    expandArrow.setRotation(180);
                } else {
                    expanded = true;
                    // Back to two lines with a trailing ellipsis, the collapsed form.
                    introText.setMaxLines(2);
                    introText.requestLayout();
                    introText.setEllipsize(TextUtils.TruncateAt.END);

                    goodAspectsText.setMaxLines(2);
                    goodAspectsText.requestLayout();
                    goodAspectsText.setEllipsize(TextUtils.TruncateAt.END);
                    expandArrow.setRotation(0);
                }
                break;
            case R.id.iv_dismiss: //关闭popup
                dismissTipPopup();
                break;
        }
    }

    /**
     * 关注医生
     */
    private void attentionDoctor() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", doctorId);
        // Success updates the label and flag in place; a failed response leaves both unchanged
        // with no message.
        sendLegacyRequestWithLoading("/api/doctor/attentionDoctor", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpResponse = baseRequest.parseResponse(response);
                if (httpResponse.result) {
                    attentionText.setText("已关注");
                    attentionEnabled = true;
                    Toast.makeText(DoctorDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
    }

    /**
     * 取消关注
     */
    private void cancelAttention() {
        Map<String, Object> params = new HashMap<>();
        // Uses the same doctorId as the follow request; on success the button returns to the "+关注"
        // state.
        params.put("type", "1");
        params.put("doctorId", doctorId);
        sendLegacyRequestWithLoading("/api/doctor/delPattodocRecord", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse httpRequestResponse = baseRequest.parseResponse(response);
                if (httpRequestResponse.result) {
                    attentionText.setText("+关注");
                    attentionEnabled = false;
                    Toast.makeText(DoctorDetailActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
    }

    /**
     * Fills the service titles and descriptions in the header from help-words data, and keeps the
     * first searchExpert it receives for use in onClick.
     */
    private void loadHelpWords() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                // 提问、视频问诊数据
                if (searchExpert == null) {
                    searchExpert = dailPurchasingService.getSearchExpert();
                }
                HelpWords4DoctorInfo doctordetailData = dailPurchasingService.getDoctorInfo();
                if (doctordetailData != null) {
                    // Looked up from the activity because these views sit in the header, which
                    // belongs to the ListView.
                    TextView tvInterrogation = (TextView) findViewById(R.id.tv_doctordetail_interrogation_decription);
                    TextView tvVideoInterrogation = (TextView) findViewById(R.id.tv_doctordetail_videointerrogation_decription);
                    TextView interrogationTitle = (TextView) findViewById(R.id.tv_doctordetail_tuwen);
                    TextView videoInterrogationTitle = (TextView) findViewById(R.id.tv_doctordetail_shipin);
                    TextView followup = (TextView) findViewById(R.id.tv_doctordetail_retinue_decription);
                    TextView followupTitle = (TextView) findViewById(R.id.tv_doctordetail_retinue);
                    AppUtils.setTextIfNotEmpty(followup, doctordetailData.getFollowup());
                    AppUtils.setTextIfNotEmpty(followupTitle, doctordetailData.getFollowupTitle());
                    AppUtils.setTextIfNotEmpty(tvInterrogation, doctordetailData.getInterrogation());
                    AppUtils.setTextIfNotEmpty(tvVideoInterrogation, doctordetailData.getVideointerrogation());
                    AppUtils.setTextIfNotEmpty(interrogationTitle, doctordetailData.getInterrogationTitle());
                    AppUtils.setTextIfNotEmpty(videoInterrogationTitle, doctordetailData.getVideointerrogationTitle());
                }
            }
        });
    }

    /**
     * 加载认证图标点击后的提示文案
     */
    private void loadTipText() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                // The callback can arrive after the activity is closing, for example after the
                // early finish() for a missing doctorId, so it is skipped then.
                if (!isFinishing() && dailPurchasingService != null) {
                    String text = dailPurchasingService.getDoctorCertificatesNoticeText();
                    // An empty text leaves the popup's layout text in place.
                    if (!TextUtils.isEmpty(text)) {
                        tipText.setText(text);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when starting payment for the follow-up service.
        if (requestCode == 125) {
            if (resultCode != 200) {
                // Any result code other than 200 with a non-empty orderDetailUrl opens that page
                // in a web view; a null data intent is treated as having no URL.
                String url = data == null ? null : data.getStringExtra("orderDetailUrl");
                if (!TextUtils.isEmpty(url)) {
                    CommonWebviewActivity.start(this, url);
                }
            }
        }
    }
}

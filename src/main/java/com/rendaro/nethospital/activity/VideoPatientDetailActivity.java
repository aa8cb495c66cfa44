/*
 * Shows the patient's view of one video consultation and drives the actions available on it.
 * onResume clears the room list and calls loadVideoInfo, and its getVideoInfo response comes back
 * to this activity's onParseHttpResponse. That method stores the parsed VideoPatientDetail in
 * detail, and showDetail spreads it over the views and caches patient, bizType and bizId. Most
 * controls appear only when the matching server flag equals "1". Click handlers, the action menu
 * and the payment result read those cached fields, so they depend on a response having arrived.
 * autoPay and noticeShown are one-shot flags that survive reloads, so auto-payment and the service
 * notice do not repeat on each resume.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.activity.netconsult.VideoSessionActivity;
import com.rendaro.nethospital.activity.team.FindTeamActivity;
import com.rendaro.nethospital.activity.team.TeamDetailsActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.adapter.VideoRoomAdapter;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.VideoPatient;
import com.rendaro.nethospital.data.VideoPatientDetail;
import com.rendaro.nethospital.data.VideoRoom;
import com.rendaro.nethospital.helper.AvSdkHelper;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ConsultDetailPatientInfoView;
import com.rendaro.nethospital.view.ExpandedGridView_H;
import com.rendaro.nethospital.view.NoScroolListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频问诊详情页（病人版）
 */
public class VideoPatientDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept only so showCallbackDialog can pass it to AlertDialog.Builder; it refers to this same
     * activity.
     */
    private Context context = this;

    private TextView tvExpertTime;
    private LinearLayout llExpertTime;
    private TextView tvDoctorName;
    private TextView tvDoctorLevel;
    private TextView tvRegStatus;
    private TextView tvReview;
    private TextView tvHospital;
    private ImageView ivDoctorImg;
    private LinearLayout llAfterService;
    private TextView tvToPay;
    private ExpandedGridView_H gridView;
    /**
     * tvCancel shows detail's cancelOrderMsg, tvMoney the amount due, and the last two show the
     * server's reasons why a refund or doctor change failed.
     */
    private TextView tvCancel, tvAfterService, tvMoney, tvChangeDoctor, tvRefundOrder;
    private TextView tvDetailsName;
    private TextView tvDetailsTime;
    private TextView tvDetailsContent;
    private TextView tvDetailsExperience;
    private LinearLayout llDetailsContinued;
    private TextView tvDetailsContinued;
    private Button btnVideo;
    private NoScroolListView listView;
    private LinearLayout llDoctorInfo;
    private LinearLayout llRefundOrder;
    private LinearLayout llChangeDoctor;
    /**
     * Taken from the "interrogationId" extra, or an empty string when the extra is absent. It is
     * sent as regnoId to getVideoInfo and applyVideoForPatient, used as the page id, and passed to
     * the rating page.
     */
    private String interrogationId;
    private VideoRoomAdapter adapter;
    /**
     * The last parsed getVideoInfo result. It is null until the first successful response and is
     * replaced on each reload, so handlers that read it must run after that.
     */
    private VideoPatientDetail detail;
    /**
     * detail.getDetail(), cached by showDetail; the click handlers, dialogs and request callbacks
     * read doctor, order and file data from here.
     */
    private VideoPatient patient;
    /**
     * The same list instance the adapter wraps. It is cleared and refilled in place, followed by
     * notifyDataSetChanged, and never reassigned after initData.
     */
    private List<VideoRoom> videoList;
    private RelativeLayout rlPayLayout;
    private ImageView ivAddPhoto;
    private TextView tvVideoRecord;
    /**
     * Copied from patient in showDetail and null before then. They identify the order for cancel,
     * pay, remind, upload, change-doctor and refund requests.
     */
    private String bizType, bizId;
    /**
     * The "from" extra, 0 when absent. Values 1001 and 1002 arm autoPay; 1002 is also one of the
     * conditions in maybeShowNoticeOnce.
     */
    private int from;
    /**
     * One-shot flag. showDetail clears it before calling payOrder, so coming back to this page
     * after payment does not open the payment page again.
     */
    private boolean autoPay = false;

    /**
     * The read-only record layout; showDetail shows it instead of llDetails when
     * patient.getIsClosed() is "1".
     */
    private ConsultDetailPatientInfoView patientInfoView;

    private LinearLayout llEmrUrl;
    private ImageView ivEmrImg;
    private LinearLayout rlPrescription;
    private ImageView ivPrescriptionImg;
    private TextView tvPrescription;
    private TextView tvEmr;

    private TextView tvCallback;
    private LinearLayout llCallback;

    private TextView tvPayLeftTime;
    private LinearLayout llPayLeftTime;

    private LinearLayout llSickLeave;
    private View viewSeparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData runs after it, because initData
        // uses listView and llDoctorInfo, which initViews looks up from this layout.
        setContentView(R.layout.activity_video_patient_detail);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);

        // Header views for the doctor are looked up first, and their click listeners are wired in
        // the same call.
        initExpertViews();

        viewSeparator = findViewById(R.id.view_shuxian);
        llSickLeave = (LinearLayout) findViewById(R.id.rl_jiatiao);

        tvPayLeftTime = (TextView) findViewById(R.id.tv_doctor_payLeftTimeAttention);
        llPayLeftTime = (LinearLayout) findViewById(R.id.ll_doctor_payLeftTimeAttention);

        tvCallback = (TextView) findViewById(R.id.tv_netcousult_callback);
        llCallback = (LinearLayout) findViewById(R.id.ll_netcousult_callback);

        tvEmr = (TextView) findViewById(R.id.tv_bingli);
        ivPrescriptionImg = (ImageView) findViewById(R.id.iv_chufang_img);
        tvPrescription = (TextView) findViewById(R.id.tv_chufang);
        rlPrescription = (LinearLayout) findViewById(R.id.rl_chufang);

        ivEmrImg = (ImageView) findViewById(R.id.iv_detail_emrurl_img);
        llEmrUrl = (LinearLayout) findViewById(R.id.rl_detail_emrurl);

        tvChangeDoctor = (TextView) findViewById(R.id.tv_netcousult_change_doctor);
        llChangeDoctor = (LinearLayout) findViewById(R.id.ll_netcousult_change_doctor);

        tvRefundOrder = (TextView) findViewById(R.id.tv_netcousult_refund_order);

        tvAfterService = (TextView) findViewById(R.id.tv_netcousult_after_service);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvCancel = (TextView) findViewById(R.id.tv_cancle);

        llRefundOrder = (LinearLayout) findViewById(R.id.ll_netcousult_refund_order);

        llDoctorInfo = (LinearLayout) findViewById(R.id.ll_netcousult_doctorinfo);
        tvVideoRecord = (TextView) findViewById(R.id.tv_videointerrogation_record);
        rlPayLayout = (RelativeLayout) findViewById(R.id.layout_doctor_home_jiezhen);
        listView = (NoScroolListView) findViewById(R.id.lv_video_record);
        llAfterService = (LinearLayout) findViewById(R.id.ll_netcousult_after_service);
        tvToPay = (TextView) findViewById(R.id.tv_to_pay);
        // Photo grid; only taps on existing photos do anything, through openGallery.
        gridView = (ExpandedGridView_H) findViewById(R.id.egv_netcousult_doctorList);
        tvExpertTime = (TextView) findViewById(R.id.tv_doctor_expert_time);
        btnVideo = (Button) findViewById(R.id.btn_videointerrogation_detail_vedio);

        patientInfoView = (ConsultDetailPatientInfoView) findViewById(R.id.cdp_video_cousult_patient_info);

        // These listeners are attached once here. llEmrUrl is different: showDetail attaches its
        // listener, and only when an EMR URL is present.
        btnVideo.setOnClickListener(this);
        llAfterService.setOnClickListener(this);
        tvToPay.setOnClickListener(this);
        rlPrescription.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        llSickLeave.setOnClickListener(this);
        ivAddPhoto = (ImageView) findViewById(R.id.iv_videointerrogation_detail_tianjia);
        ivAddPhoto.setOnClickListener(this);

        // The field is declared near showCallbackDialog but assigned here with the other
        // detail-section views.
        llDetails = (LinearLayout) findViewById(R.id.ll_netcousult_details);
        tvDetailsName = (TextView) findViewById(R.id.tv_netcousult_details_name);
        tvDetailsTime = (TextView) findViewById(R.id.tv_netcousult_details_time);
        tvDetailsContent = (TextView) findViewById(R.id.tv_netcousult_details_content);
        tvDetailsExperience = (TextView) findViewById(R.id.tv_netcousult_details_experience);
        llDetailsContinued = (LinearLayout) findViewById(R.id.ll_netcousult_details_continued);
        tvDetailsContinued = (TextView) findViewById(R.id.tv_netcousult_details_continued);

        // The add and delete callbacks are left empty, so the grid only views photos; new photos
        // go through ivAddPhoto and VideoUploadPhotoActivity.
        gridView.setOnGridItemClick(new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(int position) {
                openGallery(position);
            }

            @Override
            public void onAddClick() {
            }

            @Override
            public void onDeleteClick(int position) {
            }
        });


    }

    /**
     * Looks up the doctor header views. A tap on the image goes to the doctor, team or duty page,
     * and a tap on either status label opens the rating page through onClick.
     */
    private void initExpertViews() {
        llExpertTime = (LinearLayout) findViewById(R.id.ll_doctor_expert_time);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_expert_name);
        tvDoctorLevel = (TextView) findViewById(R.id.tv_doctor_expert_level);
        tvRegStatus = (TextView) findViewById(R.id.tv_doctor_expert_tor_reg_status);
        tvReview = (TextView) findViewById(R.id.tv_doctor_expert_tor_reg_pingjia);
        tvHospital = (TextView) findViewById(R.id.tv_doctor_expert_hospital);

        ivDoctorImg = (ImageView) findViewById(R.id.iv_doctor_expert_img);
        ivDoctorImg.setOnClickListener(this);

        tvRegStatus.setOnClickListener(this);
        tvReview.setOnClickListener(this);
    }

    @Override
    public String getPageId() {
        // initData sets interrogationId only after super.onCreate returns, so a call made earlier
        // sees the field still null.
        return AppUtils.nullToEmpty(interrogationId);
    }

    private void initData() {
        // The doctor header stays hidden until a getVideoInfo response arrives; showDetail,
        // showDoctorInfo and onParseHttpResponse make it visible.
        llDoctorInfo.setVisibility(View.GONE);
        listView.smoothScrollToPosition(0);
        Intent intent = getIntent();
        interrogationId = AppUtils.nullToEmpty(intent.getStringExtra("interrogationId"));
        videoList = new ArrayList<VideoRoom>();
        // The adapter is bound to videoList, which later loads fill in place.
        adapter = new VideoRoomAdapter(this, videoList);
        listView.setAdapter(adapter);

        from = intent.getIntExtra("from", 0);
        // Example: from = 1002 sets autoPay. If the first response then has toPay "1", showDetail
        // starts payOrder at once and clears the flag.
        if (from == 1001 || from == 1002) {
            autoPay = true;
        }
    }

    /**
     * Copies detail into every section of the page and does nothing while detail is null. Sections
     * that need patient are skipped when getDetail() returns null, but updateActionButtons still
     * runs at the end for any non-null detail.
     */
    private void showDetail() {
        if (detail != null) {
            patient = detail.getDetail();
            tvCancel.setText(detail.getCancelOrderMsg());
            // The pay-time notice row is shown only when the server sends non-empty text.
            if (TextUtils.isEmpty(detail.getPayLeftTimeAttention())) {
                llPayLeftTime.setVisibility(View.GONE);
            } else {
                llPayLeftTime.setVisibility(View.VISIBLE);
                tvPayLeftTime.setText(detail.getPayLeftTimeAttention());
            }

            // The callback row is touched only for zdDoctor "1" or "3"; for other doctors it keeps
            // whatever visibility the layout gives it.
            if (patient != null && ("1".equals(patient.getZdDoctor()) || "3".equals(patient.getZdDoctor()))) {
                if ("1".equals(detail.getDetail().getRegisterStatus())) {
                    llCallback.setVisibility(View.VISIBLE);
                    // Fills tvCallback asynchronously from the help-word text.
                    loadDetailContent();
                } else {
                    llCallback.setVisibility(View.GONE);
                }
            }

            findViewById(R.id.layout_videointerrogation_detail_total_money).setVisibility(View.VISIBLE);

            // The dialog comes up on every showDetail whose response carries the flag, which can
            // mean every resume.
            if ("1".equals(detail.getIsShowCallBackButton())) {
                showCallbackDialog();
            }

            if (detail.getVideoList() != null) {
                // addAll appends to the list. onResume and cancelOrder clear videoList before each
                // load, so rooms from one response are not added after those from the last.
                videoList.addAll(detail.getVideoList());
                adapter.notifyDataSetChanged();
            }

            if (!TextUtils.isEmpty(detail.getApplyRefundFailReason())) {
                llRefundOrder.setVisibility(View.VISIBLE);
                tvRefundOrder.setText(detail.getApplyRefundFailReason());
            } else {
                llRefundOrder.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(detail.getApplyChgDocFailReason())) {
                llChangeDoctor.setVisibility(View.VISIBLE);
                tvChangeDoctor.setText(detail.getApplyChgDocFailReason());
            } else {
                llChangeDoctor.setVisibility(View.GONE);
            }

            // Checked after the append, so the record heading follows what this response returned.
            if (videoList.isEmpty()) {
                tvVideoRecord.setVisibility(View.GONE);
            } else {
                tvVideoRecord.setVisibility(View.VISIBLE);
            }

            if (patient != null) {
                patient.getType();

                // Whatever title is set here is replaced further down, where the isClosed check
                // sets one of two titles.
                if ("1".equals(patient.getZdDoctor()) || "3".equals(patient.getZdDoctor())) {//值班医生
                    setTitleText("问诊详情");
                } else {
                    setTitleText("问诊详情");//title
                }

                // These two values identify the order for all later requests and screens started
                // from this page.
                bizType = patient.getBizType();
                bizId = patient.getBizId();

                llDoctorInfo.setVisibility(View.VISIBLE);

                showDoctorInfo();

                // INVISIBLE instead of GONE keeps the cancel label's space in the layout when the
                // label is hidden.
                if ("1".equals(detail.getCancelOrderButton())) {
                    tvCancel.setVisibility(View.VISIBLE);
                } else {
                    tvCancel.setVisibility(View.INVISIBLE);
                }

                // A toPay of "1" shows the pay bar with patient.getMoney(); any other value hides
                // it.
                if ("1".equals(patient.getToPay())) {
                    rlPayLayout.setVisibility(View.VISIBLE);
                    tvMoney.setText(patient.getMoney());

                    if (autoPay) {
                        autoPay = false;
                        payOrder();
                    }
                } else {
                    rlPayLayout.setVisibility(View.GONE);
                }


                // Built by plain string joining. Example: name A, sex text S, age 30 and cure text
                // C give "A S 30岁 C". A null part would appear as the text "null", since
                // setTextOrUnfilled is not used here.
                tvDetailsName.setText(patient.getPatientInfo().getPatientName() + " " + patient.getPatientInfo().getSexCn() + " "
                        + patient.getPatientInfo().getAge() + "岁 "
                        + patient.getIsCuredCn());

                tvDetailsTime.setText(patient.getSeeDoctorBeginTime());

                tvDetailsContent.setText(patient.getAskContent());

                // An empty treatment history shows the placeholder text instead of a blank line.
                setTextOrUnfilled(tvDetailsExperience, patient.getTreatmentExperience());

                if (!TextUtils.isEmpty(patient.getIllnessConditionType())) {
                    llDetailsContinued.setVisibility(View.VISIBLE);
                    tvDetailsContinued.setText(patient.getIllnessConditionType());
                } else {
                    llDetailsContinued.setVisibility(View.GONE);
                }

                /**
                 * 关闭后面的数据
                 */
                setTextOrUnfilled(patientInfoView.nameView, patient.getPatientInfo().getPatientName());
                // Both llDetails and patientInfoView are filled on every load; only the isClosed
                // check below decides which one is shown.
                setTextOrUnfilled(patientInfoView.sexView, patient.getPatientInfo().getSexCn());
                setTextOrUnfilled(patientInfoView.ageView, patient.getPatientInfo().getAge());
                setTextOrUnfilled(patientInfoView.heightView, patient.getPatientInfo().getHeight());
                setTextOrUnfilled(patientInfoView.weightView, patient.getPatientInfo().getWeight());

                setTextOrUnfilled(patientInfoView.describeView, patient.getAskContent());
                setTextOrUnfilled(patientInfoView.timeView, patient.getSeeDoctorBeginTime());
                setTextOrUnfilled(patientInfoView.experienceView, patient.getTreatmentExperience());
                setTextOrUnfilled(patientInfoView.bloodTypeView, patient.getPatientInfo().getBloodType());


                // getMedicalInformation() and getBloodPressure() are dereferenced without checks,
                // so the response must include both objects.
                setTextOrUnfilled(patientInfoView.systolicView, patient.getMedicalInformation().getBloodPressure().getHigh());
                setTextOrUnfilled(patientInfoView.diastolicView, patient.getMedicalInformation().getBloodPressure().getLow());
                setTextOrUnfilled(patientInfoView.pulseView, patient.getMedicalInformation().getSphygmus());
                setTextOrUnfilled(patientInfoView.breathView, patient.getMedicalInformation().getRespiratoryRate());

                patientInfoView.setContinuedTime(patient.getIllnessConditionType());

                // A closed consultation switches to the record title and the read-only layout; any
                // other value keeps the live detail section.
                if ("1".equals(patient.getIsClosed())) {//关闭
                    setTitleText("禾林互联网医联体诊疗记录");
                    patientInfoView.setVisibility(View.VISIBLE);
                    llDetails.setVisibility(View.GONE);
                } else {
                    setTitleText("问诊详情");
                    patientInfoView.setVisibility(View.GONE);
                    llDetails.setVisibility(View.VISIBLE);
                }

                List<String> imgfile = patient.getImgfile();
                // Example: upload flag "1" with 5 photos shows the add button; with 8 photos, or a
                // null photo list, it is hidden.
                boolean isAdd = "1".equals(detail.getUploadPhotoButton()) && imgfile != null && imgfile.size() < 8;

                if (isAdd) {//显示
                    ivAddPhoto.setVisibility(View.VISIBLE);
                } else {//不显示
                    ivAddPhoto.setVisibility(View.GONE);
                }

                // The grid is shown only when there is at least one photo.
                if (imgfile != null && !imgfile.isEmpty()) {
                    gridView.showPhotos(imgfile, VideoPatientDetailActivity.this);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.GONE);
                }

                // When a later response lacks the URL, a listener attached earlier stays on the
                // row, but setEnabled(false) stops the disabled row from firing clicks.
                if (!TextUtils.isEmpty(patient.getUrl())) {
                    llEmrUrl.setEnabled(true);

                    ivEmrImg.setImageResource(R.drawable.ico_binglidian2);
                    tvEmr.setText("病历详情");
                    tvEmr.setTextColor(getResources().getColor(R.color.dark_grey));
                    llEmrUrl.setOnClickListener(this);
                } else {
                    llEmrUrl.setEnabled(false);

                    tvEmr.setText("暂无病历");
                    ivEmrImg.setImageResource(R.drawable.ico_binglidian3);
                    tvEmr.setTextColor(getResources().getColor(R.color.text_color_emr));
                }

                if (!TextUtils.isEmpty(patient.getPrescriptionUrl())) {
                    // initViews always attaches a click listener to this row, so the enabled state
                    // alone decides whether the prescription can be opened.
                    rlPrescription.setEnabled(true);

                    ivPrescriptionImg.setImageResource(R.drawable.ico_chufang);
                    tvPrescription.setText("查看处方");
                    tvPrescription.setTextColor(getResources().getColor(R.color.dark_grey));
                } else {
                    rlPrescription.setEnabled(false);

                    ivPrescriptionImg.setImageResource(R.drawable.ico_chufang2);
                    tvPrescription.setText("暂无处方");
                    tvPrescription.setTextColor(getResources().getColor(R.color.text_color_emr));
                }

                // The sick-leave row and the separator before it are shown or hidden together.
                if (!TextUtils.isEmpty(patient.getSickLeaveUrl())) {
                    llSickLeave.setVisibility(View.VISIBLE);
                    viewSeparator.setVisibility(View.VISIBLE);
                } else {
                    llSickLeave.setVisibility(View.GONE);
                    viewSeparator.setVisibility(View.GONE);
                }
            }
            // Runs whenever detail is non-null, even when patient is null.
            updateActionButtons();
        }
    }

    /**
     * Puts the placeholder text on tv when content is null or empty, and content itself otherwise.
     */
    private void setTextOrUnfilled(TextView tv, String content) {
        if (TextUtils.isEmpty(content)) {
            tv.setText("未填写");
        } else {
            tv.setText(content);
        }
    }

    /**
     * Each of four server flags controls one control: "1" shows it and any other value hides it.
     * The after-service row also takes its label from detail.
     */
    private void updateActionButtons() {
        if ("1".equals(detail.getStartVideoButton())) {
            btnVideo.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
        }

        // The review and complete labels both open openRating from onClick; only their text
        // differs.
        if ("1".equals(detail.getShowReviewButton())) {
            tvReview.setVisibility(View.VISIBLE);
            tvReview.setText("给医生评价");
        } else {
            tvReview.setVisibility(View.GONE);
        }

        if ("1".equals(detail.getShowCompleteButton())) {
            tvRegStatus.setVisibility(View.VISIBLE);
            tvRegStatus.setText("完成问诊");
        } else {
            tvRegStatus.setVisibility(View.GONE);
        }

        // Being visible does not make the row act on a tap: onClick also checks serviceCanHit
        // before it does anything.
        if ("1".equals(detail.getApplyServiceButton())) {
            llAfterService.setVisibility(View.VISIBLE);
            tvAfterService.setText(detail.getApplyServiceMsg());
        } else {
            llAfterService.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the doctor header in one of three ways: zdDoctor "1" or "3", teamInter "1", or an
     * individual doctor. It then shows the auto-close countdown. The team branch shows the
     * shortened strengths text where the others show the hospital.
     */
    private void showDoctorInfo() {
        String teamCard = patient.getTeamCard();
        patient.getTeamId();
        String goodAspectsNew;
        // Only texts longer than 22 characters are cut, to the first 20 plus "...". Example: a
        // 25-character text becomes 23 characters, and a 21- or 22-character text is kept whole.
        if (!TextUtils.isEmpty(patient.getGoodAspectsNew()) && patient.getGoodAspectsNew().length() > 22) {
            goodAspectsNew = patient.getGoodAspectsNew().substring(0, 20) + "...";
        } else {
            goodAspectsNew = patient.getGoodAspectsNew();
        }

        llDoctorInfo.setVisibility(View.VISIBLE);

        if ("1".equals(patient.getZdDoctor()) || "3".equals(patient.getZdDoctor())) {//值班医生

            tvDoctorName.setText(patient.getDutyName());
            tvDoctorLevel.setVisibility(View.GONE);
            tvHospital.setText(patient.getSectionName());
            // The same drawable is passed for both image-fallback arguments, and the team branch
            // uses a different drawable.
            new BaseRequest().loadImage(this, patient.getDoctorImage(), ivDoctorImg, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);

        } else if ("1".equals(patient.getTeamInter())) {//集团
            tvDoctorName.setText(teamCard);
            tvDoctorLevel.setVisibility(View.GONE);
            tvHospital.setText(goodAspectsNew);
            new BaseRequest().loadImage(this, patient.getDoctorImage(), ivDoctorImg, R.drawable.ico_yishengjituan, R.drawable.ico_yishengjituan);

        } else {
            tvDoctorName.setText(patient.getDoctorName());
            tvDoctorLevel.setText(patient.getDoctorLevelCn());
            tvHospital.setText(patient.getHospitalName() + " " + patient.getSectionName());
            new BaseRequest().loadImage(this, patient.getDoctorImage(), ivDoctorImg, R.drawable.ico_hzysmr, R.drawable.ico_hzysmr);
        }

        String leftCloseTime = detail.getLeftCloseTime();
        // An empty value or "0" hides the countdown row; otherwise the value is shown with the
        // auto-close suffix.
        if (TextUtils.isEmpty(leftCloseTime) || "0".equals(leftCloseTime)) {
            llExpertTime.setVisibility(View.GONE);
        } else {
            tvExpertTime.setText(leftCloseTime + "后问诊自动关闭");
            llExpertTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Sends each click to its action by view id. Most cases read patient, so they assume a
        // response has already filled it.
        switch (view.getId()) {
            case R.id.tv_to_pay:
                payOrder();
                break;
            case R.id.ll_netcousult_after_service:
                // Acts only after detail has loaded and CommonUtils.isNotTrueValue returns false
                // for serviceCanHit. Register status "11" or "12" opens the refund-detail page;
                // other statuses open the action menu.
                if (detail != null && !CommonUtils.isNotTrueValue(detail.getServiceCanHit())) {
                    if ("11".equals(patient.getRegisterStatus()) || "12".equals(patient.getRegisterStatus())) {
                        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                            @Override
                            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                                String refundDetailUrl = helpWords.getRefundDetailUrl();
                                // The page URL is the base refund-detail URL from the help words
                                // with detail.getRefundId() appended directly.
                                CommonWebviewActivity.start(VideoPatientDetailActivity.this, refundDetailUrl + detail.getRefundId());
                            }
                        });

                    } else {
                        showActionMenu();
                    }
                }
                break;

            case R.id.iv_doctor_expert_img:
                // A doctorStatus of "0" shows a paused-service toast instead of opening the team
                // or doctor page; the duty-doctor page has no such check.
                if ("1".equals(patient.getZdDoctor()) || "3".equals(patient.getZdDoctor())) {//值班医生
                    Intent intent = new Intent(this, DoctorOnDutyActivity.class);
                    intent.putExtra("zdDoctor", patient.getZdDoctor());
                    startActivity(intent);

                } else if ("1".equals(patient.getTeamInter())) {//集团
                    if ("0".equals(patient.getDoctorStatus())) {
                        ToastUtil.showToast("医生集团已暂停服务");

                    } else {
                        Intent intent = new Intent(this, TeamDetailsActivity.class);
                        intent.putExtra("teamId", patient.getTeamId());
                        intent.putExtra("from", 3018);
                        startActivity(intent);
                    }

                } else {
                    if ("0".equals(patient.getDoctorStatus())) {
                        ToastUtil.showToast("医生已暂停服务");

                    } else {
                        Intent intent = new Intent(this, DoctorDetailActivity.class);
                        intent.putExtra("doctorId", patient.getDoctorId());
                        startActivity(intent);
                    }
                }

                break;

            case R.id.iv_videointerrogation_detail_tianjia:
                // The upload screen gets bizId and from 1002. When the user comes back, onResume
                // reloads the detail, which brings in any new photos.
                Intent intent = new Intent(this, VideoUploadPhotoActivity.class);
                intent.putExtra("bizId", bizId);
                intent.putExtra("from", 1002);
                startActivity(intent);
                break;

            case R.id.rl_detail_emrurl:
                // The EMR and prescription pages pass true as an extra argument to
                // CommonWebviewActivity.start; the sick-leave page uses the two-argument form.
                CommonWebviewActivity.start(VideoPatientDetailActivity.this, patient.getUrl(), true);
                break;

            case R.id.rl_chufang:
                CommonWebviewActivity.start(VideoPatientDetailActivity.this, patient.getPrescriptionUrl(), true);
                break;

            case R.id.rl_jiatiao:
                CommonWebviewActivity.start(VideoPatientDetailActivity.this, patient.getSickLeaveUrl());
                break;

            case R.id.tv_cancle:
                showCancelDialog();
                break;

            case R.id.btn_videointerrogation_detail_vedio:
                // The video session starts only after the permission request reports success.
                requestVideoPermission();
                break;

            // Both header labels open the same rating page.
            case R.id.tv_doctor_expert_tor_reg_status:
            case R.id.tv_doctor_expert_tor_reg_pingjia:
                openRating();
                break;

        }
    }

    /**
     * Cancels the order identified by bizType and bizId. On success it clears the room list and
     * reloads the detail so the page shows the new state; on failure it only dismisses the loading
     * dialog.
     */
    private void cancelOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        sendLegacyRequestWithLoadingDialog("/api/diagnosis/cancelOrder", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                if (new BaseRequest().parseResponse(response).result) {
                    Toast.makeText(VideoPatientDetailActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
                    videoList.clear();
                    adapter.notifyDataSetChanged();
                    loadVideoInfo();
                }
            }
        });
    }

    /**
     * Starts payment with request code 9001, which onActivityResult checks for; it does nothing
     * before patient is set. The title comes from ToPayActivity.getPayTitle using bizType and the
     * doctor's name and level.
     */
    private void payOrder() {
        if (patient != null) {
            String payName = ToPayActivity.getPayTitle(bizType, patient.getDoctorName(), patient.getDoctorLevelCn());

            ToPayActivity.startLegacy(this,
                    bizId, bizType,
                    patient.getOrderId(), payName, patient.getOrderAmount(),
                    patient.getDoctorId(), 9001);
        }
    }

    /**
     * Also runs right after onCreate, so the first load happens here. Returning from payment,
     * upload, rating or other screens reloads the page, and clearing first keeps showDetail's
     * addAll from stacking old rooms.
     */
    @Override
    protected void onResume() {
        super.onResume();

        videoList.clear();
        adapter.notifyDataSetChanged();
        loadVideoInfo();
    }

    /**
     * Asks for camera, microphone and phone-state permissions. The callback result is cast to
     * Boolean, and only true continues to startVideoSession.
     */
    private void requestVideoPermission() {
        new PermissionRequest2(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                R.string.permission_tips_videos, new Callback2() {
            @Override
            public void callback(Object result) {
                if ((Boolean) result) {
                    startVideoSession();
                }
            }
        }).request();
    }

    /**
     * Set once maybeShowNoticeOnce has fired and never reset, so that path shows the notice at
     * most once per activity instance. The payment-result path does not check this flag.
     */
    boolean noticeShown = false;

    /**
     * Asks the server to start a video call for this consultation. On success it opens
     * VideoSessionActivity with room info built from the doctor id, the consultation id, and the
     * team card or doctor name depending on teamInter.
     */
    private void startVideoSession() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("regnoId", interrogationId);
        sendLegacyRequestWithLoadingDialog("/api/video_interrogation/applyVideoForPatient", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                if (new BaseRequest().parseResponse(response).result) {
                    Intent intent = new Intent(VideoPatientDetailActivity.this, VideoSessionActivity.class);
                    intent.putExtra("roomInfo", AvSdkHelper.buildRoomInfo(true, patient.getDoctorId()));
                    intent.putExtra("regnoId", interrogationId);
                    if ("1".equals(patient.getTeamInter())) {
                        intent.putExtra("doctorName", detail.getDetail().getTeamCard());
                    } else {
                        intent.putExtra("doctorName", detail.getDetail().getDoctorName());
                    }
                    intent.putExtra("from", 2009);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Only request code 9001, from payOrder, is handled. The notice is shown when the result code
     * is RESULT_OK or -333 and bizType is "12"; any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9001:
                if ((resultCode == RESULT_OK || resultCode == -333)
                        && "12".equals(bizType)) {
                    showServiceNotice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * All four conditions must hold. Example: bizType "12", from 1002 and money "0" show the
     * notice on the first load and never again; money "0.01" never shows it. onParseHttpResponse
     * calls this after showDetail, so patient has been read from detail by then.
     */
    private void maybeShowNoticeOnce() {
        if (!noticeShown &&
                "12".equals(bizType)
                && from == 1002
                && "0".equals(patient.getMoney())) {
            noticeShown = true;
            showServiceNotice();
        }
    }

    /**
     * Loads the help words and shows their videoDetailContent text in a confirm dialog. If the
     * value cannot be read as a string and one of the two caught exceptions is thrown, the
     * callback returns without a dialog; empty text also shows nothing.
     */
    private void showServiceNotice() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                JsonObject json = helpWords.getVideoInterrogation();

                if (json != null && json.has("videoDetailContent")) {
                    String content;
                    try {
                        content = json.get("videoDetailContent").getAsString();
                    } catch (ClassCastException e) {
                        return;
                    } catch (IllegalStateException e) {
                        return;
                    }

                    if (!TextUtils.isEmpty(content)) {
                        DialogHelper helper = new DialogHelper();
                        helper.showTitledConfirmDialog(VideoPatientDetailActivity.this, "提示", content, "确定", null, null, null);
                    }
                }
            }
        });
    }

    /**
     * Builds the after-service menu from the server flags. Contact and cancel are always included.
     * Example: with only the change-time and refund flags set, the menu is change time, contact,
     * refund, cancel. The team variants of the remind and change-doctor labels are chosen by
     * teamInter.
     */
    private void showActionMenu() {
        DialogHelper helper = new DialogHelper();

        boolean changeTime = "1".equals(detail.getChgSeeDocTimeButton());
        boolean remind = "1".equals(detail.getRemindDoctorButton());
        boolean changeDoctor = "1".equals(detail.getApplyChgDocButton());
        boolean refund = "1".equals(detail.getApplyRefundButton());

        List<String> menu = new ArrayList<String>();

        if (changeTime) menu.add("变更时间");
        menu.add("联系平台");
        if (remind) {
            String title = "1".equals(patient.getTeamInter()) ? "催医生集团视频" : "催医生视频";
            menu.add(title);
        }
        if (changeDoctor) {
            String title = "1".equals(patient.getTeamInter()) ? "申请更换医生集团" : "申请更换医生";
            menu.add(title);
        }
        if (refund) menu.add("申请退款");
        menu.add("取消");

        // The array is final so the click listener can map the tapped index back to its label.
        final String[] items = menu.toArray(new String[0]);
        helper.showListDialog(this, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String choice = items[which];
                handleActionChoice(choice);
                dialog.dismiss();
            }
        });
    }

    /**
     * Chooses the action by the menu label text, so every label added in showActionMenu must match
     * a case here exactly; a label with no case does nothing.
     */
    private void handleActionChoice(String choice) {
        Intent intent;
        switch (choice) {
            case "变更时间":
                intent = new Intent(this, SettingVisitDoctorActivity.class);
                intent.putExtra("id", bizId);
                intent.putExtra("applysSeeDoctorTime", patient.getSeeDoctorTime());
                intent.putExtra("doctorId", patient.getDoctorId());
                intent.putExtra("teamId", patient.getTeamId());
                startActivity(intent);
                break;

            // Nothing to do; the dialog is dismissed by the caller after this returns.
            case "取消":
                break;

            case "联系平台":
                HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
                    @Override
                    public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                        if (helpWords != null) {
                            String customerServiceUrl = helpWords.getCustomerServiceUrl();
                            CommonWebviewActivity.start(VideoPatientDetailActivity.this, customerServiceUrl);
                        }
                    }
                });
                break;
            // An individual doctor is reminded with an empty team id, a team with
            // patient.getTeamId().
            case "催医生视频":
                remindDoctor("");
                break;
            case "催医生集团视频":
                remindDoctor(patient.getTeamId());
                break;
            case "申请更换医生集团":
                intent = new Intent(this, FindTeamActivity.class);
                intent.putExtra("bizId", bizId);
                intent.putExtra("bizType", bizType);
                // Both change screens get an empty graphic fee and the order amount as the video
                // fee; they differ in the from code, 3013 for teams and 3008 for doctors.
                intent.putExtra("graphicConsultationFee", "");
                intent.putExtra("videoSeeFee", patient.getOrderAmount());
                intent.putExtra("from", 3013);
                startActivity(intent);
                break;

            case "申请更换医生":
                intent = new Intent(this, FindDoctorActivity.class);
                intent.putExtra("bizId", bizId);
                intent.putExtra("bizType", bizType);
                intent.putExtra("graphicConsultationFee", "");
                intent.putExtra("videoSeeFee", patient.getOrderAmount());
                intent.putExtra("showTeam", false);
                intent.putExtra("from", 3008);
                startActivity(intent);
                break;

            // Passes the payment channel, amounts, coupon data and refund-coupon flag that the
            // refund screen needs.
            case "申请退款":
                intent = new Intent(this, RefundActivity.class);
                intent.putExtra("bizId", bizId);
                intent.putExtra("bizType", bizType);
                intent.putExtra("payChannel", patient.getPayChannel());
                intent.putExtra("realAmount", patient.getRealAmount());
                intent.putExtra("couponAmount", patient.getCouponAmount());
                intent.putExtra("refundCoupon", detail.getRefundCoupon());
                intent.putExtra("freeMoney", patient.getFreeMoney());
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the rating page. Name, section, hospital and level depend on whether this is a duty
     * doctor, a team or an individual doctor; the doctor id, image, consultation id and type "2"
     * are added in every case.
     */
    private void openRating() {
        Intent intent = new Intent(this, UserRatingActivity.class);
        if ("1".equals(patient.getZdDoctor()) || "3".equals(patient.getZdDoctor())) {//值班医生
            intent.putExtra("doctorName", "值班医生团队");
            intent.putExtra("sectionName", "全科");
            intent.putExtra("hospitalName", "");
            intent.putExtra("doctorLevel", "");

        } else if ("1".equals(patient.getTeamInter())) {
            intent.putExtra("doctorName", patient.getTeamCard());
            intent.putExtra("sectionName", patient.getGoodAspectsNew());
            intent.putExtra("hospitalName", "");
            intent.putExtra("doctorLevel", "");

        } else {
            intent.putExtra("doctorName", patient.getDoctorName());
            intent.putExtra("sectionName", patient.getSectionName());
            intent.putExtra("hospitalName", patient.getHospitalName());
            intent.putExtra("doctorLevel", patient.getDoctorLevelCn());
        }
        intent.putExtra("doctorId", patient.getDoctorId());
        intent.putExtra("doctorImage", patient.getDoctorImage());
        intent.putExtra("interrogationId", interrogationId);
        intent.putExtra("interrogationType", "2");
        startActivity(intent);
    }

    /**
     * Assigned in initViews; showDetail swaps it with patientInfoView depending on isClosed.
     */
    private LinearLayout llDetails;

    /**
     * The dialog text is detail's callback notice, or empty when that is null. Choosing to call
     * back goes through the same permission request as the video button.
     */
    private void showCallbackDialog() {
        new AlertDialog.Builder(context)
                .setMessage(AppUtils.nullToEmpty(detail.getCallbackAttention()))
                .setPositiveButton("立即回拨", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestVideoPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The order is cancelled only after the user confirms; the back button just closes the dialog.
     */
    private void showCancelDialog() {
        new AlertDialog.Builder(this)
                .setTitle("确认取消问诊?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Puts the help-word videoDetailContent text into the callback row. When the text is missing
     * or empty, the row keeps its earlier text.
     */
    private void loadDetailContent() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords) {
                JsonObject json = helpWords.getVideoInterrogation();
                if (json != null && json.has("videoDetailContent")) {
                    String content = json.get("videoDetailContent").getAsString();
                    if (!TextUtils.isEmpty(content)) {
                        tvCallback.setText(content);
                    }
                }
            }
        });
    }

    /**
     * The activity itself is the listener, so the result arrives in this class's
     * onParseHttpResponse.
     */
    private void loadVideoInfo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("regnoId", interrogationId);
        sendLegacyRequestWithLoadingDialog("/api/video_interrogation/getVideoInfo", params, this);
    }

    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        // This activity is the listener only for getVideoInfo; cancel, video and remind requests
        // use their own listeners. requestSucceeded and responseData are read after
        // super.onParseHttpResponse has run.
        if (requestSucceeded && responseData != null) {//onSuccess
            // Gson turns responseData into a VideoPatientDetail through the TypeToken, replacing
            // the previous detail.
            detail = (VideoPatientDetail) new BaseRequest().parseElement(responseData, new TypeToken<VideoPatientDetail>() {
            }.getType());

            llDoctorInfo.setVisibility(View.VISIBLE);
            showDetail();
            // Called after showDetail so that patient, bizType and the from check see this
            // response's data.
            maybeShowNoticeOnce();
        }
    }

    // 打开图片浏览器
    private void openGallery(int position) {
        // Opens the gallery at the tapped index over patient's photo list; before the first
        // response it does nothing.
        if (patient != null) {
            GalleryActivity.start(this, patient.getImgfile(), position);
        }
    }

    /**
     * Sends the remind request only when both order ids are known. The success toast is chosen by
     * teamInter; a failure only dismisses the loading dialog.
     */
    private void remindDoctor(String teamId) {
        if (TextUtils.isEmpty(bizId) || TextUtils.isEmpty(bizType)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("bizId", bizId);
        params.put("bizType", bizType);
        params.put("teamId", teamId);

        sendLegacyRequestWithLoadingDialog("/api/diagnosis/remindDoc", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                if (new BaseRequest().parseResponse(response).result) {
                    if ("1".equals(patient.getTeamInter())) {
                        ToastUtil.showToast("已发送通知给医生集团，请您耐心等待");

                    } else {
                        ToastUtil.showToast("已发送通知给医生，请您耐心等待");
                    }
                }
            }
        });
    }
}

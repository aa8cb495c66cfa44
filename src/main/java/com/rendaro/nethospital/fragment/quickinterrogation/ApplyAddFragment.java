/*
 * Collects one consultation request (urgency, earlier hospital visit, sick-leave choice, patient,
 * condition and medication text, photos, vital signs, history objects and sometimes an appointment
 * time) and posts it to one of three endpoints chosen by the "from" argument. onCreateView binds
 * the views, and onViewCreated reads the arguments and starts several independent loads that each
 * fill their own part of the screen: history records, question labels, notice texts and optional
 * medicine info. Radio clicks and a chosen history record set the string flags isUrgent, isCured
 * and isSickLeave and the patient fields, which validateInput checks. submit validates, raises the
 * submitting guard and starts PhotoUploadTask on photoItems. onPhotosSelected then validates
 * again, builds the parameter map with any files and sends the request, whose handler clears the
 * guard.
 */
package com.rendaro.nethospital.fragment.quickinterrogation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.DoctorOnDutyActivity;
import com.rendaro.nethospital.activity.VideoPatientDetailActivity;
import com.rendaro.nethospital.activity.myinfo.PatientHistoryInfoActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.activity.netconsult.RapidConsultDetailActivity;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.ApplyDetail;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HistoryList;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.MedicalInfo;
import com.rendaro.nethospital.data.PatientAllergies;
import com.rendaro.nethospital.data.PatientFamilyHistory;
import com.rendaro.nethospital.data.PatientHistoryDisease;
import com.rendaro.nethospital.data.QuestionCounsel;
import com.rendaro.nethospital.data.QuickaskNotice;
import com.rendaro.nethospital.data.VideoInterrogationDetail;
import com.rendaro.nethospital.fragment.UploadWithPhotoBaseFragment;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.RichTextHelper;
import com.rendaro.nethospital.item.LocalPhotoItem;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.model.RichTextExtInfo;
import com.rendaro.nethospital.model.response.RespRichText;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;
import com.rendaro.nethospital.view.FillPatientInfoView;
import com.rendaro.nethospital.view.VoiceEditText;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for its own views, as action listener for the photo grid adapter and as
 * the selection callback for ClinicCardPicker. All three paths write into the same form fields
 * that validateInput and onPhotosSelected read.
 */
public class ApplyAddFragment extends UploadWithPhotoBaseFragment implements
        OnClickListener, PhotoGridAdapter.PhotoActionListener, ClinicCardPicker.ClinicCardSelectListener {

    private VoiceEditText diseaseInfoEdit, medicineEdit;
    private TextView timeText, patientText;
    private ScrollView scrollView;

    private LinearLayout timeLayout, patientLayout,
            dutyDoctorLayout, noticeLayout, informationLayout,
            historyItemLayout1, historyItemLayout2, historyHeadLayout,
            recommendLayout, memberLayout, hospitalInformationLayout, sickLeaveLayout,
            quickNoticeLayout;

    private TextView historyTimeText1, historyContentText1;
    private TextView historyTimeText2, historyContentText2;
    private TextView quickNoticeText, originalPriceText, drugNoticeText;
    private ImageView drugImage, memberIcon;
    private TextView drugNameText, drugPriceText, memberPriceText;

    private RadioButton historySelectRadio1, historySelectRadio2;
    private TextView hintMessage, hintMessageHospital, illnessInfoText, submitNoticeText;
    private TextView conditionText, visitText, sickLeaveText;

    public RadioButton urgentYesRadio;
    private RadioButton urgentNoRadio;
    private RadioButton seeDoctorYesRadio;
    private RadioButton seeDoctorNoButton;
    private RadioButton sickLeaveNoButton;
    private RadioButton sickLeaveYesRadio;

    private FillPatientInfoView patientInfoView;

    private PatientHistoryDisease historyDisease;
    private PatientFamilyHistory familyHistory;
    private PatientAllergies allergies;

    private View addImageButton;
    private ExpandedGridView imageGrid;

    /**
     * "1" or "0" once a visit radio is clicked, or whatever the chosen history record carries;
     * null until then, and validateInput rejects it while empty.
     */
    private String isCured;

    /**
     * "1" after the urgent radio, "0" after the non-urgent radio or after filling from a history
     * record; must be non-empty to pass validateInput.
     */
    private String isUrgent;
    /**
     * "1" or "0" from the sick-leave radios or a history record; it is required only when the
     * sick-leave question applies, but it is sent in every request, even when null.
     */
    private String isSickLeave;

    /**
     * Set by request 114 in onActivityResult or by onClinicCardSelected; validateInput treats
     * empty and "0" as no patient chosen.
     */
    private String patientId;
    /**
     * Filled lazily from the "teamId" argument by hasTeamId; see hasDoctorId for the caching rule.
     */
    private String teamId;
    private String doctorId;
    /**
     * Taken from the "medicineId" argument; when non-empty it triggers the medicine card load and
     * is sent as hopeDrugId.
     */
    private String medicineId;

    /**
     * Index and position come back from the time picker (request 1009) and are passed to it again,
     * so reopening starts at the previous choice; both default to 0.
     */
    private int timeIndex;
    private int timePosition;
    /**
     * Read from the arguments and sent only in the branch that uses "patientId", not in the
     * 3010/3015 video branch.
     */
    private String source;

    /**
     * Built by setNotices from plain strings; null until then, which makes showNotices draw
     * nothing.
     */
    private List<QuickaskNotice> notices;
    /**
     * Read from the "from" argument in onViewCreated. It decides which rows are visible, the
     * question type, the extra validation rules, the parameter names and the submit endpoint.
     */
    private int fromType;

    /**
     * Host activity cast in onViewCreated; its rightButton visibility follows the urgency and
     * visit radios.
     */
    private ApplyServiceActivity applyActivity;
    /**
     * History records from the server; only indices 0 and 1 are shown and selectable.
     */
    private List<HistoryList> historyList;

    /**
     * Null until loadQuestionList succeeds; while it is null, validateInput skips the sick-leave
     * requirement.
     */
    private QuestionCounsel questionCounsel;
    private ClinicCardPicker pickerHelper;

    private final String[] typeCodes = {"1", "2", "3", "4"};

    private long lastResumeTime = 0;
    /**
     * True from submit until a response handler or a failed revalidation in onPhotosSelected
     * clears it; while true, further submit calls return without starting another upload.
     */
    private boolean submitting = false; //是否已提交
    /**
     * Date and time tail from the time picker, joined as "date time" into seeDoctorTime for types
     * 3010 and 3015; both must be non-empty for those types to validate.
     */
    private String seeDoctorDate;
    private String seeDoctorTimeLast;
    private String placeholderText = "";
    /**
     * Display text of the chosen time, shown in timeText.
     */
    private String seeDoctorTime = "";

    /**
     * Paths copied from a history record by fillFromHistory and removed again by onDeleteClick;
     * sent joined as the imgfile parameter instead of as uploaded files.
     */
    private final List<String> imagePaths = new ArrayList<>();   // 历史图片，不需要上传

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_image_text_add, container, false);
        initViews(view);
        return view;
    }

    /**
     * Binds every view field and wires listeners. It must run before onViewCreated, which uses
     * scrollView, imageGrid and the layouts bound here.
     */
    private void initViews(View view) {
        informationLayout = (LinearLayout) view.findViewById(R.id.ll_information);
        hospitalInformationLayout = (LinearLayout) view.findViewById(R.id.ll_information_hos);
        hintMessage = (TextView) view.findViewById(R.id.tv_hint_mesage);
        hintMessageHospital = (TextView) view.findViewById(R.id.tv_hint_mesage_hospital);
        conditionText = (TextView) view.findViewById(R.id.tv_question1);
        visitText = (TextView) view.findViewById(R.id.tv_question3);
        sickLeaveText = (TextView) view.findViewById(R.id.tv_question4);
        urgentYesRadio = (RadioButton) view.findViewById(R.id.rb_button_yes);
        urgentNoRadio = (RadioButton) view.findViewById(R.id.rb_button_no);
        seeDoctorYesRadio = (RadioButton) view.findViewById(R.id.btn_seedoctor_yes);
        seeDoctorNoButton = (RadioButton) view.findViewById(R.id.btn_seedoctor_no);
        sickLeaveNoButton = (RadioButton) view.findViewById(R.id.btn_jiatiao_no);
        sickLeaveYesRadio = (RadioButton) view.findViewById(R.id.btn_jiatiao_yes);

        patientText = (TextView) view.findViewById(R.id.tv_patient);
        patientLayout = (LinearLayout) view.findViewById(R.id.layout_fragment_patient);
        timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
        timeText = (TextView) view.findViewById(R.id.tv_time);

        diseaseInfoEdit = (VoiceEditText) view.findViewById(R.id.vet_apply_disease_info);
        medicineEdit = (VoiceEditText) view.findViewById(R.id.vet_apply_use_medicine);
        diseaseInfoEdit.attachActivity(getActivity());
        medicineEdit.attachActivity(getActivity());

        addImageButton = view
                .findViewById(R.id.btn_interrogationadd_addimage);
        imageGrid = (ExpandedGridView) view
                .findViewById(R.id.layout_interrogationadd_grid);
        dutyDoctorLayout = (LinearLayout) view.findViewById(R.id.ll_zhiban_doctor);
        noticeLayout = (LinearLayout) view
                .findViewById(R.id.ll_fragment_interogation_notice);

        historyItemLayout1 = (LinearLayout) view
                .findViewById(R.id.layout_listview_item_patient_list_root);
        historyItemLayout2 = (LinearLayout) view
                .findViewById(R.id.layout_listview_item_patient_list_root2);
        historyContentText1 = (TextView) view.findViewById(R.id.tv_listview_item_content);
        historyTimeText1 = (TextView) view.findViewById(R.id.tv_listview_item_time);

        historyContentText2 = (TextView) view
                .findViewById(R.id.tv_listview_item_content2);
        historyTimeText2 = (TextView) view.findViewById(R.id.tv_listview_item_time2);

        historySelectRadio1 = (RadioButton) view.findViewById(R.id.rbtn_listview_item_select);
        historySelectRadio2 = (RadioButton) view
                .findViewById(R.id.rbtn_listview_item_select2);
        historyHeadLayout = (LinearLayout) view.findViewById(R.id.ll_head);
        sickLeaveLayout = (LinearLayout) view.findViewById(R.id.ll_jiatiao);
        illnessInfoText = (TextView) view.findViewById(R.id.tv_illness_info);
        scrollView = (ScrollView) view.findViewById(R.id.sv_add_apply);
        submitNoticeText = (TextView) view.findViewById(R.id.tv_submit_quickask_notice);
        submitNoticeText.setOnClickListener(this);
        // Paint.setFlags replaces all existing paint flags, so anti-aliasing is switched back on
        // right after setting the underline flag.
        submitNoticeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        submitNoticeText.getPaint().setAntiAlias(true);

        recommendLayout = (LinearLayout) view.findViewById(R.id.ll_recommend);
        memberLayout = (LinearLayout) view.findViewById(R.id.ll_huiyuna);
        drugImage = (ImageView) view.findViewById(R.id.iv_drug_image);
        drugNameText = (TextView) view.findViewById(R.id.tv_drug_name);
        drugPriceText = (TextView) view.findViewById(R.id.tv_drug_price);
        drugNoticeText = (TextView) view.findViewById(R.id.tv_msg_drug);
        memberPriceText = (TextView) view.findViewById(R.id.tv_member_price);

        quickNoticeText = (TextView) view.findViewById(R.id.tv_quick_notice);
        quickNoticeLayout = (LinearLayout) view.findViewById(R.id.ll_quick_notice);

        originalPriceText = (TextView) view.findViewById(R.id.tv_drug_originalPrice);
        memberIcon = (ImageView) view.findViewById(R.id.iv_huiyuan);

        // Each radio in a pair is handled separately in onClick, which checks one button, unchecks
        // its partner and records the matching "1"/"0" flag.
        urgentYesRadio.setOnClickListener(this);
        urgentNoRadio.setOnClickListener(this);
        seeDoctorYesRadio.setOnClickListener(this);
        seeDoctorNoButton.setOnClickListener(this);
        sickLeaveNoButton.setOnClickListener(this);
        sickLeaveYesRadio.setOnClickListener(this);
        patientLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        historyItemLayout1.setOnClickListener(this);
        historyItemLayout2.setOnClickListener(this);

        // Created here so that loadHistoryList can append to it when its response arrives.
        historyList = new ArrayList<>();
        patientInfoView = (FillPatientInfoView) view.findViewById(R.id.layout_fill_patient_info);
        // The three history editors open the same activity with "type" 1, 0 or 2 and the current
        // object; request codes 1002, 1001 and 1003 let onActivityResult match each result to its
        // extra key.
        patientInfoView.setOnFamilyHistoryClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PatientHistoryInfoActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("patientFamilyHistory", familyHistory);
                startActivityForResult(intent, 1002);
            }
        });
		// Request 1001 with type 0 edits the disease history; the result is read under the key
		// "patientHistoryDisease".
		patientInfoView.setOnHistoryDiseaseClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),PatientHistoryInfoActivity.class);
                intent.putExtra("type",0);
                intent.putExtra("patientHistoryDisease",historyDisease);
                startActivityForResult(intent,1001);
			}
		});

		// Request 1003 with type 2 edits allergies; the result is read under "patientAllergies".
		patientInfoView.setOnAllergiesClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),PatientHistoryInfoActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("patientAllergies",allergies);
                startActivityForResult(intent,1003);
			}
		});
		// The blood type list is fetched from the server again on every click, not cached.
		patientInfoView.setOnBloodTypeClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBloodTypePicker();
			}
		});
    }

    /**
     * Requests the history list with no parameters. On success it expects a data object holding a
     * "list" array, and a missing data object or missing key leaves the history views as they are.
     */
    private void loadHistoryList() {
        sendRequest("/api/diagnosis/getHistoricalInterrogationList", null, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissProgressDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse resp = request.parseResponse(response);
                // A failed result changes nothing, so the history header keeps its layout default.
                if (resp.result) {
                    if (resp.data == null) {
                        return;
                    }
                    JsonObject object = resp.data.getAsJsonObject();
                    if (object == null || !object.has("list")) {
                        return;
                    }
                    Type listType = new TypeToken<List<HistoryList>>() {
                    }.getType();
                    List<HistoryList> datas = (List<HistoryList>) request
                            .parseElement(object.get("list"),
                                    listType);
                    // An empty or unparsable list hides the history header and switches the
                    // section title instead of calling showHistoryItems.
                    if (datas != null && !datas.isEmpty()) {
                        historyList.addAll(datas);
                        showHistoryItems(historyList);
                    } else {
                        // 没有历史病例
                        historyHeadLayout.setVisibility(View.GONE);
                        illnessInfoText.setText("病情资料");
                    }
                }
            }
        });
    }

    /**
     * 显示历史病例
     *
     * @param historyList 历史病例列表
     */
    private void showHistoryItems(List<HistoryList> historyList) {
        // Only sizes 0, 1 and 2 change the views; row 1 mirrors index 0 and row 2 mirrors index 1,
        // the same indices that confirmUseHistory and fillFromHistory use.
        switch (historyList.size()) {
            case 0:
                historyHeadLayout.setVisibility(View.GONE);
                illnessInfoText.setText("病情资料");
                break;
            case 1:
                historyHeadLayout.setVisibility(View.VISIBLE);
                historyItemLayout1.setVisibility(View.VISIBLE);
                historyItemLayout2.setVisibility(View.GONE);
                historyContentText1.setText(historyList.get(0).getAskContent());
                historyTimeText1.setText(historyList.get(0).getAddTimeCn());
                break;
            case 2:
                historyHeadLayout.setVisibility(View.VISIBLE);
                historyItemLayout1.setVisibility(View.VISIBLE);
                historyItemLayout2.setVisibility(View.VISIBLE);

                historyContentText1.setText(historyList.get(0).getAskContent());
                historyTimeText1.setText(historyList.get(0).getAddTimeCn());

                historyContentText2.setText(historyList.get(1).getAskContent());
                historyTimeText2.setText(historyList.get(1).getAddTimeCn());
                break;
            default:
                break;
        }
    }

    /**
     * Runs after initViews, so all view fields are bound; it reads the arguments, sets up the
     * picker and photo grid, and then starts the network loads.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scrolls to the top so the form opens at its first question.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // getArguments must be non-null here. A missing "from" yields 0, which matches none of the
        // type checks: the time row stays visible, the duty doctor row hidden, the question type
        // is "", and onPhotosSelected sends no request.
        Bundle data = getArguments();
        fromType = data.getInt("from");
        medicineId = data.getString("medicineId");
        source = data.getString("source");

        // With no medicine id the recommendation card is hidden at once; otherwise it becomes
        // visible only after loadMedicineInfo parses a result.
        if (TextUtils.isEmpty(medicineId)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            loadMedicineInfo(medicineId);
        }
        // Draws notices only if setNotices already ran; a later setNotices call redraws them
        // itself.
        showNotices(fromType);
        // Must exist before onPause, which calls pickerHelper.dismissAll, and before a patient row
        // click.
        pickerHelper = new ClinicCardPicker(getContext(), false);

        // photoItems and adapter are shared with the base class; onPhotosChanged then picks
        // between the add button and the grid based on the current items.
        adapter = new PhotoGridAdapter(getContext(), photoItems, R.drawable.ico_shangchuanzhaopian, this);
        imageGrid.setAdapter(adapter);
        onPhotosChanged();

        // Types 3011, 3012, 3009 and 3014 hide the appointment time row; types 3010 and 3015 keep
        // it and also require a time in validateInput.
        if (3011 == fromType
                || 3012 == fromType
                || 3009 == fromType
                || 3014 == fromType) {
            timeLayout.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
        }

        // Only 3011 and 3012 show the duty doctor row.
        if (3011 == fromType
                || 3012 == fromType) {
            dutyDoctorLayout.setVisibility(View.VISIBLE);
        } else {
            dutyDoctorLayout.setVisibility(View.GONE);
        }

        if (3011 == fromType) {
            illnessInfoText.setText("病情资料");
        } else {
            illnessInfoText.setText("填写新的病情资料");
        }

        // The host must be an ApplyServiceActivity or this cast throws; the radio handlers rely on
        // its rightButton.
        applyActivity = (ApplyServiceActivity) getActivity();
        // The four loads are started together without waiting for each other; each response
        // handler fills its own views and fields.
        loadHistoryList();
        loadQuestionList();         // 问题
        loadRapidConsultNotice();   // 开通快问快答
        loadNotArrivedNotice();     // 未就诊提示
    }

    /****************** 获取药品信息 *********************/
    private void loadMedicineInfo(String medicineId) {
        // The recommendation card is shown, and the purchase notice is loaded, only when the
        // response parses into a MedicalInfo object.
        Map<String, Object> param = new HashMap<>();
        param.put("medicineId", medicineId);
        sendRequest("/api/pharmacy/getMedicalInfo", param, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissProgressDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse resp = request.parseResponse(response);
                if (resp.result) {
                    MedicalInfo info = (MedicalInfo) request.parseElement(resp.data,
                            MedicalInfo.class);
                    if (info != null) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        loadHopeBuyNotice();
                        showMedicineInfo(info);
                    }
                }
            }
        }, false);
    }

    /**
     * Fills the recommendation card. Prices get a yen sign prefix, so a sale price of 12.5 is
     * shown as "¥12.5"; the "canUseMemberPrice" value then picks which price stands out.
     */
    private void showMedicineInfo(MedicalInfo info) {
        BaseRequest request = new BaseRequest();
        request.loadImage(MyApplication.getAppContext(),
                info.getMedicineImage(), drugImage,
                R.drawable.ico_moren,
                R.drawable.ico_moren);
        AppUtils.setTextIfNotEmpty(drugNameText,
                info.getMedicineName());

        AppUtils.setTextIfNotEmpty(drugPriceText,
                "\u00A5" + info.getSalePrice());

        AppUtils.setTextIfNotEmpty(originalPriceText,
                "\u00A5" + info.getOriginalPrice());
        // setFlags replaces any earlier paint flags, so anti-aliasing is set again on the next
        // line.
        originalPriceText.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.getPaint().setAntiAlias(true);

        AppUtils.setTextIfNotEmpty(memberPriceText,
                "\u00A5" + info.getMemberPrice());

        // "0" keeps the sale price visible and greys out the member icon and price; "1" hides the
        // sale price and shows the member price in the normal text colour. Any other value leaves
        // both as they were.
        if ("0".equals(info.getCanUseMemberPrice())) {
            drugPriceText.setVisibility(View.VISIBLE);
            memberIcon.setImageResource(R.drawable.maimiaohuiyuan_hui);
            memberPriceText.setTextColor(getActivity().getResources()
                    .getColor(R.color.drug));
        } else if ("1".equals(info.getCanUseMemberPrice())) {
            drugPriceText.setVisibility(View.GONE);

            memberIcon
                    .setImageResource(R.drawable.maimiaohuiyuan);
            memberPriceText.setTextColor(getActivity().getResources()
                    .getColor(R.color.color_333333));
        }
    }

    /**
     * photoItems holds a trailing add placeholder, so a size of 1 means no real photo. For
     * example, two photos give a size of 3, which hides the add button and shows the grid.
     */
    @Override
    protected void onPhotosChanged() {
        if (photoItems.size() > 1) {    // 大于1，说明已经选了图片
            addImageButton.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
        } else {    // 大小为1，说明只有“添加照片”这个节点
            addImageButton.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Closes any dialogs the picker has open so they do not outlive the paused screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        pickerHelper.dismissAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                lastResumeTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Visit and urgency clicks both set rightButton visibility, and the last click wins: urgent
     * "yes" hides it, and a later visit "yes" shows it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Visit "yes" reveals the hospital information block and hides the not-visited hint
            // that loadNotArrivedNotice fills.
            case R.id.btn_seedoctor_yes:
                hospitalInformationLayout.setVisibility(View.VISIBLE);
                hintMessageHospital.setVisibility(View.GONE);

                seeDoctorYesRadio.setChecked(true);
                seeDoctorNoButton.setChecked(false);
                isCured = "1";
                applyActivity.rightButton.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_seedoctor_no:
                hospitalInformationLayout.setVisibility(View.GONE);
                hintMessageHospital.setVisibility(View.VISIBLE);

                seeDoctorYesRadio.setChecked(false);
                seeDoctorNoButton.setChecked(true);
                isCured = "0";
                applyActivity.rightButton.setVisibility(View.GONE);
                break;

            case R.id.btn_jiatiao_yes:
                sickLeaveYesRadio.setChecked(true);
                sickLeaveNoButton.setChecked(false);
                isSickLeave = "1";
                break;

            case R.id.btn_jiatiao_no:
                sickLeaveYesRadio.setChecked(false);
                sickLeaveNoButton.setChecked(true);
                isSickLeave = "0";
                break;

            // Urgent "yes" hides the information block and shows the urgent hint text; urgent "no"
            // does the opposite.
            case R.id.rb_button_yes:    // 紧急
                informationLayout.setVisibility(View.GONE);
                hintMessage.setVisibility(View.VISIBLE);

                urgentYesRadio.setChecked(true);
                urgentNoRadio.setChecked(false);
                isUrgent = "1";
                applyActivity.rightButton.setVisibility(View.GONE);
                break;

            case R.id.rb_button_no:     // 不紧急
                informationLayout.setVisibility(View.VISIBLE);
                hintMessage.setVisibility(View.GONE);

                urgentYesRadio.setChecked(false);
                urgentNoRadio.setChecked(true);
                isUrgent = "0";
                applyActivity.rightButton.setVisibility(View.VISIBLE);
                break;

            // The chosen card comes back through onActivityResult request 150, which passes this
            // fragment as listener, so onClinicCardSelected fills the patient fields.
            case R.id.layout_fragment_patient:  // 选择就诊人
                pickerHelper.startClinicCardFragment((Fragment) this);
                break;
            // Passes "from" 3006, the doctor and team ids when present, the previous index and
            // position, and the current button text; the picked time returns as request 1009.
            case R.id.ll_time: {    // 选择预约时间
                Intent intent = new Intent(getContext(), SettingVisitDoctorActivity.class);
                intent.putExtra("from", 3006);
                if (hasDoctorId()) {
                    intent.putExtra("doctorId", doctorId);
                }
                if (hasTeamId()) {
                    intent.putExtra("teamId", teamId);
                }
                intent.putExtra("index", timeIndex);
                intent.putExtra("position", timePosition);
                intent.putExtra("btnText", timeText.getText());
                startActivityForResult(intent, 1009);
                break;
            }

            case R.id.btn_interrogationadd_addimage:    // 添加图片
                showPhotoChooser();
                break;
            // Opens the duty doctor screen with "zdDoctor" set to "3".
            case R.id.tv_submit_quickask_notice: {
                Intent intent = new Intent(getActivity(), DoctorOnDutyActivity.class);
                intent.putExtra("zdDoctor", "3");
                startActivity(intent);
                break;
            }

            // Choosing a history row goes through a confirmation dialog, because filling from
            // history overwrites what the user has typed.
            case R.id.layout_listview_item_patient_list_root:
                // 确定使用问诊记录中的病情资料
                confirmUseHistory(0);
                break;
            case R.id.layout_listview_item_patient_list_root2:
                // 确定使用问诊记录中的病情资料
                confirmUseHistory(1);
                break;
        }
    }

    /**
     * 确定使用问诊记录中的病情资料
     *
     * @param index 选中的记录
     */
    private void confirmUseHistory(final int index) {
        // On confirm, checks the chosen row's radio, fills the form from that record and disables
        // the chosen row so it cannot be picked again, while enabling the other; cancel only
        // dismisses.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示").setMessage("确定使用此问诊记录的病情资料？将覆盖您已经填写的信息")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (index == 0) {
                            historySelectRadio1.setChecked(true);
                            historySelectRadio2.setChecked(false);
                            fillFromHistory(0);
                            historyItemLayout1.setEnabled(false);
                            historyItemLayout2.setEnabled(true);
                        } else if (1 == index) {
                            historySelectRadio1.setChecked(false);
                            historySelectRadio2.setChecked(true);
                            fillFromHistory(1);
                            historyItemLayout1.setEnabled(true);
                            historyItemLayout2.setEnabled(false);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 使用历史病例信息填写
     *
     * @param index 哪一条记录
     */
    private void fillFromHistory(int index) {
        // Forces both information blocks visible, hides both hints and shows rightButton, whatever
        // the record's isCured value, and sets urgency to "0".
        informationLayout.setVisibility(View.VISIBLE);
        hospitalInformationLayout.setVisibility(View.VISIBLE);

        hintMessage.setVisibility(View.GONE);
        hintMessageHospital.setVisibility(View.GONE);

        applyActivity.rightButton.setVisibility(View.VISIBLE);
        // index is 0 or 1 and comes only from a row that showHistoryItems made visible, so it is
        // within the list.
        if (historyList.size() > 0 && historyList != null) {
            HistoryList history = historyList.get(index);
            isUrgent = "0";
            urgentNoRadio.setChecked(true);
            urgentYesRadio.setChecked(false);

            // The flag is copied as is, but any value other than "0", null included, checks the
            // "yes" radio; a null isCured still fails validateInput.
            isCured = history.getIsCured();

            if ("0".equals(isCured)) {
                seeDoctorYesRadio.setChecked(false);
                seeDoctorNoButton.setChecked(true);
            } else {
                seeDoctorYesRadio.setChecked(true);
                seeDoctorNoButton.setChecked(false);
            }

            isSickLeave = history.getIsSickLeave();
            if ("0".equals(isSickLeave)) {
                sickLeaveYesRadio.setChecked(false);
                sickLeaveNoButton.setChecked(true);
            } else {
                sickLeaveYesRadio.setChecked(true);
                sickLeaveNoButton.setChecked(false);
            }

            // Asynchronous; when the card arrives, onClinicCardSelected sets patientId, the
            // patient text and the history objects.
            loadVisitorInfo(history.getPatientId());

            diseaseInfoEdit.setText(history.getAskContent());
            medicineEdit.setText(history.getTreatmentExperience());

            // Clears the items and re-adds the placeholder first, then inserts each image at
            // size()-1 so the placeholder stays last. With two paths: [P], then [A,P], then
            // [A,B,P].
            photoItems.clear();
            this.adapter.notifyDataSetChanged();
            photoItems.add(new LocalPhotoItem());
            imagePaths.clear();
            // These history paths go out as imgfile, and onDeleteClick removes a path from here
            // when its photo is deleted.
            imagePaths.addAll(history.getImgfile());
            for (int j = 0; j < history.getImgfile().size(); j++) {
                LocalPhotoItem item = new LocalPhotoItem();
                item.setPath(history.getImgfile().get(j));
                photoItems.add(photoItems.size() - 1, item);
            }
            onPhotosChanged();
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // do nothing
    }

    /**
     * The grid's add tile opens the same chooser as the separate add button.
     */
    @Override
    public void onAddClick() {
        showPhotoChooser();
    }

    /**
     * Removes the photo, drops its path from imagePaths if it came from history, and sets
     * MenuLabels.keyCount to 8 minus the number of real photos. For example, after a delete that
     * leaves 3 photos plus the placeholder (size 4), keyCount is 8 - 3 = 5.
     */
    @Override
    public void onDeleteClick(int position) {
        String path = photoItems.get(position).getPath();
        // List.remove(Object) removes only the first equal path.
        if (imagePaths.contains(path)) {
            imagePaths.remove(path);
        }
        photoItems.remove(position);
        this.adapter.notifyDataSetChanged();
        MenuLabels.keyCount = 8 - (photoItems.size() - 1);
        onPhotosChanged();
    }

    /**
     * Reads the argument only while doctorId is null. An absent key gives null and is read again
     * next time, while an empty string is kept and reported as no doctor.
     */
    private boolean hasDoctorId() {
        if (doctorId == null) {
            doctorId = getArguments().getString("doctorId");
        }
        return !TextUtils.isEmpty(doctorId);
    }

    private boolean hasTeamId() {
        if (teamId == null) {
            teamId = getArguments().getString("teamId");
        }
        return !TextUtils.isEmpty(teamId);
    }

    /**
     * 验证输入
     *
     * @return 是否验证成功
     */
    private boolean validateInput() {
        // Checks run in a fixed order and only the first failure shows a toast: urgency, visit,
        // sick leave (3012/3010/3015 when the question says "1"), patient, non-empty condition
        // text, time for 3015/3010, 20-character minimum, then vital signs.
        boolean result = false;
        if (TextUtils.isEmpty(isUrgent)) {
            ToastUtil.showToast("请选择病情是否紧急", 0);
        } else if (TextUtils.isEmpty(isCured)) {
            ToastUtil.showToast("请选择是否到医院就诊过", 0);
        } else if ((3012 == fromType
                || 3010 == fromType
                || 3015 == fromType)
                && questionCounsel != null
                && "1".equals(questionCounsel.getIsShowSickLeave())
                && TextUtils.isEmpty(isSickLeave)) {
            ToastUtil.showToast("请选择是否开假条", 0);
        } else if (TextUtils.isEmpty(patientId) || "0".equals(patientId)) {
            ToastUtil.showToast("请选择就诊人", 0);
        } else {
            // Trimmed before measuring, so leading and trailing spaces do not count toward the 20
            // characters.
            String patientcontext = diseaseInfoEdit.getText().toString().trim();
            if (TextUtils.isEmpty(patientcontext)) {
                ToastUtil.showToast("请输入病情信息", 0);
            } else if ((3015 == fromType
                    || 3010 == fromType)
                    && (TextUtils.isEmpty(seeDoctorDate) || TextUtils
                    .isEmpty(seeDoctorTimeLast))) {
                ToastUtil.showToast("请选择预约时间", 0);
            } else if (patientcontext.length() < 20) {
                ToastUtil.showToast("病情信息至少填写20个字");
            } else {
                // Each vital sign and both blood pressure values are rejected when they parse to
                // more than 500; for example, a height of "501" fails and "500" passes.
                String height = patientInfoView.getPatientInfo().getHeight();
                String weight = patientInfoView.getPatientInfo().getWeight();
                String respiratoryRate = patientInfoView.getPatientInfo().getRespiratoryRate();
                String sphygmus = patientInfoView.getPatientInfo().getSphygmus();
                String low = patientInfoView.getBloodpressure().getLow();
                String hight = patientInfoView.getBloodpressure().getHigh();
                //身高验证
                if (CommonUtils.parseInt(height) > 500) {
                    ToastUtil.showToast("身高不能是大于500的数字！");
                //体重验证
                } else if (CommonUtils.parseInt(weight) > 500) {
                    ToastUtil.showToast("体重不能是大于500的数字！");
                //呼吸验证
                } else if (CommonUtils.parseInt(respiratoryRate) > 500) {
                    ToastUtil.showToast("呼吸不能是大于500的数字！");
                //脉搏验证
                } else if (CommonUtils.parseInt(sphygmus) > 500) {
                    ToastUtil.showToast("脉搏不能是大于500的数字！");
                } else if (CommonUtils.parseInt(low) > 500) {
                    ToastUtil.showToast("血压不能是大于500的数字！");
                } else if (CommonUtils.parseInt(hight) > 500) {
                    ToastUtil.showToast("血压不能是大于500的数字！");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Validation runs before the guard check, so a second tap during an upload still shows toasts
     * for invalid input but cannot start a second PhotoUploadTask.
     */
    public void submit() {
        if (validateInput()) {
            if (submitting) {
                return;
            }
            submitting = true;
            new PhotoUploadTask().execute((List<LocalPhotoItem>) photoItems);
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled screen leaves every field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Builds the patient label as name（sex，age岁）; for example, name "A", sex "F" and
                // age "30" give "A（F，30岁）".
                case 114:
                    patientId = data.getStringExtra("id");
                    patientText.setText(String.format("%s（%s，%s岁）", data.getStringExtra("name")
                            , data.getStringExtra("sex"), data.getStringExtra("age")));
                    break;
                case 150:
                    // The picker parses the chosen card and reports it to onClinicCardSelected
                    // through this fragment.
                    pickerHelper.parseSelectResultAndSave(false, requestCode, resultCode, data, this);
                    break;
                case 1009:// 主页面跳到预约时间再跳回来
                    // Stores the time parts used by validateInput and onPhotosSelected and shows
                    // the time text on the row; index and position default to 0.
                    seeDoctorTime = data.getStringExtra("time");
                    seeDoctorDate = data.getStringExtra("date");
                    seeDoctorTimeLast = data.getStringExtra("timelast");
                    timeIndex = data.getIntExtra("index", 0);
                    timePosition = data.getIntExtra("position", 0);
                    timeText.setText(seeDoctorTime);
                    break;
                case 1001:
                    // The object replaces the current one only when the extra has the expected
                    // type; otherwise the previous value stays.
                    Serializable result = data.getSerializableExtra("patientHistoryDisease");
                    if(result != null && result instanceof PatientHistoryDisease){
                        historyDisease = (PatientHistoryDisease) result;
                        patientInfoView.setHistoryDisease(historyDisease);
                    }
                    break;
                case 1002:
                    result = data.getSerializableExtra("patientFamilyHistory");
                    if(result != null && result instanceof PatientFamilyHistory){
                        familyHistory = (PatientFamilyHistory) result;
                        patientInfoView.setFamilyHistory(familyHistory);
                    }
                    break;
                case 1003:
                    result = data.getSerializableExtra("patientAllergies");
                    if(result != null && result instanceof PatientAllergies){
                        allergies = (PatientAllergies) result;
                        patientInfoView.setAllergies(allergies);
                    }
                    break;
            }
        }
    }

    /**
     * Validates again because the form can change while photos are processed; on failure it clears
     * submitting so submit can run again. On success it builds the parameter map and picks the
     * endpoint from fromType.
     */
    @Override
    public void onPhotosSelected(List<String> photos) {
        if (validateInput()) {
            Map<String, Object> params = new HashMap<>();

            if (!imagePaths.isEmpty()) {//历史病例加入的图片
                // Joins history paths with "|", for example ["a.jpg","b.jpg"] becomes
                // "a.jpg|b.jpg".
                params.put("imgfile", TextUtils.join("|", imagePaths));
            }
            params.put("isCured", isCured);//是否到过医院就诊
            params.put("askContent", diseaseInfoEdit.getText().trim());
            params.put("height", patientInfoView.getPatientInfo().getHeight());
            params.put("weight", patientInfoView.getPatientInfo().getWeight());
            params.put("bloodType", patientInfoView.getPatientInfo().getBloodType());
            // Blood pressure is always sent as Gson JSON, while the three history objects are
            // added only when non-null.
            params.put("bloodPressure",new Gson().toJson(patientInfoView.getBloodpressure()));
            if(historyDisease!=null) params.put("historyDisease",new Gson().toJson(historyDisease));
            if(familyHistory!=null) params.put("familyHistory", new Gson().toJson(familyHistory));
            if(allergies!=null) params.put("allergies",new Gson().toJson(allergies));
            params.put("respiratoryRate", patientInfoView.getPatientInfo().getRespiratoryRate());
            params.put("sphygmus", patientInfoView.getPatientInfo().getSphygmus());

            // The key number follows the position in photos, so if the second of three files does
            // not exist, the keys are userfile0 and userfile2.
            if (photos != null && !photos.isEmpty()) {
                for (int i = 0; i < photos.size(); i++) {
                    File file = new File(photos.get(i));
                    if (file.exists()) {
                        params.put("userfile" + i, file);
                    }
                }
            }

            // 发起网络请求
            if (hasDoctorId()) {
                params.put("doctorId", doctorId);
            }
            if (hasTeamId()) {
                params.put("teamId", teamId + "");
            }

            if (!TextUtils.isEmpty(medicineId)) {
                params.put("hopeDrugId", medicineId);
            }

            params.put("treatmentExperience", //就诊经历和用药情况
                    medicineEdit.getText().trim());


            // validateInput has already ensured both parts are non-empty for these types, so the
            // value looks like "date time".
            if (3015 == fromType
                    || 3010 == fromType) {
                params.put("seeDoctorTime", seeDoctorDate + " "
                        + seeDoctorTimeLast);
            }

            // Types 3015 and 3010 send the patient as "id" with no source; all other types send
            // "patientId" and "source". isSickLeave is sent in both branches and may be null.
            if (3015 == fromType
                    || 3010 == fromType) {
                params.put("isSickLeave", isSickLeave); // 是否开假条
                params.put("id", patientId);
            } else {
                params.put("isSickLeave", isSickLeave); // 是否开假条
                params.put("patientId", patientId);
                params.put("source", source);//问诊来源
            }

            // 3011, 3009 and 3014 use addConsult; 3015 and 3010 use addVideoInterrogation; 3012
            // uses addRapidConsult. Any other fromType sends nothing and leaves submitting true.
            if (3011 == fromType
                    || 3009 == fromType
                    || 3014 == fromType) {
                sendRequest("/api/consult/addConsult", params, new HttpParseListener() {
                            @Override
                            public void onParseHttpResponse(String response) {
                                // Cleared first so that a failed result lets the user submit
                                // again; only success finishes the host with RESULT_OK.
                                submitting = false;
                                dismissProgressDialog();
                                BaseRequest requst = new BaseRequest();
                                HttpRequestResponse resp = requst.parseResponse(response);
                                if (resp.result) {
                                    ApplyDetail applyDatail = (ApplyDetail) requst.parseElement(resp.data,
                                            ApplyDetail.class);
                                    if (applyDatail != null) {
                                        Intent intent = new Intent(getActivity(),
                                                NetImageTextInfoActivity.class);
                                        intent.putExtra(
                                                "interrogationId",
                                                applyDatail.getInterrogationId());
                                        // The detail screen gets "from" 10002 when a doctor id is
                                        // present and 10001 otherwise.
                                        if (hasDoctorId()) {
                                            intent.putExtra("from", 10002);
                                        } else {
                                            intent.putExtra("from", 10001);
                                        }
                                        startActivity(intent);
                                    }
                                    // The host finishes with RESULT_OK even when the detail object
                                    // fails to parse, in which case no detail screen is opened.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                        },
                        true);
            } else if (3015 == fromType
                    || 3010 == fromType) {
                sendRequest("/api/video_interrogation/addVideoInterrogation", params,
                        new HttpParseListener() {
                            @Override
                            public void onParseHttpResponse(String response) {
                                submitting = false;
                                dismissProgressDialog();
                                BaseRequest requst = new BaseRequest();
                                HttpRequestResponse resp = requst.parseResponse(response);
                                if (resp.result) {
                                    VideoInterrogationDetail info = (VideoInterrogationDetail) requst
                                            .parseElement(resp.data,
                                                    VideoInterrogationDetail.class);
                                    if (info != null) {
                                        Intent intent = new Intent(getActivity(),
                                                VideoPatientDetailActivity.class);
                                        intent.putExtra("interrogationId",
                                                info.getId());
                                        // The video detail screen is opened with the new record's
                                        // id and "from" 1001.
                                        intent.putExtra("from",
                                                1001);

                                        startActivity(intent);
                                    }
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }

                        });
            } else if (3012 == fromType) {
                sendRequest("/api/rapid_consult/addRapidConsult", params, new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {
                        submitting = false;
                        dismissProgressDialog();
                        // Returns early once the fragment is detached, because the code below uses
                        // getActivity().
                        if (isNotAdded()) {
                            return;
                        }
                        BaseRequest request = new BaseRequest();
                        HttpRequestResponse resp = request.parseResponse(response);
                        if (resp.result) {
                            VideoInterrogationDetail data = (VideoInterrogationDetail) request.parseElement(resp.data, VideoInterrogationDetail.class);
                            if (data != null) {
                                Intent intent = new Intent(getActivity(), RapidConsultDetailActivity.class);
                                intent.putExtra("from", 100);
                                intent.putExtra("bizId", data.getBizId());
                                // The rapid consult detail screen is opened with "from" 100, the
                                // returned bizId and bizType "19".
                                intent.putExtra("bizType", "19");
                                startActivity(intent);
                            }
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
            }
        } else {
            // Clears the guard that submit set, since no request was sent.
            submitting = false;
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        patientInfoView.setPatientInfo(card);
        historyDisease = card.getHistoryDisease();
        allergies = card.getAllergies();
        familyHistory = card.getFamilyHistory();
        patientId = card.getId();
        patientText.setText(String.format("%s（%s，%s岁）", card.getName()
                , card.getSexCn(), card.getAge()));
    }

    /**
     * 问诊前获取提问列表
     */
    private void loadQuestionList() {
        // Maps fromType to the question type sent to the server: 3009/3010 give "2", 3011 gives
        // "1", 3012 gives "4", 3014/3015 give "3", and any other value sends "".
        Map<String, Object> params = new HashMap<>();

        String type = "";
        switch (fromType) {
            case 3009:
            case 3010:
                type = "2";
                break;
            case 3011:
                type = "1";
                break;
            case 3012:
                type = "4";
                break;
            case 3014:
            case 3015:
                type = "3";
                break;
        }

        params.put("type", type);

        sendRequest("/api/common/getQuestionListBeforeCounsel", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissProgressDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse resp = request.parseResponse(response);
                if (resp.result) {
                    // Stored even when the response is unusable as a null result, which keeps
                    // validateInput from requiring the sick-leave answer.
                    questionCounsel = (QuestionCounsel) request.parseElement(resp.data, QuestionCounsel.class);
                    if (questionCounsel != null) {
                        applyQuestionTexts();
                    }
                }
            }
        }, false
        );
    }

    /**
     * Replaces the three question labels only with non-empty server texts, so empty values keep
     * the layout's defaults.
     */
    private void applyQuestionTexts() {
        if (!TextUtils.isEmpty(questionCounsel.getBingQingZhuangKuangText())) {
            conditionText.setText(questionCounsel.getBingQingZhuangKuangText());
        }

        if (!TextUtils.isEmpty(questionCounsel.getJiuZhenText())) {
            visitText.setText(questionCounsel.getJiuZhenText());
        }

        if (!TextUtils.isEmpty(questionCounsel.getSickLeaveText())) {
            sickLeaveText.setText(questionCounsel.getSickLeaveText());
        }

        // The sick-leave row's visibility is set only for 3012, 3010 and 3015; other types keep
        // the layout default.
        if (3012 == fromType
                || 3010 == fromType
                || 3015 == fromType) {
            if ("1".equals(questionCounsel.getIsShowSickLeave())) {
                sickLeaveLayout.setVisibility(View.VISIBLE);
            } else {
                sickLeaveLayout.setVisibility(View.GONE);
            }
        }
        // Server texts become the hints of the two text editors when non-empty.
        String illnessContent = questionCounsel.getIllnessContent();
        if(!TextUtils.isEmpty(illnessContent)){
            diseaseInfoEdit.setHint(illnessContent);
        }

        String medicationContent = questionCounsel.getMedicationContent();
        if(!TextUtils.isEmpty(medicationContent)){
            medicineEdit.setHint(medicationContent);
        }
    }

    /************************ 注意事项 ****************************/

    /**
     * 对加载好的notices作显示
     *
     * @param fromType 来源类型
     */
    private void showNotices(int fromType) {
        // Returns early before the view exists. Otherwise it removes all old rows first, so
        // repeated calls redraw the list instead of adding duplicates.
        if (noticeLayout != null) {
            noticeLayout.removeAllViews();
        } else {
            return;
        }
        if (notices == null) {
            return;
        }
        // Each notice is a freshly inflated row with its own text and icon.
        for (QuickaskNotice notice : notices) {
            View view = View.inflate(getContext(),
                    R.layout.item_submit_quickask_notice, null);

            ((TextView) view
                    .findViewById(R.id.tv_submit_quickask_notice))
                    .setText(notice.getNotice());
            ((ImageView) view
                    .findViewById(R.id.iv_submit_quickask_notice))
                    .setImageResource(notice.getDrawbleResourcesId());
            noticeLayout.addView(view);
        }
    }

    /**
     * 设置提交订单的注意事项
     *
     * @param notices 数据内容
     */
    public void setNotices(List<String> notices) {
        // A null or empty list leaves the previous notices as they were; each string gets the same
        // dot icon. Calling it before the view exists only stores the list, which onViewCreated
        // then draws.
        if (notices != null && notices.size() > 0) {
            List<QuickaskNotice> list = new ArrayList<>();
            for (int i = 0, length = notices.size(); i < length; i++) {
                QuickaskNotice quickaskNotice = new QuickaskNotice();
                quickaskNotice.setDrawbleResourcesId(R.drawable.huidian);
                quickaskNotice.setNotice(notices.get(i));
                list.add(quickaskNotice);
            }
            this.notices = list;
            // 显示注意事项
            showNotices(fromType);
        }
    }

    /**************************** 加载想要购买提示语 ********************************/
    public void loadHopeBuyNotice() {
        // Called only after the medicine info loads; fills the drug notice text when the help
        // words arrive.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    AppUtils.setTextIfNotEmpty(drugNoticeText,
                            dailPurchasingService.getIndexVideoInterrogation()
                                    .getHopeBuyDrugNoticeText());
                }
            }
        });
    }

    /**
     * 加载快问快答提示语
     */
    public void loadRapidConsultNotice() {
        // Only type 3012 with rich text can show the quick notice. Invalid text or any other type
        // hides it, and a null result leaves it unchanged.
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                if (dailPurchasingService != null) {
                    RespRichText respRichText = dailPurchasingService.getRespRichText();
                    if (3012 == fromType && respRichText != null) {
                        if (respRichText.isInvalid()) { // 当前信息为无效文本
                            quickNoticeLayout.setVisibility(View.GONE);
                        } else {
                            List<RichTextExtInfo> richTextExtInfos = respRichText.getRichTextExtInfos();
                            // Every link segment is marked as underlined and written back into the
                            // extInfo JSON, so RichTextHelper reads the changed flags.
                            for (RichTextExtInfo rich : richTextExtInfos) {
                                rich.setShowUnderline(true);
                            }
                            respRichText.setExtInfo(new Gson().toJsonTree(richTextExtInfos));

                            RichTextHelper richTextHelper = new RichTextHelper(getActivity(), quickNoticeText, respRichText);
                            richTextHelper.setTextColor(R.color.global_green);
                            richTextHelper.applyRichText();
                            quickNoticeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        quickNoticeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fills the urgent hint with server text, and the not-visited hint with underlined green rich
     * text built the same way as the quick notice.
     */
    private void loadNotArrivedNotice() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService dailPurchasingService) {
                // The callback can arrive after the fragment is detached, and getActivity() below
                // would then be unusable, so it stops here.
                if (isNotAdded()) {
                    return;
                }
                if (dailPurchasingService != null) {
                    String consultIllnessUrgentText = dailPurchasingService.getConsultIllnessUrgentText();
                    if (!TextUtils.isEmpty(consultIllnessUrgentText)) {
                        hintMessage.setText(consultIllnessUrgentText);
                    }
                    RespRichText notArrivedNotice = dailPurchasingService.getNotArrivedHospitalNoticeText();
                    if (notArrivedNotice != null) {
                        List<RichTextExtInfo> richTextExtInfos = notArrivedNotice.getRichTextExtInfos();
                        for (RichTextExtInfo rich : richTextExtInfos) {
                            rich.setShowUnderline(true);
                        }
                        notArrivedNotice.setExtInfo(new Gson().toJsonTree(richTextExtInfos));

                        RichTextHelper richTextHelper = new RichTextHelper(getActivity(),
                                hintMessageHospital, notArrivedNotice);
                        richTextHelper.setTextColor(R.color.global_green);
                        richTextHelper.applyRichText();
                    }
                }
            }
        });
    }

    /******************** 加载就诊人基本信息 *********************/
    private void loadVisitorInfo(String id) {
        // Expects a data object with a "detail" object; a missing key, a non-object result or a
        // failed parse leaves the patient fields unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        sendRequest("/api/visitor/getVisitorInfo", params,
                new HttpParseListener() {
                    @Override
                    public void onParseHttpResponse(String response) {

                        dismissProgressDialog();
                        BaseRequest request = new BaseRequest();
                        HttpRequestResponse resp = request.parseResponse(response);
                        if (resp.result) {
                            if (resp.data == null
                                    || !resp.data.isJsonObject()) {
                                return;
                            }
                            JsonObject json = resp.data.getAsJsonObject();
                            if (json.has("detail")) {
                                JsonObject dataObject = json
                                        .getAsJsonObject("detail");
                                Type type = new TypeToken<ClinicCard>() {
                                }.getType();
                                ClinicCard card = (ClinicCard) request
                                        .parseElement(dataObject, type);
                                if (card != null) {
                                    onClinicCardSelected(card);
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Fetches the "blood_types" list and shows it as a choice dialog; the chosen entry is written
     * to the patient info view and sent later as bloodType.
     */
    private void showBloodTypePicker() {
        Map<String, Object> params = new HashMap<>();
        params.put("type","blood_types");
        sendRequest("/api/common/commonData", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissProgressDialog();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse requestResponse = baseRequest.parseResponse(response);
                if (requestResponse.result && requestResponse.data != null) {
                    JsonArray array = requestResponse.data.getAsJsonArray();
                    if (array != null) {
                        Type type = new TypeToken<ArrayList>(){}.getType();
                        final List bloodTypes = (ArrayList) baseRequest.parseElement(array, type);
                        if (bloodTypes != null && !bloodTypes.isEmpty()) {
                            // toArray into String[] needs every element to be a String; any other
                            // element type makes toArray throw ArrayStoreException.
                            String[] typeList = (String[]) bloodTypes.toArray(new String[]{});
                            pickerHelper.showItemsDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    patientInfoView.setBloodtype(bloodTypes.get(which).toString());
                                    dialog.dismiss();
                                }
                            },typeList);
                        }
                    }
                }
            }
        });
    }
}

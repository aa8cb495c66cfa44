/*
 * Edits an existing patient record or creates a new one, depending on whether the launching Intent
 * carries an "id" extra. The form is filled by fillForm, either from a blank ClinicCard or from
 * the record fetched from /api/visitor/getVisitorInfo. After that its state lives partly in views
 * and partly in fields (gender, relationship, birth date parts, selectedArea and the three history
 * objects); click handlers, child-activity results in onActivityResult and the location callback
 * onAreaResult update those fields. isModified rebuilds a ClinicCard from that state and compares
 * its Gson JSON with the loaded record to decide whether leaving needs a confirmation. save
 * validates the same state and posts it to /api/visitor/saveVisitorInfo; this activity's own
 * onParseHttpResponse then finishes with RESULT_OK.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.PatientAllergies;
import com.rendaro.nethospital.data.PatientFamilyHistory;
import com.rendaro.nethospital.data.PatientHistoryDisease;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.DateTimePickerHelper;
import com.rendaro.nethospital.helper.DialogHelper;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.LocationHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.net.ResponseCallback;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 就诊人信息编辑或添加
 */
public class PatientModifyActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener, LocationHelper.LocationCallback {

    /**
     * Baseline record: blank in add mode, the parsed "detail" object in edit mode. isModified
     * serializes it and compares it with the form, and fillForm may adjust its area name so the
     * baseline matches what the form shows.
     */
    private ClinicCard originPatient;

    /** 姓名 */
    private EditText nameEdit;

    /** 性别 */
    private String gender = "1";

    /** 出生年月日 */
    private int birthYear = 1985, birthMonth = 0, birthDay = 1;

    /**
     * Shared buffer for building and splitting the birthday string; every user clears it with
     * setLength(0) first, so no earlier text leaks into the result.
     */
    private final StringBuffer dateBuilder = new StringBuffer();

    /** 选择出生日期时间对话框 */
    private DateTimePickerHelper datePicker;

    /** 所属区域 */
    private TextView areaText;

    /**
     * Spinner-style icon shown only while startAutoLocating waits for a location result;
     * showLocatingFailed and a manual area result hide it.
     */
    private ImageView locatingIcon;

    /**
     * Area sent on save and compared in isModified. It is set by fillForm from the record, by the
     * area picker result (request 1000) or by a successful auto-location.
     */
    private Area selectedArea;

    /**
     * Most recent auto-located area, handed to SelectPatientAreaActivity as "autoArea" so the
     * picker can offer it again.
     */
    private Area autoLocatedArea;

    /** 关系 */
    private String relationship = "5";

    /** 历史病史 */
    private TextView historyDiseaseText;

    /**
     * History, family history and allergy objects are passed to PatientHistoryInfoActivity for
     * editing and replaced by its result. save sends them as JSON strings, and isModified swaps
     * null for empty instances before comparing.
     */
    private PatientHistoryDisease historyDisease;

    /** 家族史 */
    private TextView familyHistoryText;

    private PatientFamilyHistory familyHistory;

    /** 过敏史 */
    private TextView allergiesText;

    private PatientAllergies allergies;

    /** 医保卡号 */
    private EditText medicareCardEdit;

    /** 电子邮箱 */
    private TextView emailText;

    /** 就诊人ID */
    private String patientId;

    /**
     * Trimmed name captured by save and returned to the caller as the "name" extra once the save
     * succeeds.
     */
    private String patientName;

    /** 提示文字 */
    private LinearLayout noticeLayout;

    // 选项列表对话框
    private ClinicCardPicker choiceDialog;

    private LocationHelper locationHelper;

    /**
     * Set to true when the area row is tapped and never cleared here. From then on
     * startAutoLocating does nothing and onAreaResult ignores location results, so a late fix
     * cannot overwrite the user's choice.
     */
    private boolean manualAreaSelected;

    private DialogHelper alertDialog;

    private TextView relationshipText;//关系

    /**
     * Null until loadRelationships gets a successful, non-empty answer; until then
     * showRelationshipDialog returns without showing anything.
     */
    private ArrayList<String> relationshipLabels;

    private EditText heightEdit, weightEdit;//身高体重
    private LinearLayout bloodTypeLayout;//血型
    private TextView bloodTypeText;//血型内容

    /**
     * Keeps one watcher per EditText, so the instance passed to removeTextChangedListener in
     * onDestroy is the same one that was added in initViews.
     */
    private final Map<EditText, TextWatcher> textWatchers = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        choiceDialog = new ClinicCardPicker(this);
        locationHelper = new LocationHelper(this, this);
        alertDialog = new DialogHelper();
        setContentView(R.layout.activity_clinic_card_add);
        super.onCreate(savedInstanceState);
        // A blank baseline means a new patient compares against empty values; in edit mode
        // loadPatientInfo replaces it when the response arrives.
        originPatient = new ClinicCard();
        patientId = getIntent().getStringExtra("id");
        setTitleText("成员信息");
        loadEmailTips();
        // No id means add mode: the form is filled at once from the blank record. Otherwise it
        // stays empty until the fetch completes.
        if (TextUtils.isEmpty(patientId)) {
            fillForm(originPatient);
        } else {
            loadPatientInfo(patientId);
        }
        // Runs independently of the record fetch, so the relationship dialog cannot open before
        // this request succeeds.
        loadRelationships();
    }

    // 成员的关系
    private void loadRelationships() {
        // On a failed result a toast is shown and the request is not sent again. Codes outside "1"
        // to "5" get no label and are skipped.
        sendRequestWithLoading("/api/visitor/getVisitorRalationShip", null, new ResponseCallback() {

            @Override
            public void onResponse2(@NonNull HttpRequestResponse object) {
                if (object.result) {
                    Type type = new TypeToken<List<String>>() {

                    }.getType();
                    // The data element is parsed as a list of code strings, such as ["5","1"].
                    List<String> realationshipList = (List<String>) new BaseRequest().parseElement(object.data, type);
                    if (realationshipList == null || realationshipList.isEmpty()) {
                        return;
                    }
                    // Labels keep the order of the codes in the response, so ["5","1"] yields
                    // ["本人","父母"].
                    relationshipLabels = new ArrayList<String>();
                    for (int i = 0; i < realationshipList.size(); i++) {
                        switch (realationshipList.get(i)) {
                            case "1":
                                relationshipLabels.add("父母");
                                break;
                            case "2":
                                relationshipLabels.add("子女");
                                break;
                            case "3":
                                relationshipLabels.add("其它家人");
                                break;
                            case "4":
                                relationshipLabels.add("朋友");
                                break;
                            case "5":
                                relationshipLabels.add("本人");
                                break;
                        }
                    }

                } else {
                    ToastUtil.showToast("获取成员关系失败");
                }
            }

        }, false);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);// 返回按钮
        // The title bar's right button is reused as the save button and routed to save() through
        // onClick.
        Button btnSave = (Button) findViewById(R.id.btn_title_bar_right);
        btnSave.setText("保存");
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);

        // 就诊人姓名
        nameEdit = (EditText) findViewById(R.id.et_clinic_card_add_name);

        medicareCardEdit = (EditText) ViewUtils.findView(this, R.id.et_clinic_card_add_medicareCardNumber);
        noticeLayout = (LinearLayout) ViewUtils.findView(this, R.id.ll_notice);

        RadioButton rbtnMan = (RadioButton) findViewById(R.id.rbtn_patient_modify_man); // 男
        rbtnMan.setOnCheckedChangeListener(this);
        RadioButton rbtnWoman = (RadioButton) findViewById(R.id.rbtn_patient_modify_woman); // 女
        rbtnWoman.setOnCheckedChangeListener(this);

        ((LinearLayout) findViewById(R.id.layout_clinic_card_add_birthday)).setOnClickListener(this);

        // 就诊人所属区域
        findViewById(R.id.layout_clinic_card_add_area).setOnClickListener(this);

        // 历史病史
        findViewById(R.id.layout_clinic_card_add_historydisease).setOnClickListener(this);
        // 家族史
        findViewById(R.id.layout_clinic_card_add_familyhistory).setOnClickListener(this);
        // 过敏史
        findViewById(R.id.layout_clinic_card_add_allergies).setOnClickListener(this);

        relationshipText = (TextView) findViewById(R.id.tv_clinic_card_add_relationship);
        birthdayText = (TextView) findViewById(R.id.tv_clinic_card_add_birthday);
        // 就诊人与联系人的关系
        findViewById(R.id.layout_clinic_card_add_relationship).setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.tv_clinic_card_add_area);

        locatingIcon = (ImageView) findViewById(R.id.iv_patient_add_autolocating);
        historyDiseaseText = (TextView) findViewById(R.id.tv_clinic_card_add_historydisease);
        familyHistoryText = (TextView) findViewById(R.id.tv_clinic_card_add_familyhistory);
        allergiesText = (TextView) findViewById(R.id.tv_clinic_card_add_allergies);
        emailText = (TextView) findViewById(R.id.et_clinic_card_add_email);
        datePicker = new DateTimePickerHelper(this);

        // 首次添加时，默认成员关系是本人
        if (getIntent().getBooleanExtra("isfirstadd", false)) {
            // The isfirstadd extra forces the label to 本人 before any record is filled in; fillForm
            // can still change it if the record has a relationship.
            relationship = "5";
            relationshipText.setText(AppUtils.getRelationName(relationship));
        }

        heightEdit = (EditText) findViewById(R.id.et_fill_patient_height);
        weightEdit = (EditText) findViewById(R.id.et_fill_patient_weight);
        bloodTypeLayout = (LinearLayout) findViewById(R.id.ll_fill_patient_blood_type);
        bloodTypeLayout.setOnClickListener(this);
        bloodTypeText = (TextView) findViewById(R.id.tv_fill_patient_blood_type);

        // The watchers come from createLengthWatcher so that onDestroy can later remove the same
        // instances.
        heightEdit.addTextChangedListener(createLengthWatcher(heightEdit, "身高"));
        weightEdit.addTextChangedListener(createLengthWatcher(weightEdit, "体重"));
    }

    /**
     * Returns the cached watcher for this EditText, creating and caching it on the first call.
     * Repeated calls for the same view therefore give one shared instance.
     */
    private TextWatcher createLengthWatcher(final EditText editText, final String editName) {
        TextWatcher textWatcher = textWatchers.get(editText);
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit. For example, "501" parses to more than 500 and shows
                    // the popup "身高输入有误，请输入0～500的数字"; "500" or a shorter value dismisses it
                    // through showError(editText, null).
                    if (CommonUtils.parseFloat(editText.getText().toString()) > 500) {
                        showError(editText, String.format("%s输入有误，请输入0～500的数字", editName));
                    } else {
                        showError(editText, null);
                    }
                }
            };
            textWatchers.put(editText, textWatcher);
        }
        return textWatcher;
    }

    @Override
    protected void onPause() {
        // Closes the picker and alert dialogs whenever the activity leaves the foreground.
        choiceDialog.dismissAll();
        alertDialog.dismissAllDialogs();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each error popup created by showError is dismissed before the window goes away.
        for (PopupWindow popupWindow : popupWindows.values()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        // Stops any pending location request so onAreaResult no longer arrives for this activity.
        locationHelper.stopLocation();
        // Removal works because createLengthWatcher returns the cached watcher instead of building
        // a new one.
        heightEdit.removeTextChangedListener(createLengthWatcher(heightEdit, "身高"));
        weightEdit.removeTextChangedListener(createLengthWatcher(weightEdit, "体重"));
    }

    @Override
    public void onBackPressed() {

        // Leaves immediately when nothing changed. Otherwise it asks first: "确认退出" leaves and
        // "继续编辑" just closes the dialog.
        if (!isModified()) {
            super.onBackPressed();
        } else {
            alertDialog.showTitledConfirmDialog(this, null, "未保存修改，确认退出编辑？", "确认退出", "继续编辑", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass directly so the isModified check is not run a second
                    // time.
                    PatientModifyActivity.super.onBackPressed();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * 成员信息是否修改过
     */
    private boolean isModified() {
        // Builds a snapshot of the form with the same type as originPatient, so both serialize
        // with the same field set and order.
        ClinicCard patient = new ClinicCard();
        if (originPatient != null) {
            // Null history objects in the baseline become empty instances, matching the empty
            // instances used on the form side below, so they serialize alike.
            if (originPatient.getHistoryDisease() == null) {
                originPatient.setHistoryDisease(new PatientHistoryDisease());
            }
            if (originPatient.getFamilyHistory() == null) {
                originPatient.setFamilyHistory(new PatientFamilyHistory());
            }
            if (originPatient.getAllergies() == null) {
                originPatient.setAllergies(new PatientAllergies());
            }
            // Fields this screen cannot edit are copied from the baseline so they never count as
            // changes.
            patient.setAge(originPatient.getAge());
            patient.setId(originPatient.getId());
            patient.setIdCardNum(originPatient.getIdCardNum());
            patient.setMobile(originPatient.getMobile());
        }
        patient.setName(nameEdit.getEditableText().toString().trim());
        patient.setHeight(heightEdit.getEditableText().toString().trim());
        patient.setWeight(weightEdit.getEditableText().toString().trim());
        patient.setBloodType(bloodTypeText.getText().toString().trim());
        patient.setMedicareCard(medicareCardEdit.getEditableText().toString().trim());
        patient.setIsEdit(originPatient.getIsEdit());
        patient.setIsHasMedicareCard(originPatient.getIsHasMedicareCard());
        patient.setReceiveMaiMiaoServertext(originPatient.getReceiveMaiMiaoServertext());
        patient.setEmail(emailText.getEditableText().toString().trim());
        patient.setSex(gender);
        patient.setBirthDay(birthdayText.getText().toString());
        patient.setRelationship(relationship);
        // Without a usable area, both id and name become "" in the snapshot.
        if (selectedArea != null && !TextUtils.isEmpty(selectedArea.getId())) {
            patient.setAreaId(selectedArea.getId());
            patient.setAreaName(selectedArea.getName());
        } else {
            patient.setAreaId("");
            patient.setAreaName("");
        }
        // These replacements also change the fields that save later serializes, so after this call
        // they are non-null.
        if (historyDisease == null) {
            historyDisease = new PatientHistoryDisease();
        }
        if (familyHistory == null) {
            familyHistory = new PatientFamilyHistory();
        }
        if (allergies == null) {
            allergies = new PatientAllergies();
        }
        patient.setHistoryDisease(historyDisease);
        patient.setFamilyHistory(familyHistory);
        patient.setAllergies(allergies);

        // Gson leaves out null fields by default, so a field that is null in the baseline but ""
        // from a view still makes the two strings differ and counts as a change.
        String oldPatientJsonString = new Gson().toJson(originPatient);
        String newPatientJsonString = new Gson().toJson(patient);
        LogUtil.logInfoWithTag("PatientModifyActivity", "isModify oldPatientJsonString " + oldPatientJsonString);
        LogUtil.logInfoWithTag("PatientModifyActivity", "isModify newPatientJsonString " + newPatientJsonString);
        return !TextUtils.equals(oldPatientJsonString, newPatientJsonString);
    }

    /**
     * Fetches the stored record and hands its "detail" object to fillForm. If the response fails
     * or has no object there, the form and baseline stay as they are.
     */
    private void loadPatientInfo(String patientId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", patientId);
        sendLegacyRequestWithLoadingDialog("/api/visitor/getVisitorInfo", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                BaseRequest helper = new BaseRequest();
                HttpRequestResponse res = helper.parseResponse(response);
                if (res.result && res.data != null && res.data.isJsonObject()) {
                    JsonObject jsonObject = res.data.getAsJsonObject();
                    if (jsonObject.has("detail") && jsonObject.get("detail").isJsonObject()) {
                        JsonObject jso = jsonObject.getAsJsonObject("detail");
                        BaseRequest hp = new BaseRequest();
                        // The parsed detail becomes the new baseline; if parsing returns null, a
                        // blank record takes its place so later calls can dereference it.
                        originPatient = (ClinicCard) hp.parseElement(jso, ClinicCard.class);
                        if (originPatient == null) {
                            originPatient = new ClinicCard();
                        }
                        fillForm(originPatient);
                    }
                }
            }
        });
    }

    /**
     * Pushes a record into the views and state fields. Values missing from the record keep
     * whatever the views and fields already held.
     */
    private void fillForm(ClinicCard patient) {

        nameEdit.setText(patient.getName());
        // canEditName decides whether the name can be changed.
        nameEdit.setEnabled(patient.canEditName());
        patient.setHeight(patient.getHeight());
        patient.setWeight(patient.getWeight());
        patient.setBloodType(patient.getBloodType());
        medicareCardEdit.setText(patient.getMedicareCard());
        medicareCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                }
            }
        });
        // 性别
        if (TextUtils.equals(patient.getSex(), "2")) {
            ((RadioButton) findViewById(R.id.rbtn_patient_modify_woman)).setChecked(true);
        }
        // The birthday is shown exactly as stored, then parsed separately to seed the date picker.
        birthdayText.setText(patient.getBirthDay());

        // The stored text "1990-07-15" splits into 1990, 6 (zero-based month) and 15. Any other
        // shape or non-numeric part leaves the previous values, 1985/0/1 by default.
        dateBuilder.setLength(0);
        dateBuilder.append(patient.getBirthDay());
        String[] dateParts = dateBuilder.toString().split("-");
        if (dateParts.length == 3) {
            try {
                birthYear = Integer.valueOf(dateParts[0]);
                birthMonth = Integer.valueOf(dateParts[1]) - 1;
                birthDay = Integer.valueOf(dateParts[2]);
            } catch (NumberFormatException e) {
            }
        }
        // An empty relationship keeps the label that initViews may have set.
        if (!TextUtils.isEmpty(patient.getRelationship())) {
            relationshipText.setText(AppUtils.getRelationName(patient.getRelationship()));
        }

        // 如果areaId为空且不是人为选择的地址,自动定位
        if (TextUtils.isEmpty(patient.getAreaId()) && !manualAreaSelected) {
            // A record without an area triggers auto-location unless the user already picked one
            // by hand.
            startAutoLocating();
        } else {
            // 否则填表单
            if (selectedArea == null) {
                selectedArea = new Area();
            }
            selectedArea.setId(patient.getAreaId());
            // Area id "0" means overseas. The name is overwritten on both the shown record and the
            // baseline, so isModified sees no difference from this rewrite alone.
            if ("0".equals(patient.getAreaId())) {// 修改成员信息时，如果areaId是0，就是海外
                patient.setAreaName("海外 海外");
                originPatient.setAreaName("海外 海外");
            }
            selectedArea.setName(patient.getAreaName());
            areaText.setText(selectedArea.getName());
        }
        // Each history object may be null; the show methods leave the text unchanged in that case.
        historyDisease = patient.getHistoryDisease();
        showHistoryDisease(historyDisease);
        familyHistory = patient.getFamilyHistory();
        showFamilyHistory(familyHistory);
        allergies = patient.getAllergies();
        showAllergies(allergies);
        emailText.setText(patient.getEmail());
        // The medicare card number can be entered only when the baseline has none. An existing
        // number is locked and the notice is shown instead.
        if (TextUtils.isEmpty(originPatient.getMedicareCard())) {
            findViewById(R.id.et_clinic_card_add_medicareCardNumber).setEnabled(true);
            noticeLayout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.et_clinic_card_add_medicareCardNumber).setEnabled(false);
            noticeLayout.setVisibility(View.VISIBLE);
        }

        // Setting height and weight runs their watchers, so an out-of-range stored value shows its
        // error popup at once.
        heightEdit.setText(patient.getHeight()); // 身高
        weightEdit.setText(patient.getWeight()); // 体重
        bloodTypeText.setText(patient.getBloodType()); // 血型
    }

    /**
     * Handles the response to save(), which passes this activity as the listener. requestSucceeded
     * is read after the superclass has processed the response.
     */
    @Override
    public void onParseHttpResponse(String response) {
        super.onParseHttpResponse(response);
        if (requestSucceeded) {
            if (TextUtils.isEmpty(patientId)) {
                Toast.makeText(MyApplication.getInstance(), "就诊人添加成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), "就诊人修改成功", Toast.LENGTH_SHORT).show();
            }
            // On success the trimmed name is returned to the caller, then the screen closes.
            Intent intent = new Intent();
            intent.putExtra("name", patientName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Validates in a fixed order (name, birthday, email if filled, height, weight) and stops at
     * the first failure with a toast. Only when all checks pass does it build and send the
     * request.
     */
    private void save() {
        patientName = nameEdit.getEditableText().toString().trim();
        if (!AppUtils.isValidNameLength(patientName)) {
            Toast.makeText(MyApplication.getInstance(), "请填写正确的姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // 生日日期
        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            Toast.makeText(MyApplication.getInstance(), "请选择出生日期", Toast.LENGTH_SHORT).show();
            return;
        }
        String email = emailText.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(email)) {
            if (!AppUtils.isEmailAddress(email)) {
                Toast.makeText(MyApplication.getInstance(), "邮箱格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String sHeight = heightEdit.getText().toString();
        String sWeight = weightEdit.getText().toString();
        // A height of "180" passes, while "600" parses above 500 and stops the save.
        if (CommonUtils.parseInt(sHeight) > 500) {
            ToastUtil.showToast("身高不能是大于500的数字！");
            return;
        }
        if (CommonUtils.parseInt(sWeight) > 500) {
            ToastUtil.showToast("体重不能是大于500的数字！");
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The id is included only when editing an existing patient.
        if (!TextUtils.isEmpty(patientId)) {
            params.put("id", patientId);
        }
        params.put("name", patientName);
        params.put("medicareCard", medicareCardEdit.getEditableText().toString().trim());
        params.put("sex", gender);
        params.put("birthDay", birthdayText.getText().toString());
        params.put("relationship", relationship);
        // An area is sent only when it has both a non-empty id and a non-empty name; otherwise
        // both keys are left out.
        if (selectedArea != null && !TextUtils.isEmpty(selectedArea.getId())
                && !TextUtils.isEmpty(selectedArea.getName())) {
            params.put("areaId", selectedArea.getId());
            params.put("areaName", selectedArea.getName());
        }
        // The three history objects travel as JSON strings inside the parameter map.
        params.put("historyDisease", new Gson().toJson(historyDisease));
        params.put("familyHistory", new Gson().toJson(familyHistory));
        params.put("allergies", new Gson().toJson(allergies));
        params.put("email", email);
        params.put("height", heightEdit.getText().toString().trim());
        params.put("weight", weightEdit.getText().toString().trim());
        params.put("bloodType", bloodTypeText.getText().toString().trim());
        // The response comes back to this activity's onParseHttpResponse.
        sendLegacyRequestWithLoadingDialog("/api/visitor/saveVisitorInfo", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                onBackPressed();
                break;
            case R.id.layout_clinic_card_add_birthday:
                // With no birthday chosen yet, the default date (1985-01-01 from the initial
                // fields) is written into the text first, so the text and the picker start out in
                // agreement.
                if (TextUtils.isEmpty(birthdayText.getText().toString())) {
                    updateBirthdayText();
                }
                datePicker.showDateTimePicker(birthYear, birthMonth, birthDay, 0, 0, this, this);
                datePicker.hideDateTimePicker();
                break;
            case R.id.layout_clinic_card_add_relationship:
                // 选择关系
                showRelationshipDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialog positions are zero-based, so the code is which + 1; tapping the
                        // second entry stores "2".
                        relationship = String.valueOf(which + 1);
                        relationshipText.setText(AppUtils.getRelationName(relationship));
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ll_fill_patient_blood_type:// 选择血型
                showBloodTypePicker();
                break;
            case R.id.layout_clinic_card_add_area:
                // 选择地区
                manualAreaSelected = true;
                showLocatingFailed();
                locationHelper.stopLocation();
                Intent areaIntent = new Intent(this, SelectPatientAreaActivity.class);
                areaIntent.putExtra("autoArea", autoLocatedArea);
                // Request codes 1000 to 1003 are matched in onActivityResult: area, history
                // disease, family history and allergies.
                startActivityForResult(areaIntent, 1000);
                break;
            case R.id.layout_clinic_card_add_historydisease:
                // 历史病史
                Intent intent1 = new Intent(this, PatientHistoryInfoActivity.class);
                // The type extra tells PatientHistoryInfoActivity which section to edit: 0, 1 or
                // 2. The current object is passed along as the starting value.
                intent1.putExtra("type", 0);
                intent1.putExtra("patientHistoryDisease", historyDisease);
                startActivityForResult(intent1, 1001);
                break;
            case R.id.layout_clinic_card_add_familyhistory:
                // 家族史
                Intent intent2 = new Intent(this, PatientHistoryInfoActivity.class);
                intent2.putExtra("type", 1);
                intent2.putExtra("patientFamilyHistory", familyHistory);
                startActivityForResult(intent2, 1002);
                break;
            case R.id.layout_clinic_card_add_allergies:
                // 过敏史
                Intent intent3 = new Intent(this, PatientHistoryInfoActivity.class);
                intent3.putExtra("type", 2);
                intent3.putExtra("patientAllergies", allergies);
                startActivityForResult(intent3, 1003);
                break;
            case R.id.btn_title_bar_right:
                save();
                break;
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Every picker change updates the fields and the shown text at once, so the text always
        // matches the last date picked.
        this.birthYear = year;
        this.birthMonth = monthOfYear;
        this.birthDay = dayOfMonth;
        updateBirthdayText();
    }

    private TextView birthdayText;

    /**
     * Formats the birth fields as year-month-day, turning the zero-based month back into a
     * one-based value. For example, birthMonth 6 is written through twoDigits as month 7.
     */
    private void updateBirthdayText() {
        dateBuilder.setLength(0);
        dateBuilder.append(birthYear).append("-").append(AppUtils.twoDigits(birthMonth + 1)).append("-")
                .append(AppUtils.twoDigits(birthDay));
        birthdayText.setText(dateBuilder.toString());
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both radio buttons report here. Only the one becoming checked sets gender ("1" or "2");
        // the unchecked event from the other is ignored.
        switch (buttonView.getId()) {
            case R.id.rbtn_patient_modify_man:
                if (isChecked) {// 选框
                    gender = "1";
                }
                break;
            case R.id.rbtn_patient_modify_woman:
                if (isChecked) {
                    gender = "2";
                }
                break;
        }
        LogUtil.logInfoWithTag("PatientModifyActivity", "onCheckedChanged mGender " + gender);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave every value unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:// 地址是手动选择的
                    locatingIcon.setVisibility(View.GONE);
                    // The area label is cleared before reading the result. If the extra is missing
                    // or not an Area, the label stays blank while selectedArea keeps its old
                    // value.
                    areaText.setText("");
                    Serializable serializableExtra = data.getSerializableExtra("data");
                    if (serializableExtra != null && serializableExtra instanceof Area) {
                        selectedArea = (Area) serializableExtra;
                        areaText.setText(selectedArea.getName());
                        // The isAuto flag marks that the picker returned the located area, which
                        // is kept as autoLocatedArea for the next visit to the picker.
                        boolean isAutoLocation = data.getBooleanExtra("isAuto", false);
                        if (isAutoLocation) {
                            autoLocatedArea = (Area) serializableExtra;
                        }
                    }
                    break;
                case 1001: {
                    // 历史病史
                    Serializable serializable = data.getSerializableExtra("patientHistoryDisease");
                    if (serializable != null && serializable instanceof PatientHistoryDisease) {
                        historyDisease = (PatientHistoryDisease) serializable;
                        showHistoryDisease(historyDisease);
                    }
                }
                break;
                case 1002: {
                    // 家族史
                    Serializable serializable = data.getSerializableExtra("patientFamilyHistory");
                    if (serializable != null && serializable instanceof PatientFamilyHistory) {
                        familyHistory = (PatientFamilyHistory) serializable;
                        showFamilyHistory(familyHistory);
                    }
                }
                break;
                case 1003: {
                    // 过敏史
                    Serializable serializable = data.getSerializableExtra("patientAllergies");
                    if (serializable != null && serializable instanceof PatientAllergies) {
                        allergies = (PatientAllergies) serializable;
                        showAllergies(allergies);
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the joined items, then the free text on a new line. Items [A, B] with content "C" give
     * "A、B\nC"; with no items only "C" is shown.
     */
    private void showHistoryDisease(PatientHistoryDisease disease) {
        if (disease != null) {
            StringBuilder builder = new StringBuilder();
            String value = "";
            if (disease.getHistoryDisease() != null) {
                value = joinItems("、", disease.getHistoryDisease());
            }
            if (!TextUtils.isEmpty(value)) {
                builder.append(value);
            }
            if (!TextUtils.isEmpty(disease.getContent())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n");
                }
                builder.append(disease.getContent());
            }
            historyDiseaseText.setText(builder.toString());
        }
    }

    private void showFamilyHistory(PatientFamilyHistory history) {
        if (history != null) {
            StringBuilder builder = new StringBuilder();
            String value = "";
            if (history.getFamilyHistory() != null) {
                value = joinItems("、", history.getFamilyHistory());
            }
            if (!TextUtils.isEmpty(value)) {
                builder.append(value);
            }
            if (!TextUtils.isEmpty(history.getContent())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n");
                }
                builder.append(history.getContent());
            }
            familyHistoryText.setText(builder.toString());
        }
    }

    /**
     * Drug allergies, food and contact allergies, and free text each take their own line, and
     * empty parts are skipped. joinItems turns a null list into "".
     */
    private void showAllergies(PatientAllergies allergies) {
        if (allergies != null) {
            StringBuilder builder = new StringBuilder();
            String drugValue = joinItems("、", allergies.getDrugAllergies());
            String allergyValue = joinItems("、", allergies.getFoodAndContactAllergies());
            if (!TextUtils.isEmpty(drugValue)) {
                builder.append(drugValue);
            }
            if (!TextUtils.isEmpty(allergyValue)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n");
                }
                builder.append(allergyValue);
            }
            if (!TextUtils.isEmpty(allergies.getContent())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("\n");
                }
                builder.append(allergies.getContent());
            }
            allergiesText.setText(builder);
        }
    }

    /**
     * Checks the manual flag again, since fillForm is not the only place that could call this.
     */
    private void startAutoLocating() {
        if (!manualAreaSelected) {
            locatingIcon.setVisibility(View.VISIBLE);
            areaText.setHint("正在获取您的位置");
            areaText.setText("");
            // The outcome arrives asynchronously in onAreaResult.
            locationHelper.locate(true);
        }
    }

    @Override
    public void onAreaResult(boolean success, Area area) {
        // Results are dropped once the user chose an area by hand, or when the current
        // selectedArea reports isAllowed.
        if (manualAreaSelected || (selectedArea != null && selectedArea.isAllowed())) {
            return;
        }

        LogUtil.logInfoWithTag("PatientModifyActivity", "onLocationFinish result " + success + "  area "
                + (area == null ? "NULL" : area.toString()));
        // The failure hint is set every time, but a TextView shows a hint only while its text is
        // empty, so after a successful fix the area name covers it.
        showLocatingFailed();
        areaText.setText("");
        if (success && area != null) {
            autoLocatedArea = area;
            selectedArea = area;
            areaText.setText(AppUtils.nullToEmpty(selectedArea.getName()).trim());
        }
    }

    private void showLocatingFailed() {
        locatingIcon.setVisibility(View.GONE);
        areaText.setHint("定位失败，请手动选择");
    }

    /**
     * Returns "" for a null list or an empty delimiter; otherwise the items' string forms are
     * joined with the delimiter.
     */
    private String joinItems(CharSequence delimeter, Iterable tokens) {
        if (TextUtils.isEmpty(delimeter) || tokens == null) {
            return "";
        }
        return TextUtils.join(delimeter, tokens);
    }

    /**
     * Fetches the blood type options from the server on every tap and shows them in a list dialog
     * once they arrive.
     */
    private void showBloodTypePicker() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "blood_types");
        sendLegacyRequestWithLoadingDialog("/api/common/commonData", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();
                HttpRequestResponse res = new BaseRequest().parseResponse(response);
                if (res.result && res.data != null) {
                    JsonArray ja = res.data.getAsJsonArray();
                    if (ja != null) {
                        Type type = new TypeToken<ArrayList<Object>>() {
                        }.getType();
                        final ArrayList<Object> items = (ArrayList<Object>) new BaseRequest().parseElement(ja, type);
                        if (items != null && !items.isEmpty()) {
                            String[] labels = items.toArray(new String[0]);
                            choiceDialog.showItemsDialog(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen item's string form fills the blood type field,
                                    // which isModified and save read back from the view.
                                    bloodTypeText.setText(items.get(which).toString());
                                    dialog.dismiss();
                                }
                            }, labels);
                        }
                    }
                }
            }

        });

    }

    /**
     * Replaces the email tip text only when the loaded service returns a non-empty one; otherwise
     * the layout's own text stays.
     */
    public void loadEmailTips() {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService service) {
                String tips = service.getReceiveMaiMiaoServertext();
                if (!TextUtils.isEmpty(tips)) {
                    TextView tipsView = (TextView) findViewById(R.id.tv_clinic_card_add_email_tips);
                    tipsView.setText(tips);
                }
            }
        });

    }

    /**
     * One lazily created popup per anchor view, reused for later messages and dismissed in
     * onDestroy.
     */
    private final Map<View, PopupWindow> popupWindows = new HashMap<>();

    /**
     * An empty or null message dismisses the anchor's popup; any other text is shown in a popup
     * just below the anchor. The popup is built on the first call for each anchor.
     */
    private void showError(View anchor, String message) {
        PopupWindow popupWindow = popupWindows.get(anchor);
        if (popupWindow == null) {
            TextView textView = new TextView(this);
            textView.setBackground(getResources().getDrawable(R.drawable.corner_red));
            int padding = 5;
            textView.setPadding(padding * 3, padding, padding * 3, padding);
            int paddingEnd = 15;
            textView.setPaddingRelative(paddingEnd, paddingEnd, paddingEnd, paddingEnd);
            textView.setTextColor(getResources().getColor(R.color.global_text_red));
            popupWindow = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupWindows.put(anchor, popupWindow);
        }
        TextView label = (TextView) popupWindow.getContentView();
        label.setText(String.format(" %s ", message));
        if (TextUtils.isEmpty(message)) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * 显示关系选择框
     */
    public void showRelationshipDialog(DialogInterface.OnClickListener listener) {
        // Does nothing until loadRelationships has filled the labels. The listener receives the
        // zero-based position of the chosen label.
        if (relationshipLabels == null || relationshipLabels.isEmpty()) {
            return;
        }
        String[] labels = new String[relationshipLabels.size()];
        alertDialog.showListDialog(this, relationshipLabels.toArray(labels), listener);
    }

}

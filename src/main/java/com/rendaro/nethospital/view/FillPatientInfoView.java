/*
 * Inflates a patient-vitals form into this LinearLayout and moves data between it and ClinicCard
 * objects. setPatientInfo fills six number fields and four text rows. The disease, family and
 * allergy rows are built by joining list items with "、" and adding free-text content on new lines.
 * getPatientInfo and getBloodpressure read the fields back as trimmed strings. While the view is
 * attached, each number field carries a cached TextWatcher that shows an error popup under the
 * field when its value parses above 500 and hides the popup otherwise; the watchers and popups
 * live in maps keyed by field, so attach and detach reuse the same instances.
 */
package com.rendaro.nethospital.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.PatientAllergies;
import com.rendaro.nethospital.data.PatientFamilyHistory;
import com.rendaro.nethospital.data.PatientHistoryDisease;

import java.util.HashMap;
import java.util.Map;

public class FillPatientInfoView extends LinearLayout {
    private EditText height;
    private EditText weight;
    private EditText bloodPressureHigh;
    private EditText bloodPressureLow;
    private EditText respiratoryRate;
    private EditText pulse;

    private LinearLayout bloodTypeLayout;
    private LinearLayout historyDiseaseLayout;
    private LinearLayout familyHistoryLayout;
    private LinearLayout allergiesLayout;

    private TextView bloodTypeText;
    private TextView historyDiseaseText;
    private TextView familyHistoryText;
    private TextView allergiesText;

    /**
     * One watcher per field, created lazily by createTextWatcher. removeTextChangedListener in
     * onDetachedFromWindow only works because this cache hands back the very instance that was
     * added on attach.
     */
    private final Map<EditText, TextWatcher> textWatchers = new HashMap<>();
    /**
     * One PopupWindow per anchor view, created on the first showErrorPopup call for that view;
     * onDetachedFromWindow dismisses every entry.
     */
    private final Map<View, PopupWindow> popupWindows = new HashMap<>();

    public FillPatientInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public FillPatientInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes the returned view this layout itself, so each
     * findViewById searches the inflated children. The layout must contain every id below, because
     * the setters and getters dereference these fields without checks.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.patient_info_fill, this, true);
        height = (EditText) view.findViewById(R.id.et_fill_patient_height);
        weight = (EditText) view.findViewById(R.id.et_fill_patient_weight);
        bloodPressureHigh = (EditText) view.findViewById(R.id.et_fill_patient_blood_pressure1);
        bloodPressureLow = (EditText) view.findViewById(R.id.et_fill_patient_blood_pressure2);
        respiratoryRate = (EditText) view.findViewById(R.id.et_fill_patient_blood_breath);
        pulse = (EditText) view.findViewById(R.id.et_fill_patient_blood_pulse);

        bloodTypeText = (TextView) view.findViewById(R.id.tv_fill_patient_blood_type);
        historyDiseaseText = (TextView) view.findViewById(R.id.tv_fill_patient_jiwangshi);
        familyHistoryText = (TextView) view.findViewById(R.id.tv_fill_patient_jiazushi);
        allergiesText = (TextView) view.findViewById(R.id.tv_fill_patient_guominshi);

        bloodTypeLayout = (LinearLayout) view.findViewById(R.id.ll_fill_patient_blood_type);
        historyDiseaseLayout = (LinearLayout) view.findViewById(R.id.ll_fill_patient_jiwangshi);
        familyHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_fill_patient_jiazushi);
        allergiesLayout = (LinearLayout) view.findViewById(R.id.ll_fill_patient_guominshi);
    }

    /**
     * Returns the cached watcher for the field, or builds and caches one. The title is captured
     * only at creation, so a later call for the same field with a different title still returns
     * the watcher holding the first title.
     */
    private TextWatcher createTextWatcher(final EditText editText, final String title) {
        TextWatcher watcher = textWatchers.get(editText);
        if (watcher == null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the field's own text rather than s. For example, typing "501" in the
                    // height field shows the message with 身高 inserted, while "500" or anything
                    // parsing lower hides the popup.
                    if (CommonUtils.parseFloat(editText.getText().toString()) > 500f) {
                        showErrorPopup(editText, String.format("%s输入有误，请输入0～500的数字", title));
                    } else {
                        // A null text makes showErrorPopup dismiss the popup; the label is briefly
                        // set to " null ", but it is not shown.
                        showErrorPopup(editText, null);
                    }
                }
            };
            textWatchers.put(editText, watcher);
        }
        return watcher;
    }


    /**
     * patientInfo and its getBloodPressure() result are both dereferenced, so neither may be null.
     * While the view is attached, setText on the EditTexts runs the watchers, so a loaded value
     * above 500 immediately shows its popup.
     */
    public void setPatientInfo(ClinicCard patientInfo) {
        weight.setText(patientInfo.getWeight());
        height.setText(patientInfo.getHeight());
        respiratoryRate.setText(patientInfo.getRespiratoryRate());
        pulse.setText(patientInfo.getSphygmus());
        bloodPressureHigh.setText(patientInfo.getBloodPressure().getHigh());
        bloodPressureLow.setText(patientInfo.getBloodPressure().getLow());
        bloodTypeText.setText(patientInfo.getBloodType());
        historyDiseaseText.setText(formatHistoryDisease(patientInfo.getHistoryDisease()));
        familyHistoryText.setText(formatFamilyHistory(patientInfo.getFamilyHistory()));
        allergiesText.setText(formatAllergies(patientInfo.getAllergies()));
    }

    public void setHistoryDisease(PatientHistoryDisease historyDisease) {
        historyDiseaseText.setText(formatHistoryDisease(historyDisease));
    }

    public void setFamilyHistory(PatientFamilyHistory familyHistory) {
        familyHistoryText.setText(formatFamilyHistory(familyHistory));
    }

    public void setAllergies(PatientAllergies allergies) {
        allergiesText.setText(formatAllergies(allergies));
    }

    public void setBloodtype(String bloodtype) {
        bloodTypeText.setText(bloodtype);
    }

    /**
     * Builds a fresh ClinicCard from the trimmed field text. Blood pressure and the three history
     * rows are not copied into it; blood pressure is read separately through getBloodpressure.
     */
    @NonNull
    public ClinicCard getPatientInfo() {
        ClinicCard patientInfo = new ClinicCard();
        patientInfo.setWeight(weight.getText().toString().trim());
        patientInfo.setHeight(height.getText().toString().trim());
        patientInfo.setRespiratoryRate(respiratoryRate.getText().toString().trim());
        patientInfo.setSphygmus(pulse.getText().toString().trim());
        patientInfo.setBloodType(bloodTypeText.getText().toString().trim());
        return patientInfo;
    }

    @NonNull
    public ClinicCard.BloodPressure getBloodpressure() {
        ClinicCard.BloodPressure bloodPressure = new ClinicCard.BloodPressure();
        bloodPressure.setHigh(bloodPressureHigh.getText().toString().trim());
        bloodPressure.setLow(bloodPressureLow.getText().toString().trim());
        return bloodPressure;
    }

    /**
     * The listener goes on the whole row container rather than its text, so a tap anywhere on the
     * row triggers it; a chosen value can be written back with setBloodtype or the matching
     * history setter.
     */
    public void setOnBloodTypeClick(View.OnClickListener l) {
        bloodTypeLayout.setOnClickListener(l);
    }

    public void setOnHistoryDiseaseClick(View.OnClickListener l) {
        historyDiseaseLayout.setOnClickListener(l);
    }

    public void setOnFamilyHistoryClick(View.OnClickListener l) {
        familyHistoryLayout.setOnClickListener(l);
    }

    public void setOnAllergiesClick(View.OnClickListener l) {
        allergiesLayout.setOnClickListener(l);
    }

    /**
     * Joins the items with "、", then appends the free text on its own line. For example, items [A,
     * B] with content "C" give "A、B\nC", no items with content "C" give "C", and a null argument
     * gives "".
     */
    private String formatHistoryDisease(PatientHistoryDisease historyDisease) {
        if (historyDisease == null) {
            return "";
        }
        StringBuilder historyDiseaseBuilder = new StringBuilder();
        String historyDiseaseString = "";
        if (historyDisease.getHistoryDisease() != null) {
            historyDiseaseString = joinItems("、", historyDisease.getHistoryDisease());
        }
        if (!TextUtils.isEmpty(historyDiseaseString)) {
            historyDiseaseBuilder.append(historyDiseaseString);
        }

        if (!TextUtils.isEmpty(historyDisease.getContent())) {
            if (!TextUtils.isEmpty(historyDiseaseBuilder)) {
                historyDiseaseBuilder.append("\n");
            }
            historyDiseaseBuilder.append(historyDisease.getContent());
        }
        return historyDiseaseBuilder.toString();
    }

    private String formatFamilyHistory(PatientFamilyHistory familyHistory) {
        if (familyHistory == null) {
            return "";
        }
        StringBuilder familyHistoryBuilder = new StringBuilder();
        String familyHistoryString = "";
        if (familyHistory.getFamilyHistory() != null) {
            familyHistoryString = joinItems("、", familyHistory.getFamilyHistory());
        }
        if (!TextUtils.isEmpty(familyHistoryString)) {
            familyHistoryBuilder.append(familyHistoryString);
        }

        if (!TextUtils.isEmpty(familyHistory.getContent())) {
            if (!TextUtils.isEmpty(familyHistoryBuilder)) {
                familyHistoryBuilder.append("\n");
            }
            familyHistoryBuilder.append(familyHistory.getContent());
        }
        return familyHistoryBuilder.toString();
    }

    /**
     * Builds up to three lines in order: drug allergies, food and contact allergies, then free
     * text, skipping empty parts. For example, drug [X], no food items and content "Y" give
     * "X\nY". Null lists need no check here because joinItems returns "" for them.
     */
    private String formatAllergies(PatientAllergies allergies) {
        if (allergies == null) {
            return "";
        }
        StringBuilder allergiesBuilder = new StringBuilder();
        String drugAllergies = joinItems("、", allergies.getDrugAllergies());
        String foodAndContactAllergies = joinItems("、", allergies.getFoodAndContactAllergies());
        if (!TextUtils.isEmpty(drugAllergies)) {
            allergiesBuilder.append(drugAllergies);
        }
        if (!TextUtils.isEmpty(foodAndContactAllergies)) {
            if (!TextUtils.isEmpty(allergiesBuilder)) {
                allergiesBuilder.append("\n");
            }
            allergiesBuilder.append(foodAndContactAllergies);
        }
        if (!TextUtils.isEmpty(allergies.getContent())) {
            if (!TextUtils.isEmpty(allergiesBuilder)) {
                allergiesBuilder.append("\n");
            }
            allergiesBuilder.append(allergies.getContent());
        }
        return allergiesBuilder.toString();
    }

    /**
     * Returns "" when the delimiter is empty or the items are null; otherwise TextUtils.join
     * writes each element's toString separated by the delimiter.
     */
    private String joinItems(CharSequence delimiter, Iterable items) {
        return !TextUtils.isEmpty(delimiter) && items != null ? TextUtils.join(delimiter, items) : "";
    }

    /**
     * Creates and caches a popup for the anchor on first use, then updates its text. Null or empty
     * text dismisses the popup; anything else shows it below the anchor, with one space padded on
     * each side of the message.
     */
    private void showErrorPopup(View anchor, String text) {
        PopupWindow popupWindow = popupWindows.get(anchor);
        if (popupWindow == null) {
            TextView contentView = new TextView(getContext());
            contentView.setBackground(getResources().getDrawable(R.drawable.corner_red));
            contentView.setPadding(15, 5, 15, 5);
            // The relative padding replaces the values set on the line above, so the final padding
            // is 15 px on every side.
            contentView.setPaddingRelative(15, 15, 15, 15);
            contentView.setTextColor(getResources().getColor(R.color.global_text_red));
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindows.put(anchor, popupWindow);
        }
        ((TextView) popupWindow.getContentView()).setText(String.format(" %s ", text));
        if (TextUtils.isEmpty(text)) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }

    /**
     * Watchers are added on attach and removed on detach, so a detached form raises no popups.
     * Because createTextWatcher returns the cached instance, repeated attach and detach cycles add
     * and remove the same object rather than stacking new ones.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        height.addTextChangedListener(createTextWatcher(height, "身高"));
        weight.addTextChangedListener(createTextWatcher(weight, "体重"));
        bloodPressureHigh.addTextChangedListener(createTextWatcher(bloodPressureHigh, "血压"));
        bloodPressureLow.addTextChangedListener(createTextWatcher(bloodPressureLow, "血压"));
        respiratoryRate.addTextChangedListener(createTextWatcher(respiratoryRate, "呼吸"));
        pulse.addTextChangedListener(createTextWatcher(pulse, "脉搏"));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Popups are dismissed first so none stays on screen after the form leaves the window.
        for (PopupWindow popupWindow : popupWindows.values()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
        height.removeTextChangedListener(createTextWatcher(height, "身高"));
        weight.removeTextChangedListener(createTextWatcher(weight, "体重"));
        bloodPressureHigh.removeTextChangedListener(createTextWatcher(bloodPressureHigh, "血压"));
        bloodPressureLow.removeTextChangedListener(createTextWatcher(bloodPressureLow, "血压"));
        respiratoryRate.removeTextChangedListener(createTextWatcher(respiratoryRate, "呼吸"));
        pulse.removeTextChangedListener(createTextWatcher(pulse, "脉搏"));
    }
}

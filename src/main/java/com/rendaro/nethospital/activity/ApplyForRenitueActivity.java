/*
 * Lets a user apply for a follow-up visit with a doctor whose details arrive in the launching
 * intent, choosing a visit time, a patient card and optional photos. The doctor fields come from
 * intent extras, the patient starts as the default card stored in preferences, and the visit time
 * starts at the current minute. The title button validates the input and then runs
 * PhotoProcessTask over the photo list. onPhotosProcessed validates again, rejects a visit time
 * later than now, and sends the doctor, patient, time and image files in one request. A successful
 * response shows a toast and closes the screen.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.PhotoGridAdapter;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.DateTimePickerHelper;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.label.MenuLabels;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ToastUtil;
import com.rendaro.nethospital.view.ExpandedGridView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The visit time is held as separate numeric fields plus the formatted visitDate string. The
 * patient is held as a name plus an id, and checkInput needs all three of these to be non-empty.
 */
@Deprecated
public class ApplyForRenitueActivity extends UploadWithPhotoBaseActivity implements
        View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener,
        PhotoGridAdapter.PhotoActionListener, ClinicCardPicker.ClinicCardSelectListener {

    /**
     * Both helpers are created in initData and dismissed in onPause, so no picker dialog stays
     * open over a paused screen.
     */
    private DateTimePickerHelper dateTimePicker;
    private ClinicCardPicker cardSelector;

    private RelativeLayout visitDateLayout;
    private RelativeLayout patientNameLayout;

    private ExpandedGridView photoGrid;

    private Button addButton;

    private TextView doctorLevelText;
    private TextView visitDateText;
    private TextView patientNameText;
    private TextView hospitalNameText;
    private TextView sectionNameText;
    private TextView doctorNameText;

    /**
     * The visit time picked so far. month is zero-based, as Calendar and DatePicker report it, and
     * only gets 1 added when formatted.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    /**
     * The doctor values are copied from intent extras and go back unchanged as request parameters.
     * patientName and patientId start from the stored default card and change only through
     * onClinicCardSelected.
     */
    private String doctorId;
    private String hospitalName;
    private String sectionName;
    private String doctorName;
    private String doctorLevel;
    private String visitDate;
    private String patientName;
    private String patientId;

    /**
     * 避免每次都 StringBuffer，重用之
     */
    private StringBuffer dateBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogController.logTagged(this.getClass().getSimpleName(), "onCreate");
        setContentView(R.layout.activity_applyforretinue);
        // The layout is set before super.onCreate, and initData runs after it, because initData
        // writes into the text views that initViews looks up.
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        LogController.logTagged(this.getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("申请随诊");
        Button titleBtn = (Button) findViewById(R.id.btn_title_bar_right);
        titleBtn.setText("完成");
        titleBtn.setVisibility(View.VISIBLE);

        visitDateLayout = (RelativeLayout) findViewById(R.id.layout_applyforretinue_visitdate);
        patientNameLayout = (RelativeLayout) findViewById(R.id.layout_applyforretinue_patientname);

        hospitalNameText = (TextView) findViewById(R.id.tv_applyforretinue_hospitalname);
        sectionNameText = (TextView) findViewById(R.id.tv_applyforretinue_sectionname);
        doctorNameText = (TextView) findViewById(R.id.tv_applyforretinue_doctorname);
        doctorLevelText = (TextView) findViewById(R.id.tv_applyforretinue_doctorlevel);
        visitDateText = (TextView) findViewById(R.id.tv_applyforretinue_visitdate);
        patientNameText = (TextView) findViewById(R.id.tv_applyforretinue_patientname);

        titleBtn.setOnClickListener(this);
        visitDateLayout.setOnClickListener(this);
        patientNameLayout.setOnClickListener(this);

        addButton = (Button) findViewById(R.id.btn_applyforretinue_add_big);
        addButton.setOnClickListener(this);

        photoGrid = (ExpandedGridView) findViewById(R.id.layout_applyforretinue_grid);
        // The adapter gets this activity as its action listener, so taps on the grid reach
        // onAddClick and onDeleteClick.
        photoAdapter = new PhotoGridAdapter(this, photos,
                R.drawable.ico_shangchuanzhaopian, this);
        photoGrid.setAdapter(photoAdapter);

        // Sets the first choice between the large add button and the grid, based on the current
        // size of the photo list.
        onPhotoListUpdated();
    }

    private void initData() {

        dateTimePicker = new DateTimePickerHelper(this);
        cardSelector = new ClinicCardPicker(this, false);

        Intent intent = getIntent();
        doctorId = intent.getStringExtra("doctorId");
        hospitalName = intent.getStringExtra("hospitalName");
        sectionName = intent.getStringExtra("sectionName");
        doctorName = intent.getStringExtra("doctorName");
        doctorLevel = intent.getStringExtra("doctorLevel");

        // A missing default card reads as "", which makes checkInput block submission until a card
        // is picked.
        patientName = PreferenceHelper.getPreferences().getString(
                "default_clinicCard_name", "");
        patientId = PreferenceHelper.getPreferences().getString(
                "default_clinicCard_id", "");

        // Only the hospital name is guarded, so an empty extra leaves the layout's own text in
        // place. The other fields are set even when the extra is null.
        if (!TextUtils.isEmpty(hospitalName))
            hospitalNameText.setText(hospitalName);
        sectionNameText.setText(sectionName);
        doctorNameText.setText(doctorName);
        doctorLevelText.setText(AppUtils.getDoctorTitle(doctorLevel));
        patientNameText.setText(patientName);

        initCalendar();
    }

    private void initCalendar() {
        // initialize to current date
        Calendar cal = Calendar.getInstance();
        // Seeds the picker fields with the current time, so the form shows the current minute
        // before the user picks anything.
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        updateVisitDateDisplay();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The card selector is dismissed without a null check, because it is created in initData
        // during onCreate.
        cardSelector.dismissAll();

        if (null != dateTimePicker) {
            dateTimePicker.dismiss();
        }

    }

    /**
     * 检查输入是否合法
     */
    private boolean checkInput() {
        boolean validated = false;
        // Checks the visit time first and then the patient, and shows only the toast for the first
        // missing value.
        if (TextUtils.isEmpty(visitDate)) {
            ToastUtil.showToast("请选择就诊时间", 0);
        } else if (TextUtils.isEmpty(patientName) || TextUtils.isEmpty(patientId)) {
            ToastUtil.showToast("请选择就诊人", 0);
        } else {
            validated = true;
        }
        return validated;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_applyforretinue_add_big:
                showPhotoPicker();
                break;
            case R.id.layout_applyforretinue_visitdate:
                // Passes the current fields so the picker opens at the last chosen time. This
                // activity receives both the date and the time changes.
                dateTimePicker.showDateTimePicker(year, month, day, hour, minute, this, this);
                break;
            case R.id.layout_applyforretinue_patientname:
                cardSelector.loadAndShowClinicCards(this);
                break;
            case R.id.btn_title_bar_right:
                // Validates before starting PhotoProcessTask, so photos are not processed when the
                // form is incomplete.
                boolean checked = checkInput();
                if (checked) {
                    new PhotoProcessTask().execute(photos);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 150 go to the card selector. It receives this
        // activity as its listener and reports the chosen card through onClinicCardSelected.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 150) {
            cardSelector.parseSelectResultAndSave(false, requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        patientName = card.getName();
        patientId = card.getId();
        patientNameText.setText(patientName);
    }

    @Override
    protected void onPhotosProcessed(List<String> compressedUrls) {
        // Repeats the input check after photo processing, just before the request is built.
        boolean checked = checkInput();
        if (checked) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("doctorId", doctorId);
            params.put("doctorName", doctorName);
            params.put("level", doctorLevel);
            params.put("sectionName", sectionName);
            params.put("patientId", patientId);
            params.put("patientName", patientName);
            // Both the chosen time and the current time go through DateUtil.toMillis, so they are
            // compared the same way.
            long visTime = DateUtil.toMillis(visitDate);
            LogController.logMessage("mVisitDate===================" + visitDate
                    + "==========visTime===============" + visTime);
            long time = DateUtil.toMillis(DateUtil.getStringDate());
            LogController.logMessage("TimeUtil.getStringDate()===================" +
                    DateUtil.getStringDate() + "==========time===============" + time);
            // Only a time strictly later than now is rejected, so a visit at the current minute
            // passes.
            if (visTime > time) {
                ToastUtil.showToast("不能选择当前时间之后的时间");
                return;
            }
            params.put("visTime", visitDate);

            // The key index follows the list position even when a file is missing. For example, if
            // the second file of three is gone, the keys are userfile0 and userfile2.
            for (int i = 0, ii = compressedUrls.size(); i < ii; i++) {
                File imageFile = new File(compressedUrls.get(i));
                if (imageFile.exists()) {
                    params.put("userfile" + i, imageFile);
                }
            }

            sendLegacyRequestWithLoadingDialog("/api/retinue_doctor/applyForRetinue", params, this);
        }
    }

    @Override
    public void onParseHttpResponse(String resultJsonData) {
        // requestSucceeded is not set in this class, so it is read only after
        // super.onParseHttpResponse has run.
        super.onParseHttpResponse(resultJsonData);

        // On failure the screen stays open with its input intact.
        if (requestSucceeded) {
            ToastUtil.showToast("申请已经提交，请等待医生审核。", 0);
            finish();
        }
    }

    @Override
    protected void onPhotoListUpdated() {
        // The grid shows only when the list holds more than one entry. With zero or one entry, the
        // large add button shows instead.
        if (photos.size() > 1) {
            addButton.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotoClick(int postion) {

    }

    @Override
    public void onAddClick() {
        showPhotoPicker();
    }

    @Override
    public void onDeleteClick(final int postion) {
        photos.remove(postion);
        photoAdapter.notifyDataSetChanged();
        // keyCount is recomputed from the size after removal. For example, 4 entries left give 8 -
        // 3 = 5.
        MenuLabels.keyCount = 8
                - (photos.size() - 1);

        onPhotoListUpdated();
    }

    /**
     * Each time or date change from the picker updates the shown text and visitDate at once.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;

        updateVisitDateDisplay();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        this.year = year;
        month = monthOfYear;
        day = dayOfMonth;

        updateVisitDateDisplay();
    }

    /**
     * The buffer is cleared and refilled each time. The resulting year-month-day hour:minute text
     * is shown, then stored in visitDate, which is later parsed and sent as visTime.
     */
    private void updateVisitDateDisplay() {
        dateBuffer.setLength(0);
        dateBuffer.append(AppUtils.twoDigits(year)).append("-")
                .append(AppUtils.twoDigits(month + 1)).append("-")
                .append(AppUtils.twoDigits(day)).append(" ")
                .append(AppUtils.twoDigits(hour)).append(":")
                .append(AppUtils.twoDigits(minute));
        visitDateText.setText(dateBuffer.toString());
        visitDate = dateBuffer.toString();
    }

}

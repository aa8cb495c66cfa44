/*
 * Shows one patient's daily health averages for a single date and opens the entry screen for each
 * measure. The averages cover blood pressure, heart rate, glucose, temperature, weight, sleep and
 * a note. On every resume it fetches the patient list and picks the stored default index or the
 * first card. It then requests that patient's averages for the date in the title, and the reply
 * lands in onParseHttpResponse, which clears and refills the value views. The title opens a date
 * picker and the right title button either adds a patient or opens a patient picker; both changes
 * reload the averages. patientId, patientName, date and clinicCards are shared state read by the
 * click handlers, and every entry except the back arrow and the right button is refused with a
 * toast until the list holds at least one card.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.RetinueDoctorActivity;
import com.rendaro.nethospital.activity.healthlog.LogAnimalHeatActivity;
import com.rendaro.nethospital.activity.healthlog.LogBloodGlucoseActivity;
import com.rendaro.nethospital.activity.healthlog.LogBloodPressureActivity;
import com.rendaro.nethospital.activity.healthlog.LogHeartRateActivity;
import com.rendaro.nethospital.activity.healthlog.LogNoteActivity;
import com.rendaro.nethospital.activity.healthlog.LogSleepActivity;
import com.rendaro.nethospital.activity.healthlog.LogWeightActivity;
import com.rendaro.nethospital.activity.myinfo.PatientModifyActivity;
import com.rendaro.nethospital.data.AverageLog;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康日志 fragment
 */
@Deprecated
public class MainTabLogFragment extends BaseFragment implements View.OnClickListener,ClinicCardPicker.ClinicCardSelectListener {

    private Button rightButton;

    private TextView titleText;
    private ImageView selectIcon;

    private LinearLayout bloodPressureLayout;
    private LinearLayout heartRateLayout;
    private LinearLayout bloodGlucoseLayout;
    private LinearLayout animalHeatLayout;
    private LinearLayout weightLayout;
    private LinearLayout sleepLayout;
    private RelativeLayout personageLayout;
    private TextView noteText;

    private TextView bloodPressureText;
    private TextView heartRateText;
    private TextView bloodGlucoseText;
    private TextView animalHeatText;
    private TextView weightText;
    private TextView sleepText;
    private TextView noteContentText;

    /**
     * Null until the first patient-list reply arrives; click handlers treat null and empty alike
     * as having no patient.
     */
    private List<ClinicCard> clinicCards;
    //就诊人选择弹出框
    private ClinicCardPicker patientPicker;

    /**
     * Holds the latest parsed averages and is replaced on each averages reply.
     */
    private AverageLog averageLog;
    private String patientName;

    private DatePickerDialog datePickerDialog;
    /**
     * Last date chosen in the picker, with the month zero-based as Calendar uses it; year stays 0
     * until the picker first opens, which signals that all three should be seeded from today.
     */
    private int year;
    private int month;
    private int day;

    /**
     * Date text shown in the title and sent as the date parameter; it is set to today in
     * initTitleBar and replaced on each pick.
     */
    private String date;

    /**
     * When this is empty or null, loadDayAverage sends nothing.
     */
    private String patientId; //当前就诊人id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maintab_log, container, false);
        // The picker is created once per view creation with the host activity, so it exists before
        // any tap on the right button.
        patientPicker = new ClinicCardPicker(getActivity(), false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting up views here means initTitleBar has set date and rightButton before onResume,
        // which reads both, is reached.
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and the default patient are refetched each time the fragment returns to the
        // foreground, including after the add-patient screen closes.
        loadVisitorList();
    }

    /**
     * 加载就诊人列表
     */
    private void loadVisitorList() {
        Map<String, Object> params = new HashMap<>();
        // Asks for page 1 with one more than the stored size; with the default of 20, pageSize is
        // sent as "21". Both values are sent as strings.
        int pageSize = PreferenceHelper.getPreferences().getInt("size", 20);
        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(pageSize + 1));
        sendRequest("/api/visitor/getVisitorListNew", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String content) {
                dismissProgressDialog();
                Gson gson = new Gson();
                HttpRequestResponse resp = gson.fromJson(content,
                        new TypeToken<HttpRequestResponse>() {
                        }.getType());
                if (resp.result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // data is read as an object holding a list; a reply without list leaves
                    // clinicCards and the title button unchanged.
                    JsonObject dataObj = resp.data.getAsJsonObject();

                    if (dataObj.has("list")) {
                        clinicCards = gson.fromJson(dataObj.get("list"), new TypeToken<List<ClinicCard>>() {
                        }.getType());
                        // An empty list turns the right button into an add-patient entry, and
                        // onClick then sends taps on it to the add screen.
                        if (clinicCards.size() == 0) {
                            rightButton.setText("添加就诊人");
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            //先查找默认就诊人 没有就显示第一个就诊人
                            int index = PreferenceHelper.getPreferences().getInt("index", 0);
                            // An out-of-range stored index falls back to the first card; for
                            // example, index 3 with two cards shows card 0.
                            if (index >= clinicCards.size()) {
                                index = 0;
                            }
                            LogController.logMessage("==========" + index + "====" + clinicCards.size() + "====");
                            // Name and id are taken from the same card, so the button label and
                            // the averages request refer to the same patient.
                            patientName = clinicCards.get(index).getName();
                            rightButton.setText(patientName);
                            rightButton.setVisibility(View.VISIBLE);
                            patientId = clinicCards.get(index).getId();
                            //加载日均数据
                            loadDayAverage(patientId, date, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 日均数据
     */
    private void loadDayAverage(String patientId, String date, Boolean showProgress) {
        // With no patient selected, nothing is sent and the value views keep their current text.
        if (!TextUtils.isEmpty(patientId)) {
            Map<String, Object> params = new HashMap<>();
            params.put("patientId", patientId);
            params.put("date", date);
            // Passing this as the callback routes the reply to this class's onParseHttpResponse below.
            sendRequest("/api/health_note/getDayAvgHealthParams", params, this, showProgress);
        }

    }

    /**
     * 初始化头部
     */
    private void initTitleBar(View parentView) {

        selectIcon = (ImageView) parentView.findViewById(R.id.iv_title_bar_select);
        selectIcon.setVisibility(View.VISIBLE);
        View titleView = parentView.findViewById(R.id.title_bar);
        ImageView backBtn = (ImageView) titleView.findViewById(R.id.iv_title_bar_left);
        backBtn.setOnClickListener(this);

        titleText = (TextView) titleView.findViewById(R.id.tv_title_bar_title);
        titleText.setOnClickListener(this);
        // Seeds date with today before any data is requested; the title and the averages request
        // both use this text.
        date = DateUtil.getCurrentDate();
        titleText.setText(date);

        rightButton = (Button) titleView.findViewById(R.id.btn_title_bar_right);
    }

    /**
     * 初始化view
     */
    private void initViews(View view) {
        initTitleBar(view);

        bloodPressureText = (TextView) view.findViewById(R.id.tv_log_bloodpressure);
        heartRateText = (TextView) view.findViewById(R.id.tv_log_heart_rate);
        bloodGlucoseText = (TextView) view.findViewById(R.id.tv_log_blood_glucose);
        animalHeatText = (TextView) view.findViewById(R.id.tv_log_animal_heat);
        weightText = (TextView) view.findViewById(R.id.tv_log_weight);
        sleepText = (TextView) view.findViewById(R.id.tv_log_sleep);

        bloodPressureLayout = (LinearLayout) view.findViewById(R.id.ll_log_bloodpressure);
        heartRateLayout = (LinearLayout) view.findViewById(R.id.ll_log_heart_rate);
        bloodPressureLayout = (LinearLayout) view.findViewById(R.id.ll_log_bloodpressure);
        bloodGlucoseLayout = (LinearLayout) view.findViewById(R.id.ll_log_blood_glucose);
        animalHeatLayout = (LinearLayout) view.findViewById(R.id.ll_log_animal_heat);
        weightLayout = (LinearLayout) view.findViewById(R.id.ll_log_weight);
        sleepLayout = (LinearLayout) view.findViewById(R.id.ll_log_sleep);
        personageLayout = (RelativeLayout) view.findViewById(R.id.rl_log_personage);
        rightButton = (Button) view.findViewById(R.id.btn_title_bar_right);
        noteText = (TextView) view.findViewById(R.id.tv_log_note);
        noteContentText = (TextView) view.findViewById(R.id.tv_log_notecontent);

        // Listeners are bound last, after every view field has been looked up, because
        // bindClickListeners dereferences each of them.
        bindClickListeners();
    }


    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // All listeners share this fragment's onClick, which tells the views apart by id.
        personageLayout.setOnClickListener(this);
        bloodPressureLayout.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);
        bloodGlucoseLayout.setOnClickListener(this);
        animalHeatLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        noteText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    /**
     * 展示日期选择器
     */
    private void showDatePicker() {
        // year is 0 only before the first pick, so the dialog opens on today the first time and on
        // the last chosen date afterwards.
        if (year == 0) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                MainTabLogFragment.this.year = selectedYear;
                MainTabLogFragment.this.month = selectedMonth;
                MainTabLogFragment.this.day = selectedDay;
                StringBuffer sb = new StringBuffer();
                // Calendar months are zero-based, hence month + 1; choosing the third month and
                // the fifth day gives text ending in "-3-5", with no zero padding.
                sb.append(MainTabLogFragment.this.year).append("-")
                        .append(MainTabLogFragment.this.month + 1).append("-")
                        .append(MainTabLogFragment.this.day);
                date = sb.toString();
                titleText.setText(date);
                // Averages reload for the new date only when a patient is already known.
                if (!TextUtils.isEmpty(patientId)) {
                    loadDayAverage(patientId, date, false);
                }

                datePickerDialog.onDateChanged(view, selectedYear, selectedMonth, selectedDay);

            }
        }, year, month, day);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        datePickerDialog.show();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //日期选择
            case R.id.tv_title_bar_title:
                // Choosing a date is refused until at least one patient exists, since the averages
                // need a patient id.
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    showDatePicker();
                }
                break;
            //添加或选择就诊人
            case R.id.btn_title_bar_right:
                // With no patients, opens the add-patient screen under request code 1005, which
                // onActivityResult handles; otherwise opens the picker with this fragment as the
                // selection listener, and onClinicCardSelected receives the choice.
                if (clinicCards == null || clinicCards.size() < 1) {
                    Intent intentModify = new Intent(MyApplication.getAppContext(), PatientModifyActivity.class);
                    startActivityForResult(intentModify, 1005);
                } else {
                    //选择弹出框
                    patientPicker.loadAndShowClinicCards(this);
                }
                break;
            //日志及日志填写
            case R.id.tv_log_note:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogNoteActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    // Passes the title's CharSequence rather than the date String; both hold the
                    // same text because every change to date also updates titleText.
                    intentNote.putExtra("date", titleText.getText());
                    startActivity(intentNote);
                }
                break;
            //血压
            case R.id.ll_log_bloodpressure:
                // Each measure entry follows the same pattern: refuse with a toast until a patient
                // exists, otherwise open that measure's screen with the current patient id, name
                // and date.
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogBloodPressureActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //心率
            case R.id.ll_log_heart_rate:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogHeartRateActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //血糖
            case R.id.ll_log_blood_glucose:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogBloodGlucoseActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //体温
            case R.id.ll_log_animal_heat:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogAnimalHeatActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //体重
            case R.id.ll_log_weight:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogWeightActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //睡眠
            case R.id.ll_log_sleep:
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intentNote = new Intent(getActivity(), LogSleepActivity.class);
                    intentNote.putExtra("patientId", patientId);
                    intentNote.putExtra("patientName", patientName);
                    intentNote.putExtra("date", date);
                    startActivity(intentNote);
                }
                break;
            //我的医生
            case R.id.rl_log_personage:
                // Opens the doctor screen without any patient extras, though it still requires at
                // least one patient to exist.
                if (clinicCards == null || clinicCards.size() < 1) {
                    ToastUtil.showToast("请添加就诊人");
                } else {
                    Intent intent = new Intent(getActivity(), RetinueDoctorActivity.class);
                    startActivity(intent);
                }
                break;
            //头部返回箭头
            case R.id.iv_title_bar_left:
                // The back arrow finishes the whole host activity, not just this fragment.
                getActivity().finish();
                break;

        }
    }

    /**
     * 清除数据
     */
    public void clearLogViews() {
        // Every value is blanked and the note falls back to its empty-day prompt, so a reply that
        // lacks a measure never leaves the previous date's or patient's value on screen.
        bloodPressureText.setText("");
        heartRateText.setText("");
        bloodGlucoseText.setText("");
        animalHeatText.setText("");
        weightText.setText("");
        sleepText.setText("");
        noteContentText.setText("您今天还没有写健康笔记哦！");
    }

    @Override
    public void onParseHttpResponse(String content) {
        // The base handler runs first, and the inherited responseResult and responseData are read
        // after it.
        super.onParseHttpResponse(content);
        // Views are cleared before the result is checked, so a failed reply leaves them blank.
        clearLogViews();
        if (responseResult) {
            if (responseData != null) {
                JsonObject jsonObject = responseData.getAsJsonObject();
                if (jsonObject != null) {
                    // The data object is re-serialized to a string and mapped onto AverageLog;
                    // absent sections become null and are skipped below.
                    averageLog = new Gson().fromJson(jsonObject.toString(), AverageLog.class);
                    // Blood pressure is shown only when both the systolic and diastolic averages
                    // are present; for example, "120" and "80" give "120/80mmHG".
                    if (averageLog.getBp() != null && !TextUtils.isEmpty(averageLog.getBp().getSystolicBloodPressureAvg()) && !TextUtils.isEmpty(averageLog.getBp().getDiastolicBloodPressureAvg())) {
                        //血压
                        bloodPressureText.setText(averageLog.getBp().getSystolicBloodPressureAvg() + "/" + averageLog.getBp().getDiastolicBloodPressureAvg() + "mmHG");
                    }
                    // Heart rate is appended with a per-minute unit; for example, "72" shows as
                    // "72次/分".
                    if (averageLog.getHr() != null && !TextUtils.isEmpty(averageLog.getHr().getHeartRateAvg())) {
                        //心率
                        heartRateText.setText(averageLog.getHr().getHeartRateAvg() + "次/分");
                    }

                    // Glucose likewise needs both values and shows the before-meal average first,
                    // then the after-meal one; for example, "5.6" and "7.8" give "5.6/7.8mmOl/L".
                    if (averageLog.getBg() != null && !TextUtils.isEmpty(averageLog.getBg().getAfterDinnerBGAvg())
                            && !TextUtils.isEmpty(averageLog.getBg().getBeforeDinnerBGAvg())) {
                        //血糖
                        bloodGlucoseText.setText(averageLog.getBg().getBeforeDinnerBGAvg() + "/" + averageLog.getBg().getAfterDinnerBGAvg() + "mmOl/L");
                    }

                    // Temperature, weight and sleep each need only their single average to be
                    // non-empty before the unit is appended.
                    if (averageLog.getBt() != null && !TextUtils.isEmpty(averageLog.getBt().getBodyTemperatureAvg())) {
                        //体温
                        animalHeatText.setText(averageLog.getBt().getBodyTemperatureAvg() + "℃");
                    }

                    if (averageLog.getBw() != null && !TextUtils.isEmpty(averageLog.getBw().getBodyWeightAvg())) {
                        //体重
                        weightText.setText(averageLog.getBw().getBodyWeightAvg() + "KG");
                    }
                    if (averageLog.getSlp() != null && !TextUtils.isEmpty(averageLog.getSlp().getSleepDurationAvg())) {
                        //睡眠
                        sleepText.setText(averageLog.getSlp().getSleepDurationAvg() + "小时");
                    }

                    // The note replaces the placeholder only when it has text.
                    if (averageLog.getNote() != null && !TextUtils.isEmpty(averageLog.getNote().getNote())) {
                        //日志
                        noteContentText.setText(averageLog.getNote().getNote());
                    }
                }

            }
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        // Selecting a card replaces the name and id together, then reloads the averages for the
        // current date with a progress indicator.
        this.patientName = card.getName();
        this.patientId = card.getId();
        this.rightButton.setText(patientName);
        loadDayAverage(patientId, date, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the add-patient screen returns OK, only the name is taken from the result; the id
        // and the card list are refreshed when onResume runs loadVisitorList again after this
        // callback.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            this.patientName = data.getStringExtra("name");
            rightButton.setText(patientName);
        } else if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            //重新查询日均数据并更新界面
            loadDayAverage(patientId, date, true);
        }
    }

}

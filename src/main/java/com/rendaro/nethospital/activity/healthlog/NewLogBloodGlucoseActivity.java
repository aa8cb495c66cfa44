/*
 * Android screen that loads one day's blood-glucose readings for a patient, lets the user edit
 * them in eight before/after inputs covering four periods, and posts them back. onCreate binds the
 * inputs, then initData reads patientName, patientId and date from the launching intent, sets up
 * the title-bar save button, requests the day's list and attaches text watchers. The server reply
 * replaces glucoseList, and fillInputs copies each entry into the input pair chosen by the entry's
 * time value. The watchers write edits back into list positions 0 to 3. Saving checks the pairs
 * with validateInputs, then sends the whole list as JSON.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteBloodGlucose;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建血糖页面
 */
    @Deprecated
public class NewLogBloodGlucoseActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Right-hand title-bar button, reused here as the save button; its click is handled in
     * onClick.
     */
    private Button saveButton;
    /**
     * 早餐前血糖输入框
     */
    private EditText breakfastBeforeInput;
    /**
     * 早餐后血糖输入框
     */
    private EditText breakfastAfterInput;
    /**
     * 午餐前血糖 输入框
     */
    private EditText lunchBeforeInput;
    /**
     * 午餐后血糖输入框
     */
    private EditText lunchAfterInput;
    /**
     * 晚餐前血糖输入框
     */
    private EditText dinnerBeforeInput;
    /**
     * 晚餐后血糖输入框
     */
    private EditText dinnerAfterInput;
    /**
     * 睡前血糖输入框
     */
    private EditText sleepBeforeInput;
    /**
     * 睡后血糖输入框
     */
    private EditText sleepAfterInput;
    /**
     * Taken from the intent extra "patientName" and sent only with the save request.
     */
    private String patientName;

    /**
     * Taken from the intent extra "patientId" and sent with both the load request and the save
     * request.
     */
    private String patientId;
    /**
     * 页面数据时间
     */
    private String date;
    /**
     * 血糖数据列表
     */
    private List<WriteBloodGlucose> glucoseList;
    /**
     * The layout must be set before initViews looks up the inputs, and initViews must run before
     * initData, which fills and watches those inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_log_blood_glucose);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        breakfastBeforeInput = (EditText) findViewById(R.id.et_breakfast_before);
        breakfastAfterInput = (EditText) findViewById(R.id.et_breakfast_after);
        lunchBeforeInput = (EditText) findViewById(R.id.et_lunch_before);
        lunchAfterInput = (EditText) findViewById(R.id.et_lunch_after);
        dinnerBeforeInput = (EditText) findViewById(R.id.et_dinner_before);
        dinnerAfterInput = (EditText) findViewById(R.id.et_dinner_after);
        sleepBeforeInput = (EditText) findViewById(R.id.et_sleep_before);
        sleepAfterInput = (EditText) findViewById(R.id.et_sleep_after);
    }

    private void initData() {
        patientName = getIntent().getStringExtra("patientName");
        patientId = getIntent().getStringExtra("patientId");
        date = getIntent().getStringExtra("date");

        initTitleBar();
        // The list is created before the load request and the watchers, so the callback and every
        // watcher find a non-null list.
        glucoseList = new ArrayList<WriteBloodGlucose>();
        // This call runs while glucoseList is still empty, so every size check fails and no input
        // is touched.
        fillInputs();
        loadDayParams();
        // Each watcher writes the text into the list entry at a fixed position and stamps that
        // entry's time, so the watchers expect position i to hold time i+1, as in the seeded list.
        addInputWatchers();
    }

    /**
     * Asks the server for this patient's readings on the given day and rebuilds glucoseList from
     * the reply. DateUtil.formatDate turns the intent date into the string sent as "date", whereas
     * the save sends a millisecond value instead.
     */
    private void loadDayParams() {
        String dateString = DateUtil.formatDate(date);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("patientId", patientId);
        params.put("date", dateString);
        // This screen uses health-parameter code "2" on both load and save; the blood-pressure
        // screen sends "1" to the same endpoints.
        params.put("HealthParam", "2");

        sendLegacyRequestWithLoading("/api/health_note/getDayParamList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String content) {
                HttpRequestResponse result = new Gson()
                        .fromJson(content,
                                new TypeToken<HttpRequestResponse>() {
                                }.getType());
                // When result is false or data is null, the list and the inputs are left as they
                // were.
                if (result.result == true && result.data != null) {
                    JsonArray jsonArray = result.data.getAsJsonArray();
                    List<WriteBloodGlucose> glucoseListResult = new Gson()
                            .fromJson(jsonArray,
                                    new TypeToken<List<WriteBloodGlucose>>() {
                                    }.getType());
                    // Clearing and refilling keeps the same list instance that the watchers and
                    // submit read from.
                    glucoseList.clear();
                    glucoseList.addAll(glucoseListResult);
                    // An empty day gets four blank entries with times "1" to "4", the codes
                    // fillRow maps to breakfast, lunch, dinner and bedtime. This means the
                    // watchers at positions 0 to 3 and validateInputs each find an entry to read
                    // or write.
                    if (glucoseList.isEmpty()) {
                        WriteBloodGlucose glucoseItem = new WriteBloodGlucose();

                        glucoseItem.setAfterDinnerBG("");
                        glucoseItem.setBeforeDinnerBG("");
                        glucoseItem.setTime("1");
                        WriteBloodGlucose glucoseItem2 = new WriteBloodGlucose();

                        glucoseItem2.setAfterDinnerBG("");
                        glucoseItem2.setBeforeDinnerBG("");
                        glucoseItem2.setTime("2");
                        WriteBloodGlucose glucoseItem3 = new WriteBloodGlucose();
                        glucoseItem3.setAfterDinnerBG("");
                        glucoseItem3.setBeforeDinnerBG("");
                        glucoseItem3.setTime("3");
                        WriteBloodGlucose glucoseItem4 = new WriteBloodGlucose();
                        glucoseItem4.setAfterDinnerBG("");
                        glucoseItem4.setBeforeDinnerBG("");
                        glucoseItem4.setTime("4");

                        glucoseList.add(glucoseItem);
                        glucoseList.add(glucoseItem2);
                        glucoseList.add(glucoseItem3);
                        glucoseList.add(glucoseItem4);
                    }
                    // Only the first four entries are shown, and an entry whose time is not "1" to
                    // "4" fills no input.
                    fillInputs();
                }
            }
        }, false);

    }

    /**
     * The title bar gets a back button and a visible save button that is wired to onClick.
     */
    private void initTitleBar() {
        setBackButtonVisible(true);
        setTitleText("编辑血糖");
        saveButton = (Button) findViewById(R.id.btn_title_bar_right);
        saveButton.setOnClickListener(this);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * 填充输入框
     */
    private void fillInputs() {

        // Each of the first four entries is passed by position, but fillRow picks the input pair
        // from the entry's time. An entry at position 2 with time "1" therefore still lands in the
        // breakfast inputs.
        if (glucoseList.size() > 0) {
            String breakfastBefore = glucoseList.get(0).getBeforeDinnerBG();
            String breakfastAfter = glucoseList.get(0).getAfterDinnerBG();
            fillRow(0, breakfastBefore, breakfastAfter);
        }
        if (glucoseList.size() > 1) {
            String breakfastBefore2 = glucoseList.get(1).getBeforeDinnerBG();
            String breakfastAfter2 = glucoseList.get(1).getAfterDinnerBG();
            fillRow(1, breakfastBefore2, breakfastAfter2);
        }
        if (glucoseList.size() > 2) {
            String breakfastBefore3 = glucoseList.get(2).getBeforeDinnerBG();
            String breakfastAfter3 = glucoseList.get(2).getAfterDinnerBG();
            fillRow(2, breakfastBefore3, breakfastAfter3);
        }
        if (glucoseList.size() > 3) {
            String breakfastBefore4 = glucoseList.get(3).getBeforeDinnerBG();
            String breakfastAfter4 = glucoseList.get(3).getAfterDinnerBG();
            fillRow(3, breakfastBefore4, breakfastAfter4);
        }

    }

    /**
     * Writes the two values into the before/after inputs of the period named by the entry's time.
     * A value that is empty or exactly "0.0" is shown as blank, so "0.0" clears the field while
     * "0" or "0.00" is shown as it is.
     */
    private void fillRow(int position, String breakfastBefore,
            String breakfastAfter) {
        if (glucoseList.get(position).getTime().equals("1")) {// 1:早餐, 2:午餐, 3:晚餐, 4:睡前
            if (TextUtils.isEmpty(breakfastBefore)
                    || breakfastBefore.equals("0.0")) {
                breakfastBeforeInput.setText("");
            }else {
                breakfastBeforeInput.setText(breakfastBefore);
            }
            if (TextUtils.isEmpty(breakfastAfter)
                    || breakfastAfter.equals("0.0")) {
                breakfastAfterInput.setText("");
            }else {
                breakfastAfterInput.setText(breakfastAfter);
            }

        }
        if (glucoseList.get(position).getTime().equals("2")) {
            if (TextUtils.isEmpty(breakfastBefore)
                    || breakfastBefore.equals("0.0")) {
                lunchBeforeInput.setText("");
            }else {
                lunchBeforeInput.setText(breakfastBefore);
            }
            if (TextUtils.isEmpty(breakfastAfter)
                    || breakfastAfter.equals("0.0")) {
                lunchAfterInput.setText("");
            }else {
                lunchAfterInput.setText(breakfastAfter);
            }
        }
        if (glucoseList.get(position).getTime().equals("3")) {
            if (TextUtils.isEmpty(breakfastBefore)
                    || breakfastBefore.equals("0.0")) {
                dinnerBeforeInput.setText("");
            }else {
                dinnerBeforeInput.setText(breakfastBefore);
            }
            if (TextUtils.isEmpty(breakfastAfter)
                    || breakfastAfter.equals("0.0")) {
                dinnerAfterInput.setText("");
            }else {
                dinnerAfterInput.setText(breakfastAfter);
            }
        }
        if (glucoseList.get(position).getTime().equals("4")) {
            if (TextUtils.isEmpty(breakfastBefore)
                    || breakfastBefore.equals("0.0")) {
                sleepBeforeInput.setText("");
            }else {
                sleepBeforeInput.setText(breakfastBefore);
            }
            if (TextUtils.isEmpty(breakfastAfter)
                    || breakfastAfter.equals("0.0")) {
                sleepAfterInput.setText("");
            }else {
                sleepAfterInput.setText(breakfastAfter);
            }
        }
    }

    private void addInputWatchers() {
        // The breakfast-before watcher is the pattern for all eight. afterTextChanged copies the
        // full text, with no numeric check, into the before or after value at its position and
        // sets that entry's time. It does nothing when the list is too short for that position.
        breakfastBeforeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 0) {
                    glucoseList.get(0).setTime("1");
                    glucoseList.get(0).setBeforeDinnerBG(s.toString());
                }

            }
        });
        breakfastAfterInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 0) {
                    glucoseList.get(0).setTime("1");
                    glucoseList.get(0).setAfterDinnerBG(s.toString());
                }

            }
        });
        lunchBeforeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lunch watchers write to position 1, and only once the list holds at least
                // two entries.
                if (glucoseList.size() > 1) {
                    glucoseList.get(1).setTime("2");
                    glucoseList.get(1).setBeforeDinnerBG(s.toString());
                }

            }
        });
        lunchAfterInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 1) {
                    glucoseList.get(1).setTime("2");
                    glucoseList.get(1).setAfterDinnerBG(s.toString());
                }

            }
        });
        dinnerBeforeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 2) {
                    glucoseList.get(2).setTime("3");
                    glucoseList.get(2).setBeforeDinnerBG(s.toString());
                }

            }
        });
        dinnerAfterInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 2) {
                    glucoseList.get(2).setTime("3");
                    glucoseList.get(2).setAfterDinnerBG(s.toString());
                }

            }
        });
        sleepBeforeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 3) {
                    glucoseList.get(3).setTime("4");
                    glucoseList.get(3).setBeforeDinnerBG(s.toString());
                }

            }
        });
        sleepAfterInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (glucoseList.size() > 3) {
                    glucoseList.get(3).setTime("4");
                    glucoseList.get(3).setAfterDinnerBG(s.toString());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Save is the only handled click. An incomplete pair blocks the request and shows a toast
        // instead.
        switch (v.getId()) {
        case R.id.btn_title_bar_right:
            if (validateInputs())
                submit();
            else
                ToastUtil.showToast("血糖数据不完整");
            break;
        default:
            break;
        }
    }

    private void submit() {
        LogController.logMessage("date---------" + date);
        // The intent date is converted to milliseconds. A date later than now aborts the save with
        // a toast, and nothing is sent.
        long dateValue = DateUtil.toTimestamp(date);
        if (dateValue > System.currentTimeMillis()) {
            ToastUtil.showToast("请选择当前时间以前的时间");
            return;
        }

        // The whole list is serialised, including blank entries, so the server receives every
        // period, with empty strings where nothing was typed.
        String jsonStr = new Gson().toJson(glucoseList);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("patientId", patientId);
        params.put("patientName", patientName);
        params.put("HealthParam", "2");
        // The date is sent as the decimal string of the millisecond value, unlike the formatted
        // string used when loading.
        params.put("date", dateValue + "");
        params.put("jsonStr", jsonStr);

        // The reply comes back to this activity's own onParseHttpResponse.
        sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", params, this);
    }

    @Override
    public void onParseHttpResponse(String result) {
        super.onParseHttpResponse(result);
        if (requestSucceeded && responseData != null) {
            ToastUtil.showToast("提交成功", 1);
            finish();
        }
    }

    /**
     * 检测血糖信息完整性
     */
    private Boolean validateInputs() {
        // An empty list passes as valid. Otherwise the first four positions are read as breakfast,
        // lunch, dinner and bedtime, whatever their time values.
        if (null != glucoseList && glucoseList.size() > 0) {
            WriteBloodGlucose breakfast = glucoseList.get(0);
            WriteBloodGlucose lunch = glucoseList.get(1);
            WriteBloodGlucose dinner = glucoseList.get(2);
            WriteBloodGlucose sleep = glucoseList.get(3);

            // 早餐前后血糖必须都填写
            if ((TextUtils.isEmpty(breakfast.getAfterDinnerBG()) || TextUtils
                    .isEmpty(breakfast.getBeforeDinnerBG()))
                    && (!TextUtils.isEmpty(breakfast.getAfterDinnerBG()) || !TextUtils
                            .isEmpty(breakfast.getBeforeDinnerBG()))) {
                // Exactly one of the two breakfast values is filled. For example, before "6.1" and
                // after "" makes both sides of the && true.
                return false;
            } else if (!TextUtils.isEmpty(breakfast.getAfterDinnerBG())
                    && !TextUtils.isEmpty(breakfast.getBeforeDinnerBG())) {
            } else {
                // This is reached only when both breakfast values are empty, so breakfast can
                // never be left out while the other periods can.
                return false;
            }

            // 其余时段前后血糖要么都填写，要么都不填
            if ((TextUtils.isEmpty(lunch.getAfterDinnerBG()) || TextUtils
                    .isEmpty(lunch.getBeforeDinnerBG()))
                    && (!TextUtils.isEmpty(lunch.getAfterDinnerBG()) || !TextUtils
                            .isEmpty(lunch.getBeforeDinnerBG()))) {
                // The same exactly-one-filled test is applied to lunch. Both filled or both empty
                // passes; for example, "" and "" makes the first clause true but the second false.
                return false;
            }
            if ((TextUtils.isEmpty(dinner.getAfterDinnerBG()) || TextUtils
                    .isEmpty(dinner.getBeforeDinnerBG()))
                    && (!TextUtils.isEmpty(dinner.getAfterDinnerBG()) || !TextUtils
                            .isEmpty(dinner.getBeforeDinnerBG()))) {
                return false;
            }
            if ((TextUtils.isEmpty(sleep.getAfterDinnerBG()) || TextUtils
                    .isEmpty(sleep.getBeforeDinnerBG()))
                    && (!TextUtils.isEmpty(sleep.getAfterDinnerBG()) || !TextUtils
                            .isEmpty(sleep.getBeforeDinnerBG()))) {
                return false;
            }

        }
        // Reaching this point means breakfast has both values and every other period has both or
        // neither.
        return true;
    }

}

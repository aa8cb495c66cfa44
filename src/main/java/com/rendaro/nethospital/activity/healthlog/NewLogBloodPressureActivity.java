/*
 * Android screen that loads one day's blood-pressure records for a patient into a ListView and
 * posts them back on save. initData reads patientName, patientId and date from the intent, creates
 * pressureList and hands that same list to PressureRecordAdapter, then requests the day's records.
 * The reply replaces the list contents and notifies the adapter. Saving checks the first record,
 * rejects future dates, and sends the whole list as JSON with health-parameter code "1", returning
 * RESULT_OK on success.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.PressureRecordAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteBloodPressure;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建血压页面
 */
    @Deprecated
public class NewLogBloodPressureActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 血压和时间记录条目列表
     */
    private ListView recordList;
    /**
     * 保存按钮
     */
    private TextView saveText;

    /**
     * 血压适配器
     */
    private PressureRecordAdapter adapter;
    /**
     * 血压数据列表
     */
    private List<WriteBloodPressure> pressureList;

    /**
     * The day from the intent extra "date". It is formatted for the load request and converted to
     * milliseconds for the save.
     */
    private String date;
    /**
     * 病人姓名
     */
    private String patientName;
    /**
     * 病人id
     */
    private String patientId;
    /**
     * 待校验的血压记录
     */
    private WriteBloodPressure currentRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_log_blood_pressure);
        initViews();
        initData();
    }

    /**
     * The list is created and given to the adapter before the load, so the callback can fill it in
     * place and refresh the rows.
     */
    private void initData() {
        patientName = getIntent().getStringExtra("patientName");
        patientId = getIntent().getStringExtra("patientId");
        date = getIntent().getStringExtra("date");
        initTitleBar();
        pressureList = new ArrayList<WriteBloodPressure>();
        adapter = new PressureRecordAdapter(this, pressureList);
        recordList.setAdapter(adapter);
        loadDayParams();
    }

    private void initTitleBar() {
        setBackButtonVisible(true);
        setTitleText("编辑血压");
        saveText = (TextView) findViewById(R.id.tv_title_bar_right);
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        saveText.setOnClickListener(this);

    }

    /**
     * Must run before initData, which sets the adapter on recordList.
     */
    @Override
    protected void initViews() {
        recordList = (ListView) findViewById(R.id.lv_log_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_bar_right:
            // When validation fails, validateInput has already shown its own toast, so nothing
            // more is done here.
            if (validateInput())
                submit();
            break;
        default:
            break;
        }
    }

    /**
     * 提交血压数据
     */
    private void submit() {
        // A date later than now stops the save with a toast, and no request is sent.
        long dateMs = DateUtil.toTimestamp(date);
        if (dateMs > System.currentTimeMillis()) {
            ToastUtil.showToast("请选择当前时间以前的时间");
            return;
        }
        // The list that the adapter displays is the one serialised, so whatever its records hold
        // when save is tapped is what gets sent.
        String bloodPressureJson = new Gson().toJson(pressureList);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("patientId", patientId);
        params.put("patientName", patientName);
        params.put("HealthParam", "1");
        params.put("date", dateMs + "");
        params.put("jsonStr", bloodPressureJson);

        sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", params, this);
    }

    @Override
    public void onParseHttpResponse(String result) {
        super.onParseHttpResponse(result);
        // The caller receives RESULT_OK only after a successful save; in every other case the
        // result stays as it was.
        if (requestSucceeded && responseData != null) {
            ToastUtil.showToast("提交成功", 1);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 校验血压数据
     */
    private boolean validateInput() {
        // Only the first record is checked: its diastolic, systolic and time values must all be
        // non-empty. An empty list, or gaps in later records, still pass.
        boolean canSubmit = true;
        if (pressureList != null && pressureList.size() > 0) {
            currentRecord = pressureList.get(0);
            if (TextUtils.isEmpty(currentRecord.getDiastolicBloodPressure())
                    || TextUtils.isEmpty(currentRecord
                            .getSystolicBloodPressure())
                    || TextUtils.isEmpty(currentRecord.getTime())) {
                canSubmit = false;
                ToastUtil.showToast("血压数据不完整", 0);
            }
        }
        return canSubmit;
    }

    /**
     * 加载并填充血压数据
     */
    private void loadDayParams() {

        String dateString = DateUtil.formatDate(date);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("patientId", patientId);
        params.put("date", dateString);
        params.put("HealthParam", "1");

        sendLegacyRequestWithLoading("/api/health_note/getDayParamList", params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String content) {
                HttpRequestResponse result = new Gson()
                        .fromJson(content,
                                new TypeToken<HttpRequestResponse>() {
                                }.getType());
                // A failed reply, or one with no data, leaves the list and the rows unchanged.
                if (result.result == true && result.data != null) {
                    JsonArray jsonArray = result.data.getAsJsonArray();
                    List<WriteBloodPressure> pressureListResult = new Gson()
                            .fromJson(jsonArray,
                                    new TypeToken<List<WriteBloodPressure>>() {
                                    }.getType());
                    pressureList.clear();
                    pressureList.addAll(pressureListResult);
                    // An empty day gets one blank record so the list shows a row to fill in.
                    if (pressureList.isEmpty()) {
                        WriteBloodPressure glucoseItem = new WriteBloodPressure();
                        glucoseItem.setDiastolicBloodPressure("");
                        glucoseItem.setSystolicBloodPressure("");
                        glucoseItem.setTime("");
                        pressureList.add(glucoseItem);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, false);
    }
}

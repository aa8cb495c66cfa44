/*
 * Shows one patient's heart-rate history as a line chart and a pull-to-refresh list, each loaded
 * by its own request. Patient id, name and date come from the launching Intent and are passed on
 * to NewLogHeartRateActivity when the title-bar icon is tapped. loadNoteList's reply goes to this
 * activity's onParseHttpResponse, which fills HeartRateAdapter2. loadHeartRateList handles its
 * reply in its own listener and feeds the chart. Both run from init, on each onResume and after a
 * clinic card is selected, and init relies on initViews having bound the views.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.HeartRateAdapter2;
import com.rendaro.nethospital.data.AverageLog;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HeartRate;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心率
 *
 */
@Deprecated
public class LogHeartRateActivity extends BaseActivity implements View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {

    /**
     * listView控件
     */
    private ListView listView;
    /**
     * The spinner on this list stops only when onParseHttpResponse calls onRefreshComplete.
     */
    private PullToRefreshListView refreshListView;
    /**
     * 数据对象
     */
    private HeartRateAdapter2 adapter;

    /**
     * 选择就诊卡帮助类
     */
    private ClinicCardPicker helper;

    /**
     * 患者名
     */
    private String patientName;
    /**
     * 患者id
     */
    private String patientId;

    /**
     * Written only in onClinicCardSelected; the name from the Intent is not shown here.
     */
    private Button patientNameButton;

    private ImageView rightIcon;

    /**
     * Intent date, only forwarded to the entry screen; neither request sends it.
     */
    private String date;

    private LineChartView chartView;

    private Boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, and init comes after it. init dereferences
        // rightIcon, which only initViews assigns.
        setContentView(R.layout.activity_heartrate);
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        helper = new ClinicCardPicker(this, false);
        setBackButtonVisible(true);
        setTitleText("心率");

        patientName = getIntent().getStringExtra("patientName");

        // A missing extra leaves the field null; a null patientId is put into the request maps as
        // is.
        patientId = getIntent().getStringExtra("patientId");

        date = getIntent().getStringExtra("date");

        rightIcon.setImageResource(R.drawable.ico_jiankangrizhibianji);

        // The note list reply arrives in this activity's onParseHttpResponse; the heart rate chart reply
        // goes to the separate callback in loadHeartRateList.
        loadNoteList();

        loadHeartRateList();
    }

    @Override
    protected void onResume() {
        // onResume follows onCreate, so on first display both requests are sent twice. After the
        // entry screen closes, both are reloaded.
        super.onResume();
        loadNoteList();
        loadHeartRateList();
    }

    @Override
    protected void initViews() {
        patientNameButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_title_bar_right);
        rightIcon.setOnClickListener(this);

        rightIcon.setVisibility(View.VISIBLE);

        chartView = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pull-down is enabled, so the empty onPullUpToRefresh is not called.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = true;
                // Pull-down reloads only the list, not the chart, and sends nothing while
                // patientId is null or empty.
                if (!TextUtils.isEmpty(patientId)) {
                    loadNoteList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView = refreshListView.getRefreshableView();

        registerForContextMenu(listView);

        adapter = new HeartRateAdapter2(MyApplication.getInstance());
        listView.setAdapter(adapter);
    }

    private void loadNoteList() {
        Map<String,Object> param = new HashMap<String,Object>();
        DateUtil.getCurrentDate();
        param.put("patientId", patientId);
        // Passing this routes the reply to onParseHttpResponse below rather than to a dedicated
        // listener.
        sendLegacyRequestWithLoadingDialog("/api/heartrate_note/getNoteListAll", param, this);

    }

    private void loadHeartRateList() {
        Map<String, Object> param = new HashMap<>();
        DateUtil.getCurrentDate();
        param.put("patientId", patientId);
        sendLegacyRequestWithLoading("/api/heartrate_note/getHRNoteList", param, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String responseString) {
                // The chart is updated only when the envelope reports success and carries data;
                // otherwise it keeps its earlier values.
                HttpRequestResponse response = new Gson().fromJson(responseString, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (response.result && response.data != null) {
                    // getAsJsonArray throws IllegalStateException if data is not a JSON array, so
                    // the endpoint must answer with a list.
                    JsonArray jsonArray = response.data.getAsJsonArray();
                    List<AverageLog.HeartRate> logs = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.HeartRate>>() {
                    }.getType());
                    chartView.setHeartRate(logs);
                }
            }
        }, false);
    }

    @Override
    public void onParseHttpResponse(String responseString) {
        super.onParseHttpResponse(responseString);
        // Placed before the success check so error replies also end the refresh animation; the
        // adapter then keeps its previous rows.
        refreshListView.onRefreshComplete();
        // requestSucceeded and responseData are read only after super.onParseHttpResponse has handled the
        // reply.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            // Gson builds one HeartRate per array element by matching field names.
            List<HeartRate> note = new Gson().fromJson(jsonArray, new TypeToken<List<HeartRate>>() {
            }.getType());

            adapter.setData(note);
        }
    }

    @Override
    public void onClick(View arg0) {
        Intent intent;
        // Only the title-bar edit icon is acted on; other ids fall to default.
        switch (arg0.getId()) {
            case R.id.iv_title_bar_right:
                // Hands the entry screen the current patient id, name and date, including any
                // clinic-card change made here.
                intent = new Intent(this, NewLogHeartRateActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("patientName", patientName);
                intent.putExtra("date", date);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClinicCardSelected(ClinicCard card) {
        // 将数据显示在页面上
        patientName = card.getName();
        // Replacing patientId before reloading makes both requests and later pull-downs target the
        // chosen patient.
        patientId = card.getId();
        patientNameButton.setText(patientName);
        loadNoteList();
        loadHeartRateList();
    }
}

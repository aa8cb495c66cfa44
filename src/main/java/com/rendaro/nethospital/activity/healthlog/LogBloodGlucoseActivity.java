/*
 * Shows one patient's blood-glucose history as a line chart and a pull-to-refresh list of entries,
 * each loaded by its own request. The patient id, name and date are read from the launching Intent
 * and passed on to NewLogBloodGlucoseActivity when the title-bar icon is tapped. loadNoteList
 * sends its reply to this activity's onParseHttpResponse, which fills BloodGlucoseAdapter, while
 * loadGlucoseList parses its reply straight into the chart. Both loads run from init, on every
 * onResume and after a clinic card is chosen. initViews must have bound the views before init
 * reads rightIcon.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.BloodGlucoseAdapter;
import com.rendaro.nethospital.data.AverageLog;
import com.rendaro.nethospital.data.BloodGlucose;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血糖
 *
 */
public class LogBloodGlucoseActivity extends BaseActivity implements View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {

    /**
     * listView控件
     */
    private ListView listView;
    /**
     * The pull-to-refresh wrapper; its spinner stops only when onParseHttpResponse calls
     * onRefreshComplete.
     */
    private PullToRefreshListView refreshListView;
    /**
     * 数据对象
     */
    private BloodGlucoseAdapter adapter;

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
     * Filled only by onClinicCardSelected; the name from the Intent is not written here.
     */
    private Button patientNameButton;

    private ImageView rightIcon;

    /**
     * Two legend labels for the chart, set in initViews to the before-meal and after-meal
     * captions.
     */
    private TextView contentText1;

    private TextView contentText2;

    /**
     * Taken from the Intent and only forwarded to the entry screen; no request here sends it.
     */
    private String date;

    private LineChartView chartView;

    private Boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView precedes super.onCreate and init follows it. init touches rightIcon,
        // which only initViews assigns, so the views have to be bound first.
        setContentView(R.layout.activity_bloodglucose);
        super.onCreate(savedInstanceState);
        init();

    }

    private void init() {
        helper = new ClinicCardPicker(this, false);
        setBackButtonVisible(true);
        setTitleText("血糖");

        // Absent extras leave these fields null; a null patientId goes into the request maps
        // unchanged.
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        date = getIntent().getStringExtra("date");

        rightIcon.setImageResource(R.drawable.ico_jiankangrizhibianji);

        // The note list reply arrives in this activity's onParseHttpResponse; the glucose chart reply goes
        // to the separate callback in loadGlucoseList.
        loadNoteList();

        loadGlucoseList();
    }

    @Override
    protected void onResume() {
        // Android runs onResume after onCreate, so on first display both requests go out twice,
        // once from init and once here. Returning from the entry screen reloads the list and the
        // chart.
        super.onResume();
        loadNoteList();
        loadGlucoseList();
    }

    private void loadNoteList() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("patientId", patientId);
        // With this as the listener the reply comes back to onParseHttpResponse below. The chart
        // request uses its own listener instead.
        sendLegacyRequestWithLoadingDialog("/api/bloodglucose_note/getNoteListAll", param, this);

    }

    private void loadGlucoseList() {
        Map<String, Object> param = new HashMap<>();
        param.put("patientId", patientId);
        sendLegacyRequestWithLoading("/api/bloodglucose_note/getBGNoteList", param, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String responseString) {
                // The envelope's result flag and data payload must both be set; otherwise the
                // chart is not updated.
                HttpRequestResponse response = new Gson().fromJson(responseString, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (response.result && response.data != null) {
                    // getAsJsonArray throws IllegalStateException if data is not a JSON array, so
                    // the endpoint must return a list.
                    JsonArray jsonArray = response.data.getAsJsonArray();
                    List<AverageLog.BloodGlucose> logs = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.BloodGlucose>>() {
                    }.getType());
                    chartView.setBloodGlucose(logs);
                }
            }
        }, false);
    }

    @Override
    protected void initViews() {
        patientNameButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_title_bar_right);
        rightIcon.setOnClickListener(this);

        rightIcon.setVisibility(View.VISIBLE);

        contentText1 = (TextView) findViewById(R.id.tv_content1);
        contentText2 = (TextView) findViewById(R.id.tv_content2);
        // The layout is shared with the other log screens by id, so the captions are set in code
        // rather than taken from the layout.
        contentText1.setText("餐前");
        contentText2.setText("餐后");

        chartView = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pull-down is enabled, so the empty onPullUpToRefresh below does not fire.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = true;
                // Pull-down refreshes only the list, not the chart, and does nothing when the
                // patient id is null or empty.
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

        adapter = new BloodGlucoseAdapter(MyApplication.getInstance());
        listView.setAdapter(adapter);
    }

    @Override
    public void onParseHttpResponse(String responseString) {
        super.onParseHttpResponse(responseString);
        // Called ahead of the success check, so an error reply still stops the spinner. The
        // adapter then keeps its previous rows.
        refreshListView.onRefreshComplete();
        // requestSucceeded and responseData are read only after super.onParseHttpResponse has handled the
        // reply.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            // Gson maps each array element onto a BloodGlucose by field name; a non-array data
            // value throws before setData is reached.
            List<BloodGlucose> note = new Gson().fromJson(jsonArray, new TypeToken<List<BloodGlucose>>() {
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
                // The entry screen receives the current patient id, name and date, so a
                // clinic-card change here carries over to it.
                intent = new Intent(this, NewLogBloodGlucoseActivity.class);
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
        // Setting patientId first means both reloads below, and later pull-downs, ask for the
        // newly chosen patient.
        patientId = card.getId();
        patientNameButton.setText(patientName);
        loadNoteList();
        loadGlucoseList();
    }
}

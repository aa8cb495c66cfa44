/*
 * Loads a patient's heart-rate entries for one day from the health-note service into a list
 * adapter, lets the user edit them, and posts the list back when the title-bar save is tapped.
 * onCreate binds the list view. initData then reads patient name, id and date from the launching
 * intent, sets up the title bar, and gives one shared list to the adapter before starting the
 * load. Saving validates the first entry, refuses a future date, serializes the whole list to JSON
 * and sends it. The save reply comes to this activity's onParseHttpResponse, while the load reply
 * goes to an anonymous listener.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.HeartRateAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteHeartRate;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弃用
 * 写日记新界面_心率
 *
 */
@Deprecated
public class NewLogHeartRateActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv;

	private TextView tvTitleSave;

	private String patientName;
	private String patientId;


	/**
	 * The adapter holds this same list, so the load clears and refills it in place and then
	 * notifies the adapter, instead of assigning a new list.
	 */
	private List<WriteHeartRate> heartRates;

	private WriteHeartRate heartRate;
	private HeartRateAdapter heartRateAdapter;

	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_log_heart_rate);
		// initViews must run first because initData sets the adapter on the list view that
		// initViews looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		lv = (ListView) findViewById(R.id.lv_log_list);

	}

	private void initData() {
		patientName=getIntent().getStringExtra("patientName");
		patientId=getIntent().getStringExtra("patientId");
		date=getIntent().getStringExtra("date");

		initTitleBar();
		heartRates = new ArrayList<WriteHeartRate>();
		
		heartRateAdapter = new HeartRateAdapter(this,heartRates);
		lv.setAdapter(heartRateAdapter);
		
		loadHeartRates();
	}
	
	

	private void loadHeartRates() {
		String dateStr=DateUtil.formatDate(date);
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("patientId", patientId);
		params.put("date",dateStr);
		// saveLog sends the same HealthParam value, so load and save refer to the same kind of
		// record.
		params.put("HealthParam", "5");
		
		sendLegacyRequestWithLoading("/api/health_note/getDayParamList", params, new HttpParseListener(){
			@Override
			public void onParseHttpResponse(String json) {
				HttpRequestResponse obj = new Gson().fromJson(json,
						new TypeToken<HttpRequestResponse>() {
                        }.getType());
                // A failed reply, or one without data, leaves both the list and the adapter
                // untouched.
                if (obj.result && obj.data!=null) {
                	JsonArray jsonData=obj.data.getAsJsonArray();
                	List<WriteHeartRate> rates=new Gson().fromJson(jsonData,new TypeToken<List<WriteHeartRate>>(){}.getType());
                	heartRates.clear();
                	heartRates.addAll(rates);
                	// A day with no entries gets one blank entry so the list shows a row to fill
                	// in. validateInput then blocks saving until both its heart rate and its time
                	// are non-empty.
                	if(heartRates.isEmpty()){
                		WriteHeartRate rate=new WriteHeartRate();
                		rate.setHeartRate("");
                		rate.setTime("");
                		heartRates.add(rate);
                	}
                	heartRateAdapter.notifyDataSetChanged();
                }
			}

		}, false);
	}

	private void initTitleBar() {
		setBackButtonVisible(true);
		setTitleText("编辑心率");
		tvTitleSave = (TextView) findViewById(R.id.tv_title_bar_right);
		tvTitleSave.setVisibility(View.VISIBLE);
		tvTitleSave.setText("保存");
		tvTitleSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_right:
			if (validateInput()) {
				saveLog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 保存日志
	 */
	private void saveLog() {
		LogController.logWarning("date---------" + date);
		
		// The intent date becomes epoch milliseconds. If it is later than now, for example
		// tomorrow's date, a toast is shown and nothing is sent.
		long writTime = DateUtil.toTimestamp(date);
		if (writTime > System.currentTimeMillis()) {
			ToastUtil.showToast("请选择当前时间以前的时间");
			return;
		}

		String jsonStr = new Gson().toJson(heartRates);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("patientId", patientId);
		params.put("patientName", patientName);
		params.put("HealthParam", "5");

		// The load sends the formatted date string, but the save sends the millisecond timestamp
		// as decimal text.
		params.put("date", writTime+"");
	
		params.put("jsonStr", jsonStr);

		sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", params, this);

	}

	@Override
	public void onParseHttpResponse(String json) {
		super.onParseHttpResponse(json);
		if (requestSucceeded && responseData != null) {
			ToastUtil.showToast("提交成功", 1);
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 检查用户输入的数据是否完整
	 * 
	 * @return 完整则返回true, 不完整则弹出土司提示用户并返回false.
	 */
	private Boolean validateInput() {

		// Only the first entry is checked, and a null or empty list passes.
		if (heartRates != null && heartRates.size() > 0) {
			heartRate=heartRates.get(0);
			if (TextUtils.isEmpty(heartRate.getHeartRate())
					|| TextUtils.isEmpty(heartRate.getTime())) {
				ToastUtil.showToast("心率数据不完整", Toast.LENGTH_SHORT);
				return false;
			} 
		} 
		return true;
	}

}

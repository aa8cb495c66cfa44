/*
 * Lets the user edit body temperature readings for one patient on one date and save them. On start
 * it loads that day's readings into a list shared with the adapter, adding one blank row when
 * there are none. The save button checks the first row, rejects a date later than now and posts
 * the whole list as JSON. A successful save reply returns RESULT_OK and closes the screen.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.BodyTemperatureAdapter;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.WriteBodyTemperature;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class NewLogAnimalHeatActivity extends BaseActivity implements View.OnClickListener {

	private Button rightButton;
	private ListView listView;

	private WriteBodyTemperature temperature;

	private BodyTemperatureAdapter adapter;
	private String patientId;
	private String date;
	
	private String patientName;
	private List<WriteBodyTemperature> temperatures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the layout is set after super.onCreate, and initViews is called directly so that
		// listView exists before initData gives it the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_log_animal_heat);
		
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.lv_log_list);
	}
	
	private void initData() {
		patientName = getIntent().getStringExtra("patientName");
		patientId = getIntent().getStringExtra("patientId");
		date = getIntent().getStringExtra("date");
		
		initTitleBar();
		
		// The adapter receives this list object, and loadTemperatures later refills the same
		// object rather than replacing it.
		temperatures = new ArrayList<WriteBodyTemperature>();
		adapter = new BodyTemperatureAdapter(this, temperatures);
		listView.setAdapter(adapter);
		
		loadTemperatures();
	}
	
	@SuppressWarnings("unchecked")
	private void loadTemperatures(){
		
		// The date extra is reformatted for this query, while saving sends it as a millisecond
		// timestamp. HealthParam "3" is sent in both, so load and save address the same kind of
		// record.
		String dateString = DateUtil.formatDate(date);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("patientId", patientId);
		param.put("date", dateString);
		param.put("HealthParam", "3");
		sendLegacyRequestWithLoading("/api/health_note/getDayParamList", param, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String data) {
				HttpRequestResponse responseBodyTemperature = new Gson().fromJson( data, new TypeToken<HttpRequestResponse>(){}.getType());
				if (responseBodyTemperature.result&&responseBodyTemperature.data!=null){
					JsonArray array = responseBodyTemperature.data.getAsJsonArray();
					List<WriteBodyTemperature> weights = new Gson().fromJson(array, new TypeToken<List<WriteBodyTemperature>>(){}.getType());
					// clear and addAll keep the list object the adapter holds. On a failed reply
					// nothing changes, so the list stays empty and no blank row is added.
					temperatures.clear();
					temperatures.addAll(weights);
					// keep one empty row so there is something to edit
					if (temperatures.isEmpty()){
						WriteBodyTemperature temperature = new WriteBodyTemperature();
						temperature.setBodyTemperature("");
						temperature.setTime("");
						temperatures.add(temperature);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}, false);
	}

	private void initTitleBar(){
		setBackButtonVisible(true);
		setTitleText("编辑体温");
		rightButton = (Button) findViewById(R.id.btn_title_bar_right);
		rightButton.setOnClickListener(this);
		rightButton.setText("保存");
		rightButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_bar_right: 
			if (checkInput()) {
				saveTemperatures();
			}
			break;
		}
	}

	private void saveTemperatures() {
		LogController.logMessage("date---------" + date);
		long millis = DateUtil.toTimestamp(date);
		// Example: a date whose timestamp is one hour ahead of the device clock gives millis
		// greater than currentTimeMillis, so the toast shows and nothing is sent.
		if (millis>System.currentTimeMillis()) {
			ToastUtil.showToast("请选择当前时间以前的时间");
			return;
		}
		// Every row in the list is serialized, not just the first one that checkInput looked at.
		String jsonString = new Gson().toJson(temperatures);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("patientId", patientId);
		args.put("patientName", patientName);
		args.put("HealthParam", "3");
		args.put("date", millis+"");
		args.put("jsonStr", jsonString);
		sendLegacyRequestWithLoadingDialog("/api/health_note/addHealthNote", args, this);
	}
	
	/**
	 * Only the save request uses this activity as listener, so this handles the save reply. On
	 * failure the screen stays open and the entered rows are kept.
	 */
	public void onParseHttpResponse(String data) {
		super.onParseHttpResponse(data);
		if (requestSucceeded && responseData != null) {
			ToastUtil.showToast("提交成功",1);
			setResult(RESULT_OK);
			finish();
			
		}
		
	}
	
	
	/**
	 * Only the first row's temperature is checked. TextUtils.isEmpty treats null and empty text
	 * alike, so the blank row added on load fails here. A null or empty list skips the check and
	 * returns true, and the checked row is also stored in the temperature field.
	 */
	private Boolean checkInput(){
		Boolean flag=true;
		if (temperatures!=null&&temperatures.size()>0){
			temperature=temperatures.get(0);
			if (!TextUtils.isEmpty(temperature.getBodyTemperature())) {
			}else {
				flag=false;
				ToastUtil.showToast("体温数据不完整",0);
			}
		}
		return flag;
	}
	
}

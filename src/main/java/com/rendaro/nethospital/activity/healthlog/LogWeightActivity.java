/*
 * Shows a patient's body weight records as a pull-to-refresh list plus a line chart, and opens
 * NewLogWeightActivity from the title-bar image to add entries. The note list request uses this
 * activity as listener, so its reply fills the adapter through onParseHttpResponse. The chart
 * request has its own inline listener that hands the parsed points to chartView.setWeight. Both
 * requests run from initData, on every onResume and after a clinic card is picked. Each request
 * sends the patientId field as it stands at that moment.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.content.Intent;
import android.os.Bundle;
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
import com.rendaro.nethospital.adapter.WeightLogAdapter;
import com.rendaro.nethospital.data.AverageLog;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.Weight;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.helper.ClinicCardPicker;
import com.rendaro.nethospital.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogWeightActivity extends BaseActivity implements View.OnClickListener, ClinicCardPicker.ClinicCardSelectListener {

	private Button rightButton;
	private TextView titleView;
	private ImageView rightImage;

	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private WeightLogAdapter adapter;

	private LineChartView chartView;

	private Boolean refreshing = false;

	private String patientName;
	private String patientId;
	private String date;
	
	private ClinicCardPicker helper;

	/**
	 * Finds and wires views only. initData later sets rightImage's icon and relies on the adapter
	 * created here, so this has to run before initData.
	 */
	@Override
	protected void initViews() {
		rightButton = (Button) findViewById(R.id.btn_title_bar_right);
		rightImage = (ImageView) findViewById(R.id.iv_title_bar_right);
		rightImage.setOnClickListener(this);
		rightImage.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.tv_content1);
		titleView.setText("体重");

		chartView = (LineChartView) findViewById(R.id.linechatview_heartrate);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A pull from the top reloads the note list alone. The chart is not refreshed by a pull,
		// and pull-up is empty since the mode only allows pulling from the start.
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				loadNoteList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		listView = pullToRefreshList.getRefreshableView();
		registerForContextMenu(listView);

		// Built on the application context with no rows; rows arrive later through
		// onParseHttpResponse.
		adapter = new WeightLogAdapter(MyApplication.getInstance());
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate, and initData comes after it, because
		// initData touches views looked up in initViews.
		setContentView(R.layout.activity_heartrate);
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		helper = new ClinicCardPicker(this, false);
		
		setBackButtonVisible(true);
		setTitleText("体重");

		// A missing extra leaves patientId null, and it is sent that way in both requests.
		patientId = getIntent().getStringExtra("patientId");
		
		rightImage.setImageResource(R.drawable.ico_jiankangrizhibianji);
		
		patientName = getIntent().getStringExtra("patientName");
		date = getIntent().getStringExtra("date");
		
		loadNoteList();
		loadWeightList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate directly, so both lists are fetched twice on first open.
		// Returning from the editor fetches them again and shows what was just added.
		loadNoteList();
		loadWeightList();
	}

	private void loadNoteList() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("patientId", patientId);
		// This activity is the listener here, so the reply arrives in onParseHttpResponse, which
		// also closes the pull spinner.
		sendLegacyRequestWithLoadingDialog("/api/bodyweight_note/getNoteListAll", param, this);
	}
	
	private void loadWeightList(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("patientId", patientId);
		// The chart reply goes to this callback, not to this activity's onParseHttpResponse, so it does not
		// stop the pull spinner.
		sendLegacyRequestWithLoading("/api/bodyweight_note/getBWNoteList", param, new HttpParseListener(){
			@Override
			public void onParseHttpResponse(String data) {
				HttpRequestResponse responseBodyTemperature = new Gson().fromJson( data, new TypeToken<HttpRequestResponse>(){}.getType());
				// If result is false or data is null, the chart keeps its previous points.
				if (responseBodyTemperature.result&&responseBodyTemperature.data!=null){
					JsonArray array = responseBodyTemperature.data.getAsJsonArray();
					List<AverageLog.BodyWeight> weights = new Gson().fromJson(array, new TypeToken<List<AverageLog.BodyWeight>>(){}.getType());
					chartView.setWeight(weights);
				}
			}
		}, false);
	}

	@Override
	public void onParseHttpResponse(String data) {
		// The base class processes the reply first. The inherited requestSucceeded and
		// responseData then decide whether new rows are shown.
		super.onParseHttpResponse(data);
		// Runs for every note list reply, failed or not, so a pull never stays open; a failed
		// reply keeps the old rows.
		pullToRefreshList.onRefreshComplete();
		if (requestSucceeded && responseData != null) {
			// getAsJsonArray throws when responseData holds something other than a JSON array.
			JsonArray array = responseData.getAsJsonArray();
			List<Weight> weights = new Gson().fromJson(array,
					new TypeToken<List<Weight>>() {
					}.getType());
			adapter.setData(weights);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// The title-bar image is the only view wired to this listener. The current patient and the
		// original date go to the editor as extras.
		case R.id.iv_title_bar_right:
			
			Intent intent=new Intent(this,NewLogWeightActivity.class);
			
			intent.putExtra("patientId", patientId);
			intent.putExtra("patientName", patientName);
			intent.putExtra("date", date);

			startActivity(intent);
			break;
		}
		
	}

	
	
	@Override
	public void onClinicCardSelected(ClinicCard clinicCard) {
		// The name and id are updated before the reloads, so both requests already use the new
		// patient.
		patientName=clinicCard.getName();
		patientId=clinicCard.getId();
		rightButton.setText(patientName);
		loadNoteList();				
		loadWeightList();
	}
	
}

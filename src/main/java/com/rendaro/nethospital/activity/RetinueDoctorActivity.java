/*
 * Shows a paged list of follow-up doctors that can be pulled from both ends. A pull-down restarts
 * from page 1 with a cleared list, and other loads fetch the next page and append the reply to the
 * shared doctors list. The page counter is advanced before each request and rolled back when the
 * reply fails. The count label and the empty view are refreshed from the accumulated list.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.adapter.DoctorListAdapter;
import com.rendaro.nethospital.data.RetinueDoctorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 随诊医生。
 */
public class RetinueDoctorActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView listView;
	List<RetinueDoctorInfo> doctors;

	private DoctorListAdapter adapter;

	/**
	 * 当前已加载的页码
	 */
	private int page;
	/**
	 * Shows how many doctors have been loaded so far, e.g. "(12)".
	 */
	private TextView countText;
	private TextView emptyView;

	// 供列表的刷新监听器调用
	static void loadDoctorsFor(RetinueDoctorActivity activity, boolean isPullDown) {
		activity.loadDoctors(isPullDown);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_retinue_doctor);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitleText("随诊医生");
		setBackButtonVisible(true);

		findViewById(R.id.retinue_btn_scan).setOnClickListener(this);
		findViewById(R.id.retinue_btn_add).setOnClickListener(this);
		countText = (TextView) findViewById(R.id.retinue_count);
		emptyView = (TextView) findViewById(R.id.emptyListText);
		doctors = new ArrayList<>();
		listView = (PullToRefreshListView) findViewById(R.id.retinue_listview);
		// BOTH lets the list be pulled from the top and from the bottom.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new DoctorRefreshListener(this));
		listView.setOnItemClickListener(new DoctorItemClickListener(this));
		adapter = new DoctorListAdapter(this, doctors);
		ListView refreshableView = listView.getRefreshableView();
		registerForContextMenu(refreshableView);
		refreshableView.setAdapter(adapter);
		loadDoctors(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载随诊医生列表
	 */
	private void loadDoctors(boolean isPullDown) {
		// Clears the list in place; the adapter holds this same list object, so stale rows
		// disappear before the reply arrives.
		if (isPullDown) {
			page = 0;
			doctors.clear();
			adapter.setData(doctors);
			adapter.notifyDataSetChanged();
		}

		Map<String, Object> params = new HashMap<>();
		// The page is pre-incremented, so a reset sends page 1, and after page 2 the next load
		// sends 3; each page asks for 10 rows.
		params.put("page", Integer.toString(++page));
		params.put("pageSize", String.valueOf(10));
		params.put("patientId", "");
		sendLegacyRequestWithLoadingDialog("/api/retinue_doctor/getRetinueDocList", params,
				this);

	}

	@Override
	public void onParseHttpResponse(String response) {
		// Runs first because requestSucceeded and responseData, read below, are not set in this
		// class.
		super.onParseHttpResponse(response);
		// Called on every reply so the pull indicator stops even when the request failed.
		listView.onRefreshComplete();
		if (!requestSucceeded || responseData == null) {
			// Undoes the pre-increment, e.g. a failed page 3 leaves page at 2 so the next load
			// asks for 3 again.
			page--;
		}
		if (requestSucceeded && responseData != null) {
			JsonArray array = responseData.getAsJsonObject()
					.get("list").getAsJsonArray();
			List<RetinueDoctorInfo> list = new Gson().fromJson(array,
					new DoctorListTypeToken(this).getType());
			// An empty page changes neither the list nor the count label, but the empty-view check
			// below still runs.
			if (list != null && !list.isEmpty()) {
				doctors.addAll(list);
				countText.setText("(" + doctors.size() + ")");
				adapter.setData(doctors);
				adapter.notifyDataSetChanged();
			}

			// 如果列表为空，显示空页面
			if (doctors.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.retinue_btn_scan:
			intent = new Intent(this, ScanQRcodeActivity.class);
			startActivity(intent);
			break;
		case R.id.retinue_btn_add:
			intent = new Intent(this, FindDoctorActivity.class);
			startActivity(intent);
			break;
		}
	}

}

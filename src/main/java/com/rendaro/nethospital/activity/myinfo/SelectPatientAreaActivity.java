/*
 * Lets the patient pick a living area and returns it as an Area with an isAuto flag. The area is
 * either the auto-located one or a province and city chosen from two linked lists. onCreate shows
 * a passed-in area or starts locating, then requests the province tree; the reply fills the
 * province list and selects the first province. Choosing a province refills the shared city list
 * and posts a Handler message that refreshes both adapters. Location results from LocationHelper
 * switch between the locating, success and failed panels.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.LeftListAdapter;
import com.rendaro.nethospital.adapter.RightListAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.helper.LocationHelper;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPatientAreaActivity extends BaseActivity implements View.OnClickListener, LocationHelper.LocationCallback {

	private static final String TAG = SelectPatientAreaActivity.class.getName();

	private LocationHelper locationHelper;

	/**
	 * provinces is replaced by each server reply; cities is the very list handed to cityAdapter,
	 * and it is cleared and refilled in place.
	 */
	private List<Area> provinces = new ArrayList<Area>();
	private List<Area> cities = new ArrayList<Area>();

	// 省级列表
	private ListView leftList = null;
	// 市级列表
	private ListView rightList = null;

	private LeftListAdapter provinceAdapter = null;

	private RightListAdapter cityAdapter = null;

	private LinearLayout locatingLayout;

	private LinearLayout successLayout;

	private Button successAreaButton;

	private LinearLayout failedLayout;

	private Button retryButton;

	private Button overseaButton;

	/**
	 * Set from a passed-in area or a successful location, and returned when the success button is
	 * tapped.
	 */
	private Area autoArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_arealist);

		super.onCreate(savedInstanceState);

		// 初始化定位
		locationHelper = new LocationHelper(this, this);

		setTitleText("生活地区");

		// locatingLayout and successAreaButton are assigned in initViews, which must have run by
		// this point. A passed-in area is shown directly without locating.
		Area area = (Area) getIntent().getSerializableExtra("autoArea");
		if (area == null) {
			locatingLayout.setVisibility(View.VISIBLE);
			locationHelper.locate(true);
		} else {
			autoArea = area;
			successAreaButton.setText(area.getName());
			successLayout.setVisibility(View.VISIBLE);
		}

		// Areas are requested on both paths above.
		loadAreas();
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		findViewById(R.id.layout_arealist_auto).setVisibility(View.VISIBLE);
		locatingLayout = (LinearLayout) findViewById(R.id.layout_arealist_auto_locating);
		successLayout = (LinearLayout) findViewById(R.id.layout_arealist_auto_success);
		successAreaButton = (Button) findViewById(R.id.btn_arealist_auto_success_area);
		failedLayout = (LinearLayout) findViewById(R.id.layout_arealist_auto_failed);
		retryButton = (Button) findViewById(R.id.btn_arealist_auto_failed_retry);
		overseaButton = (Button) findViewById(R.id.btn_arealist_auto_failed_oversea);

		successAreaButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		overseaButton.setOnClickListener(this);

		leftList = (ListView) findViewById(R.id.lv_hdl_left);
		rightList = (ListView) findViewById(R.id.lv_hdl_right);

		provinceAdapter = new LeftListAdapter<Area>(this, provinces);
		leftList.setAdapter(provinceAdapter);

		cityAdapter = new RightListAdapter<Area>(this, cities);
		rightList.setAdapter(cityAdapter);

		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceAdapter.setSelectedPosition(position);
				onProvinceSelected(position);
			}
		});

		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Area area = cities.get(position);
				// Prefixes the selected province's name, so province "A" and city "B" give "A B";
				// this changes the Area object held in cities.
				area.setName(((Area) provinceAdapter.getSelectedItem()).getName() + " " + area.getName());
				// Manual choices always return isAuto false.
				finishWithArea(false, area);
			}
		});
	}

	private void loadAreas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "1");
		sendLegacyRequestWithLoadingDialog("/api/index_app/getArea", params, this);
	}

	@Override
	public void onParseHttpResponse(String result) {
		super.onParseHttpResponse(result);

		dismissLoading();

		if (requestSucceeded) {
			if (responseData != null) {
				// With no data field the previous list stays; a null parse result becomes an empty
				// list below.
				provinces = (List<Area>) new BaseRequest().parseElement(responseData, new TypeToken<List<Area>>() {
				}.getType());
			}
			if (provinces == null) {
				provinces = new ArrayList<Area>();
			}

			provinceAdapter.setData(provinces);
			// The first province is selected so cities appear at once; an empty reply leaves both
			// lists blank.
			if (!provinces.isEmpty()) {
				provinceAdapter.setSelectedPosition(0);
				onProvinceSelected(0);
			}

			provinceAdapter.notifyDataSetChanged();
		}
	}

	private void onProvinceSelected(int index) {
		cities.clear();
		Area area = provinces.get(index);
		// addAll needs getList to return a non-null list; the province's cities replace the old
		// ones in the list cityAdapter holds.
		cities.addAll(area.getList());

		// The adapter refresh is posted rather than done here, so it runs on a later pass of the
		// message loop.
		Message msg = handler.obtainMessage();
		handler.sendMessage(msg);

		dismissLoading();
	}

	private void finishWithArea(boolean isAuto, Area area) {
		Intent intent = new Intent();
		intent.putExtra("isAuto", isAuto);
		intent.putExtra("data", area);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Created on the activity's thread, so handleMessage runs there; it ignores the message
	 * contents and refreshes both adapters so the province highlight and the city rows redraw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 更新市级列表
			cityAdapter.setData(cities);

			provinceAdapter.notifyDataSetChanged();
			cityAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops locating so that no onAreaResult arrives after the activity is gone.
		locationHelper.stopLocation();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_arealist_auto_failed_retry: // 重试
			// Resets the panels to the locating state; the new outcome comes back through
			// onAreaResult.
			locatingLayout.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			locationHelper.start();

			break;

		case R.id.btn_arealist_auto_failed_oversea: // 海外
			Area area = new Area();
			area.setId("0");
			// Uses id "0" and a name in the same "province city" form as manual picks.
			area.setName("海外 海外");

			finishWithArea(false, area);
			break;

		case R.id.btn_arealist_auto_success_area: // 使用此位置
			// autoArea is set only by a passed-in area or a successful location.
			finishWithArea(true, autoArea);
			break;

		default:
			break;
		}
	}

	@Override
	public void onAreaResult(boolean isSuccess, Area area) {
		// Each branch leaves exactly one of the three panels visible.
		if (isSuccess) {
			autoArea = area;
			locatingLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			successAreaButton.setText(autoArea.getName());
		} else {
			locatingLayout.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
		}
	}

}

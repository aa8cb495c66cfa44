/*
 * Shows a paged, pull-to-refresh list of electronic medical records for one clinic card, fetched
 * from /api/electronic_medical/getDocEMRList ten rows at a time. Loading starts lazily: onResume,
 * setUserVisibleHint and setClinicCardId all call requestEmrList(true), and the loaded flag
 * records that a first request went out so onResume does not repeat it. Because the fragment
 * passes itself as the listener, replies arrive in onParseHttpResponse, which reads the inherited
 * responseResult and responseData and appends each page to emrList, the list the adapter displays.
 * Tapping a row opens that record's detail URL in CommonWebviewActivity.
 */
package com.rendaro.nethospital.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.DoctorEmrAdapter;
import com.rendaro.nethospital.data.DoctorEMR;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子病历列表fragment
 */

public class DoctorEMRListFragment extends BaseFragment {

	private PullToRefreshListView pullListView;
	private List<DoctorEMR> emrList = new ArrayList<DoctorEMR>();
	private DoctorEmrAdapter emrAdapter;
	private Dialog loadingDialog;
	/** 分页 */
	private int page = 0;
	/**
	 * Set once a first request has been sent; onResume loads only while this is still false.
	 */
	private boolean loaded = false;
	/**
	 * Last value passed to setUserVisibleHint; loads are started only while this is true.
	 */
	private boolean userVisible;
	/**
	 * Sent as the "id" parameter. The first load replaces it with the stored
	 * "default_clinicCard_id" preference.
	 */
	private String clinicCardId;

	/**
	 * When the fragment is visible, the new card reloads from the first page at once. Otherwise
	 * the value is only stored, and if nothing has loaded yet, the next first load overwrites it
	 * with the stored default card.
	 */
	public void setClinicCardId(String clinicCardId) {
		this.clinicCardId = clinicCardId;
		if (userVisible) {
			requestEmrList(true);
			loaded = true;
		}
	}

	private ImageView noDataImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_docemr_list, container, false);

		// 初始化data
		noDataImage = (ImageView) root.findViewById(R.id.iv_listview_no_data);
		emrAdapter = new DoctorEmrAdapter(MyApplication.getAppContext(), emrList);
		pullListView = (PullToRefreshListView) root.findViewById(R.id.lv_fragment_my_bespeak_list);
		// BOTH enables pulling at both ends: a reloads from the first page, and b appends the next
		// page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				requestEmrList(true);
			}

			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {
				requestEmrList(false);
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉头部，位置需减一
				DoctorEMR emr = emrList.get(position - 1);
				if (emr != null) {
					CommonWebviewActivity.start(getActivity(), emr.getDetailUrl(), true);
				}
			}
		});
		ListView listView = pullListView.getRefreshableView();
		registerForContextMenu(listView);
		listView.setAdapter(emrAdapter);
		return root;
	}

	/**
	 * 请求电子病历列表
	 * 
	 * @param isRefresh
	 */
	private void requestEmrList(boolean isRefresh) {
		if (isRefresh) {
			// Page is reset to 0 and the request asks for the one after it, so a refresh always
			// sends page=1. Page advances when a successful response arrives.
			page = 0;
			// Clearing before the request removes the old rows at once. The adapter null check
			// covers setUserVisibleHint, which can run before onCreateView has built the adapter.
			emrList.clear();
			if (emrAdapter != null) {
				emrAdapter.setEmrs(emrList);
				emrAdapter.notifyDataSetChanged();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// page counts the pages already received, so after two successful loads page is 2 and a
		// load-more sends page=3.
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(10));
		params.put("id", clinicCardId);
		sendRequest("/api/electronic_medical/getDocEMRList", params, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (userVisible && !loaded) {
			clinicCardId = PreferenceHelper.getPreferences().getString("default_clinicCard_id", "");
			requestEmrList(true);
			loaded = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Every switch to visible triggers a full refresh, even if data was already loaded. The
		// first one falls back to the stored default card, as onResume does.
		if (userVisible) {
			if (!loaded) {
				clinicCardId = PreferenceHelper.getPreferences().getString("default_clinicCard_id", "");
			}
			requestEmrList(true);
			loaded = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onParseHttpResponse(String responseString) {
		super.onParseHttpResponse(responseString);
		// j() is called before the result check, so it also runs when a response fails.
		pullListView.j();
		if (responseResult && responseData != null) {
			// page advances on every successful response, even when "list" is missing or empty. A
			// refresh that returns no rows still sets page to 1, so the next load-more asks for
			// page 2.
			page++;
			JsonObject jo = responseData.getAsJsonObject();
			if (jo == null || !jo.has("list")) {
				return;
			}
			BaseRequest br = new BaseRequest();
			Type type = new TypeToken<List<DoctorEMR>>() {
			}.getType();
			List<DoctorEMR> list = (List<DoctorEMR>) br.parseElement(jo.get("list"), type);
			if (list != null && !list.isEmpty()) {
				emrList.addAll(list);
				emrAdapter.setEmrs(emrList);
				emrAdapter.notifyDataSetChanged();
			}
			// The empty-state swap is evaluated only after a successful response. With no rows,
			// the list is hidden and noDataImage is shown.
			if (emrList.isEmpty()) {
				pullListView.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
			} else {
				pullListView.setVisibility(View.VISIBLE);
				noDataImage.setVisibility(View.GONE);
			}
		}

	}

}

/*
 * Shows the doctor list for the "白求恩名医在线" page. It is fetched ten doctors at a time from
 * /api/doctor/getDoctorList with bqnDocStaus=1, and the list sits inside a ScrollView. Because the
 * list is nested in a scroll view, adjustListHeight stretches it to fit all rows after each page.
 * The next page is requested either when a drag ends at the bottom of the scroll view or when the
 * footer row is tapped. Replies arrive in onParseHttpResponse, which appends to doctorList and
 * advances page, the 1-based number of the next page to fetch. Tapping a doctor row opens
 * DoctorDetailActivity with that doctor's doctorId.
 */
package com.rendaro.nethospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.DoctorDetailActivity;
import com.rendaro.nethospital.activity.finddoctor.SearchDoctorActivity;
import com.rendaro.nethospital.adapter.FindDoctorChangeAdapter;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.view.ScrollViewWithListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 白求恩名医在线 */
public class FindDoctorBaiQiuEnFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 所有的内容所在的scrollView */
	private ScrollView scrollView;

	/** 医生列表 */
	private ScrollViewWithListView doctorListView;
	private int page;
	private List<FindDoctor> doctorList;
	private FindDoctorChangeAdapter doctorAdapter;
	private RelativeLayout footerView;
	private RelativeLayout progressLayout;
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_finddoctor_baiqiuen, container, false);

		initViews(root);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initDoctorList();
	}

	private void initViews(View root) {
		Bundle bundle = getArguments();
		// The back button is shown by default: when there are no arguments, or when the
		// "showBackBtn" key is absent.
		boolean showBackBtn = (bundle == null ? true : bundle.getBoolean("showBackBtn", true));
		scrollView = (ScrollView) root.findViewById(R.id.sv_all);
		scrollView.setOnTouchListener(new ScrollEndTouchListener());

		ImageView leftBtn = (ImageView) root.findViewById(R.id.iv_title_bar_left);
		leftBtn.setVisibility(showBackBtn ? View.VISIBLE : View.GONE);
		leftBtn.setOnClickListener(this);

		TextView textviewTitle = (TextView) root.findViewById(R.id.tv_title_bar_title);
		textviewTitle.setText("白求恩名医在线");

		doctorListView = (ScrollViewWithListView) root.findViewById(R.id.lv_home_list);
		inflater = LayoutInflater.from(getActivity());
		footerView = (RelativeLayout) inflater.inflate(R.layout.load_more, null);
		progressLayout = (RelativeLayout) footerView.findViewById(R.id.hp_pra_rl);
		doctorListView.addFooterView(footerView);
	}

	/** 从第一页开始请求医生列表并绑定适配器 */
	private void initDoctorList() {
		page = 1;

		requestDoctorList();
		// This list backs the adapter; onParseHttpResponse appends to it and then notifies the
		// adapter.
		doctorList = new ArrayList<FindDoctor>();
		doctorAdapter = new FindDoctorChangeAdapter(getActivity(), doctorList);
		doctorListView.setAdapter(doctorAdapter);
		doctorListView.setOnItemClickListener(this);
	}

	/** 请求医生列表 */
	private void requestDoctorList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", String.valueOf(page));
		params.put("pageSize", "10");
		params.put("bqnDocStaus", String.valueOf(1));
		sendRequest("/api/doctor/getDoctorList", params, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			getActivity().finish();
			break;
		case R.id.iv_title_bar_right:
			startActivity(new Intent(getActivity(), SearchDoctorActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onParseHttpResponse(String responseString) {
		super.onParseHttpResponse(responseString);
		dismissProgressDialog();
		if (responseResult && responseData != null) {
			JsonObject jo = responseData.getAsJsonObject();
			if (jo == null || !jo.has("list")) {
				return;
			}
			Type type = new TypeToken<List<FindDoctor>>() {
			}.getType();
			List<FindDoctor> list = new Gson().fromJson(jo.get("list"), type);
			// A non-empty page advances page and keeps the footer progress visible. An empty page
			// hides the footer progress but leaves page unchanged: after pages 1 and 2, page is 3,
			// and later bottom-of-scroll loads keep asking for page 3.
			if (list != null && !list.isEmpty()) {
				page++;

				progressLayout.setVisibility(View.VISIBLE);
				doctorList.addAll(list);
				doctorAdapter.notifyDataSetChanged();
				// The list must be re-measured after new rows arrive because it is laid out inside
				// the ScrollView.
				adjustListHeight(doctorListView);
			} else {
				progressLayout.setVisibility(View.GONE);
			}
		}

	}

	public void adjustListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			// jian is the row count divided by 4 through AppUtils.divideWithScale, cast to int,
			// and added to every row's height. For example, 10 rows give 2.5, which becomes 2
			// extra pixels per row.
			int jian = (int) AppUtils.divideWithScale(adapter.getCount(), 4.0, 1);
			int height = 0;
			int itemHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) {
				View view = adapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				view.measure(0, 0);
				itemHeight = view.getMeasuredHeight();
				height += itemHeight + jian;
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// The total is the dividers between rows, plus every row height with jian added, plus
			// one more copy of the last row's height. For example, 3 rows of 100 px with a 1 px
			// divider and jian 0 give 2 + 300 + 100 = 402.
			layoutParams.height = (listView.getDividerHeight() * (adapter.getCount() - 1)) + height
					+ itemHeight;
			listView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond doctorList.size() fall on the footer, and tapping there loads the
		// next page.
		if (doctorList.size() > position) {
			Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
			intent.putExtra("doctorId", doctorList.get(position).getDoctorId());
			startActivity(intent);
		} else {
			requestDoctorList();
		}
	}

	/** 滑动到底部时加载下一页 */
	private class ScrollEndTouchListener implements View.OnTouchListener {
		/**
		 * Counts ACTION_MOVE events since the last ACTION_UP, so a tap with no movement never
		 * triggers a load.
		 */
		int moveCount = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveCount++;
				break;
			default:
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_UP && moveCount > 0) {
				moveCount = 0;
				ScrollView sv = (ScrollView) view;
				View v = (View) sv.getChildAt(0);
				// The bottom is reached when the child's height is at most scrollY plus the
				// visible height. For example, a 2000 px child, an 800 px view and scrollY 1200
				// give 2000 ≤ 2000, so a request is sent.
				if (v.getMeasuredHeight() <= sv.getScrollY() + view.getHeight()) {
					requestDoctorList();
				}
			}
			// Returning false lets the ScrollView still receive the event and scroll normally.
			return false;
		}

	}
}

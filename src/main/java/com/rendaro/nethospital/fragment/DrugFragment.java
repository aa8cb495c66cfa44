/*
 * Searches medicines page by page through /api/pharmacy/searchMedicineList and shows them in a
 * pull-to-refresh grid; other code sets the search filters through setSearchFilters. onViewCreated
 * binds the views, starts an asynchronous fetch of a feedback-page URL through HelpWordsLoader,
 * and loads the first page. Each reply is handled by an inline HttpParseListener that appends rows
 * to drugList, the list shared with DrugAdapter. When the list ends up empty, the grid is swapped
 * for a web view that loads the feedback URL with the session id, the search text and the stored
 * phone number, and any EmptyStateListener is told whether the list is empty. loadFeedbackPage
 * casts the host activity to SearchDrugListActivity.
 */
package com.rendaro.nethospital.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.drugstore.GoodsDetailActivity;
import com.rendaro.nethospital.activity.drugstore.SearchDrugListActivity;
import com.rendaro.nethospital.adapter.DrugAdapter;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.webview.HJWebChromeClient;
import com.rendaro.nethospital.view.webview.HJWebView;
import com.rendaro.nethospital.view.webview.HJWebViewClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 作废 */
@Deprecated
public class DrugFragment extends BaseFragment {

	private PullToRefreshGridView pullGridView;
	private List<Drug> drugList;
	private DrugAdapter drugAdapter;
	private int page;
	/** categoryId(药品分类Id) */
	private String categoryId;
	/** tagId(标签分类Id) */
	private String tagId;
	/** 关键字 */
	private String keyword;
	/** 排序 */
	private String sort;
	private HJWebView webView;
	private String feedbackUrl;
	private EmptyStateListener resultListener;

	/**
	 * Passed as a string straight into the pageSize parameter.
	 */
	private String pageSize = "4";// 每页显示数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.drug_fragment_layout, null);

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);

		// The feedback URL arrives asynchronously. If the first empty result comes back before it,
		// loadFeedbackPage does nothing because feedbackUrl is still empty.
		loadFeedbackUrl();
		loadDrugList(true);

	}

	private void bindViews(View root) {
		webView = (HJWebView) root.findViewById(R.id.webview);

		pullGridView = (PullToRefreshGridView) root.findViewById(R.id.gv_drug);
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void a(PullToRefreshBase<GridView> refreshView) {
				loadDrugList(true);
			}

			@Override
			public void b(PullToRefreshBase<GridView> refreshView) {
				loadDrugList(false);
			}
		});
		pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsDetailActivity.start(getActivity(), drugList.get(position).getMedicineId());
			}
		});
		webView.setWebViewClient(new HJWebViewClient(getActivity(), webView));
		webView.setWebChromeClient(new HJWebChromeClient(getActivity(), webView));

		// loadDrugList relies on drugList and drugAdapter being created here, so it must not run
		// before bindViews.
		drugList = new ArrayList<Drug>();
		drugAdapter = new DrugAdapter(getActivity(), drugList);
		GridView view = pullGridView.getRefreshableView();
		registerForContextMenu(view);
		view.setAdapter(drugAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/** 加载药品列表 */
	public void loadDrugList(final boolean isRefresh) {
		// A refresh clears at once and clears again when its reply arrives. The second clear drops
		// rows that any other reply appended in between.
		if (isRefresh) {
			page = 0;
			drugList.clear();
			drugAdapter.notifyDataSetChanged();
		}

		Map<String, Object> params = new HashMap<String, Object>();
		// page holds the number of non-empty pages received, so with page at 2 a load-more
		// requests page 3 with four rows.
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", pageSize);
		// Only filters that are non-empty are sent; null and "" are both skipped by
		// TextUtils.isEmpty.
		if (!TextUtils.isEmpty(categoryId)) {
			params.put("categoryId", categoryId);
		}
		if (!TextUtils.isEmpty(tagId)) {
			params.put("tagId", tagId);
		}
		if (!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		if (!TextUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		sendRequest("/api/pharmacy/searchMedicineList", params, new HttpParseListener() {

			@Override
			public void onParseHttpResponse(String responseString) {
				// The progress dialog is closed before parsing, whatever the outcome.
				dismissProgressDialog();

				BaseRequest base = new BaseRequest();
				HttpRequestResponse br = base.parseResponse(responseString);
				pullGridView.j();
				// Rows change only when result is true and data is a JSON object. The listener
				// call and the empty-state swap below run in every case, failures included.
				if (true == br.result && br.data != null && br.data.isJsonObject()) {
					JsonObject jo = br.data.getAsJsonObject();
					if (jo != null && jo.has("medicineList")) {
						Type type = new TypeToken<List<Drug>>() {
						}.getType();
						List<Drug> list = (List<Drug>) new BaseRequest().parseElement(jo.get("medicineList"), type);
						if (isRefresh) {
							page = 0;
							drugList.clear();
						}
						if (list != null && !list.isEmpty()) {
							// page advances only when rows came back. With page at 2, an empty
							// reply leaves it at 2, so the next load-more requests page 3 again.
							page++;
							drugList.addAll(list);
							drugAdapter.notifyDataSetChanged();
						}
					}

				}
				if (resultListener != null) {
					resultListener.onEmptyChanged(drugList.isEmpty());
				}
				if (drugList.isEmpty()) {
					loadFeedbackPage();
					pullGridView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					pullGridView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * 设置搜索条件
	 * 
	 * @param categoryId
	 *            药品分类ID
	 * @param tagId
	 *            药品标签ID
	 * @param keyword
	 *            关键字
	 * @param sort
	 *            排序
	 */
	public void setSearchFilters(String categoryId, String tagId, String keyword, String sort) {
		this.categoryId = categoryId;
		this.tagId = tagId;
		this.sort = sort;
		this.keyword = keyword;
		// Filters set before the fragment is attached are kept and used by the first load in
		// onViewCreated.
		if (isAdded()) {
			loadDrugList(true);
		}
	}

	/** 获取药品反馈页面地址 */
	private void loadFeedbackUrl() {
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService dps) {
				if (dps != null) {
					feedbackUrl = dps.getMedicineFeedbackUrl();
				}
			}
		});
	}

	private void loadFeedbackPage() {
		// Requires a loaded URL and an attached fragment, because the step uses getActivity() and
		// casts it to SearchDrugListActivity.
		if (!TextUtils.isEmpty(feedbackUrl) && isNotAdded() == false) {
			SearchDrugListActivity hostActivity = (SearchDrugListActivity) getActivity();
			String phoneNo = PreferenceHelper.getPreferences().getString("key_user_mobile", "");
			// Only the trimmed search text is Uri.encode'd; the sessionId and phoneNo values are
			// appended as they are.
			String sb = "?sessionId=" + MyApplication.getSessionId() + "&medicineInfo="
					+ Uri.encode(hostActivity.searchText.getText().toString().trim()) + "&phoneNo=" + phoneNo;
			webView.loadUrl(feedbackUrl + sb);
			LogUtil.logError("======" + feedbackUrl);
		}
	}

	/** 是否显示空布局 */
	public interface EmptyStateListener {
		/**
		 * Receives drugList.isEmpty() after every search reply, including failed ones.
		 */
		void onEmptyChanged(boolean isEmpty);

	}

	public void setResultListener(EmptyStateListener resultListener) {
		this.resultListener = resultListener;
	}
}

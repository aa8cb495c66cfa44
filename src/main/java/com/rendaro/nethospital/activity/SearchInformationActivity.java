/*
 * Searches health articles by keyword and shows them in a pull-to-refresh list with paging.
 * loadArticles reads the input, resets to page 1 on a refresh and requests one page of 10. Its
 * listener appends that page and moves page forward only when items arrived. Pulling down, the
 * search button and the keyboard search action all refresh, and pulling up loads the next page.
 * When opened with from 1, the passed keyword is filled in and loaded at once.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.HealthInformationAdapter;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchInformationActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener{

	private EditText keywordInput;
	private PullToRefreshListView listView;
	/**
	 * Next page to request: set to 1 on every refresh and incremented only after a non-empty page.
	 */
	private int page;
	private HealthInformationAdapter adapter;
	private List<HealthInformation.ListEntity> articles;
	private TextView emptyText;
	private ImageButton clearButton;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		setContentView(R.layout.activity_searchinformation);
		super.onCreate(saveInstanceState);
		// Must run after super.onCreate, because listView is assigned in initViews.
		initAdapter();
		
		// Other from values leave the field empty and wait for the user to search.
		if(1 == getIntent().getIntExtra("from", 0))
		{
			keywordInput.setText(getIntent().getStringExtra("keyword"));
			loadArticles(true);
		}
	}
	
	private void initAdapter(){
		articles=new ArrayList<HealthInformation.ListEntity>();
		adapter = new HealthInformationAdapter(this, articles);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
		Button rightButton=(Button) findViewById(R.id.btn_title_bar_right);
		rightButton.setOnClickListener(this);
		rightButton.setText("搜索");
		rightButton.setVisibility(View.VISIBLE);
		clearButton = (ImageButton)findViewById(R.id.ibtn_activity_information_search_clear);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(this);
		
		keywordInput = (EditText) findViewById(R.id.et_activity_information_search);
		keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		keywordInput.setOnEditorActionListener(this);
		keywordInput.addTextChangedListener(this);
		emptyText=(TextView)findViewById(R.id.tv_listview_no_data);
		listView=(PullToRefreshListView) findViewById(R.id.lv_information_list);
		// BOTH enables pull-down to reload from page 1 and pull-up to append the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadArticles(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadArticles(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int pos, long arg3) {
				// Reads articles at pos-1, treating list position 0 as a row ahead of the first
				// article.
				HealthInformation.ListEntity healthInformation=articles.get(pos-1);
				Intent intent = new Intent(SearchInformationActivity.this,ArticleInfoActivity.class);
				intent.putExtra("articleId", healthInformation.getArticleId());
				SearchInformationActivity.this.startActivity(intent);
			}
		});
	}
	
	private void loadArticles(final boolean isRefresh){
		// The keyboard is hidden before the keyword is checked, so even an empty submit closes it.
		InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
		String keyword = this.keywordInput.getEditableText().toString().trim();
		// A blank keyword still ends the pull indicator, so the list does not stay in its
		// refreshing state.
		if(TextUtils.isEmpty(keyword)){
			listView.onRefreshComplete();
			return ;
		}
		
		// Clearing before the request empties the list while it loads; the listener clears it
		// again when the reply arrives.
		if(isRefresh){
			page = 1;
			articles.clear();
			adapter.notifyDataSetChanged();
		}
		
		Map<String, Object> params = new HashMap<>();
		params.put("keywords", keyword);
		// Both values are sent as strings; pageSize is fixed at 10.
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(10));
		
		sendLegacyRequestWithLoadingDialog("/api/article/searchArticleList", params, new HttpParseListener() {
			@Override
			public void onParseHttpResponse(String identifier) {
				// This listener parses the response itself rather than through the base handler,
				// but it still fills the shared requestSucceeded and responseData fields.
				dismissLoading();
				
				BaseRequest request = new BaseRequest();
				HttpRequestResponse response = request.parseResponse(identifier);
				SearchInformationActivity.this.requestSucceeded = response.result;
				
				if(requestSucceeded)
				{
					responseData = response.data;
					
					// A JSON null data field is treated the same as no data.
					if(responseData.isJsonNull())
						responseData = null;
				}
				// Ends the pull indicator before the early return, so it also stops on failure or
				// empty data.
				listView.onRefreshComplete();
				
				if(!requestSucceeded||responseData==null)
					return;
				
				JsonObject object = responseData.getAsJsonObject();
				HealthInformation infomations = (HealthInformation) request.parseElement(object, HealthInformation.class);
				List<HealthInformation.ListEntity> temps=null;
				if(infomations!=null)
					temps=infomations.getList();
				
				// A refresh reply replaces whatever the list holds when it arrives instead of
				// appending to it.
				if(isRefresh){
					page = 1;
					articles.clear();
				}
				
				// Example: a refresh sends page 1 and 10 items come back, so page becomes 2 and
				// the next pull-up asks for page 2. An empty page leaves page unchanged, so the
				// next pull-up asks for the same page again.
				if(temps!=null&&!temps.isEmpty()){
					page++;
					articles.addAll(temps);
					adapter.notifyDataSetChanged();
				}
				
				// After every successful reply, the list or the empty text is shown depending on
				// whether articles holds anything, and an empty result also shows a toast.
				if(articles.isEmpty()){
					ToastUtil.showToast("没有搜索结果", 0);
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
				}
				
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			loadArticles(true);
		}
		// Returns true for every action, so the default handling never runs, even for actions
		// other than search.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			finish();
			break;
		case R.id.btn_title_bar_right:
			loadArticles(true);
			break;
		case R.id.ibtn_activity_information_search_clear:
			keywordInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is visible only while the field has text; clearing the field hides it
		// again.
		clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}
}

/*
 * Collects a search keyword and hands it back to the calling activity as a result, without running
 * the search itself. start launches it with a "from" code that picks which history list is shown
 * and stored: 100 is global and also fetches hot keywords from the server, and 101 is doctors. The
 * search button, the keyboard search action, a history entry and a hot keyword all end in search.
 * search records the keyword in the matching history and finishes with RESULT_OK and a "keyword"
 * extra, while back finishes with a plain result code.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.HistoryStore;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.LogUtil;
import com.rendaro.nethospital.view.SearchHistoryView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
	
	private EditText searchInput;
	
	private ImageView backButton;
	private TextView searchButton;
	private ImageView clearButton;
	
	private SearchHistoryView historyView;
	private LinearLayout hotSearchLayout;
	
	/**
	 * Caller's code from the start intent, read in initSearch and checked again in search and
	 * onBackPressed, so keywords are stored in the same history the view shows.
	 */
	private int from;
	private LinearLayout hotSearchAddLayout;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// The layout is set before super.onCreate, and initSearch runs after it, because
		// initSearch uses views that only initViews assigns.
		setContentView(R.layout.activity_search);
		super.onCreate(saveInstanceState);
		initSearch();
	}
	
	/**
	 * Launches for a result with no enter animation; the caller receives the chosen keyword in
	 * onActivityResult under requestCode, and key and hint are applied only when not empty.
	 */
	public static void start(Activity activity,String key, int from,int requestCode,String hint){
		Intent intent = new Intent(MyApplication.getAppContext(), SearchActivity.class);
		intent.putExtra("hint",hint);
		intent.putExtra("keyword", key);
		intent.putExtra("from", from);
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(0,0);
	}
	
	private void initSearch(){
		from = getIntent().getIntExtra("from", 0);
		LogUtil.logWarning("SearchActiivty from " + from );
		// Any other from value sets no history type and leaves the history and hot-search views as
		// the layout defines them.
		if(100 == from)
		{
			historyView.setType("search_history_find_golbal");
			
			historyView.setVisibility(View.VISIBLE);  
			hotSearchLayout.setVisibility(View.VISIBLE);
			loadHotKeywords();
		}
		else if(101 == from)
		{
			historyView.setType("search_history_find_doctor");
			historyView.setVisibility(View.VISIBLE); 
		}
		String key = getIntent().getStringExtra("keyword");
		String hint = getIntent().getStringExtra("hint");
		if(!TextUtils.isEmpty(key)){
			searchInput.setText(key);
		}

		if(!TextUtils.isEmpty(hint)){
			searchInput.setHint(hint);
		}
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		//延迟弹出软键盘
		final Timer timer = new Timer();  
		timer.schedule(new TimerTask(){  
		    public void run() {  
		        timer.cancel();
		        InputMethodManager inputManager =  
		        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(searchInput, 0);
		    }  
		}, 200); 
	}
	
	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_title_bar_left);
		searchInput = (EditText) findViewById(R.id.et_title_bar_serach);
		// Makes the keyboard offer a search action, which onEditorAction turns into a search.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(this);
		hotSearchAddLayout = (LinearLayout)findViewById(R.id.ll_hot_search_add);
		
		clearButton = (ImageButton)findViewById(R.id.ibtn_activity_search_clear);
		// Hidden until afterTextChanged sees text; INVISIBLE keeps its space in the title bar.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(this);
		
		searchInput.addTextChangedListener(this);
		 
		searchButton = (TextView) findViewById(R.id.tv_search);
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		hotSearchLayout = (LinearLayout)findViewById(R.id.ll_hot_search);
		
		historyView = (SearchHistoryView) ViewUtils.findView(this, R.id.search_history_view);
		// Tapping a history entry submits it directly, the same as typing it and pressing search.
		historyView.setHistoryClickListener(new SearchHistoryView.HistoryClickListener() {
			@Override
			public void onHistoryClick(@NonNull String keyword) {
				search(keyword);
			}
		});
	}
	
	/**
	 * Called only when from is 100; the reply arrives in onParseHttpResponse because this activity
	 * is passed as the listener.
	 */
	private void loadHotKeywords(){
		//热门关键字搜索
		sendLegacyRequestWithLoading("/api/article/getAllKeyWordsNew", null, this, false);
	}
	
	@Override
	public void onParseHttpResponse(String identifier) {
		super.onParseHttpResponse(identifier);
		if(requestSucceeded){
			BaseRequest requeset = new BaseRequest();
			Type type = new TypeToken<List<String>>(){}.getType();
			// The reply is read as a JSON array of strings, one hot keyword each.
			List<String> tags = (List<String>) requeset.parseElement(responseData, type);
			
			if(tags != null && !tags.isEmpty()){
				// Old keyword views are removed first, so a repeated reply does not duplicate
				// them; a null or empty list leaves the existing ones untouched.
				hotSearchAddLayout.removeAllViews();
				for (String key : tags) {
					View view = View.inflate(this, R.layout.item_hot_search, null);
					TextView hotSearch = (TextView) view.findViewById(R.id.btn_hot_search_name);
					hotSearch.setText(key);
					hotSearchAddLayout.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							search(key);
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_left:
			this.onBackPressed();
			break;
		case R.id.ibtn_activity_search_clear:
			searchInput.setText("");
			break;
		case R.id.tv_search:
			search(searchInput.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes only the search action; other actions return false so their default handling
		// still runs.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			search(searchInput.getText().toString().trim());
			return true;
		}
		return false;
	}

	private void search(String key) {
		// Null or blank keywords are ignored and the screen stays open. Example: typing "  cold "
		// and pressing the button passes "cold", which is stored and returned.
		if(key != null && !TextUtils.isEmpty(key.trim())){
			InputMethodManager inputManager =
	                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
            {
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
			// For any from value other than 100 or 101, nothing is recorded but the keyword is
			// still returned.
			if(100 == from)
				HistoryStore.addHistory("search_history_find_golbal", key);
			else if(101 == from)
				HistoryStore.addHistory("search_history_find_doctor", key);
			Intent intent = new Intent();
			intent.putExtra("keyword", key);
			SearchActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// from 103 gives result code 1 and every other value gives 0, which equals
		// RESULT_CANCELED; SearchAllActivity closes on that code when it has no keyword yet.
		if(103 == from)
			setResult(1);
		else
			setResult(0);
		finish();
	}
	
	@Override
	protected void onPause() {
		// Pairs with the zero transition in start so leaving the screen is not animated either.
		overridePendingTransition(0, 0);
		super.onPause();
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
		// The clear button sets the text to empty, which comes back through this callback and
		// hides the button again.
		clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
}

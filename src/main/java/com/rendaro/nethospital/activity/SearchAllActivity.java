/*
 * Combined search screen, marked deprecated, that shows matching articles, drugs and doctors for
 * one keyword. It takes no input itself: onCreate and a tap on the title open SearchActivity with
 * from 100 and request code 0x98. onActivityResult stores the returned keyword in key and runs
 * search. search clears the three lists and posts the keyword, onParseHttpResponse fills the lists
 * from one SearchAllDetail, and refreshViews shows or hides each section. When all three lists
 * come back empty, a help page is loaded into noResultWebView, and the section headers lead on to
 * other pages with the same key.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.finddoctor.SearchDoctorActivity;
import com.rendaro.nethospital.adapter.DrugAdapter2;
import com.rendaro.nethospital.adapter.FindDoctorChangeAdapter;
import com.rendaro.nethospital.adapter.HealthInformationAdapter;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.Drug;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.data.SearchAllDetail;
import com.rendaro.nethospital.helper.DensityUtil;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class SearchAllActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleSearchText;
	
	private ListView selectListView;
	private FindDoctorChangeAdapter doctorAdapter;
	private HealthInformationAdapter articleAdapter;
	private DrugAdapter2 drugAdapter;
	private List<HealthInformation.ListEntity> articles;
	private List<FindDoctor> doctors;
	private List<Drug> drugs;
	private GridView doctorGridView;
	private GridView drugGridView;
	
	private LinearLayout aboutArticleHeader;
	private LinearLayout aboutDrugLayout;
	private LinearLayout aboutDoctorLayout;
	private LinearLayout drugHeader;
	private LinearLayout doctorHeader;
	
	/**
	 * Grid metrics in pixels, recomputed from dp on every setupGrid call.
	 */
	private int columnWidth;
	private int spacing;
	/**
	 * Last keyword returned by SearchActivity; it stays null until the first returned keyword, and
	 * it decides whether a cancelled keyword screen also closes this one.
	 */
	private String key;
	
	/**
	 * Latest parsed response; the drug section's header reads its "more" URL from here.
	 */
	private SearchAllDetail detail;
	private HJWebView noResultWebView;
	private View headerView;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		setContentView(R.layout.activity_search_all);
		super.onCreate(saveInstanceState);
		// Opens the keyword screen at once; relies on initViews having assigned titleSearchText
		// during super.onCreate so its hint can be passed along.
		SearchActivity.start(SearchAllActivity.this,"",100,0x98,titleSearchText.getHint().toString());
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		titleSearchText = (TextView)findViewById(R.id.tv_title_bar_serach);
		titleSearchText.setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		selectListView=(ListView)findViewById(R.id.lv_article_list);
		// The drug and doctor sections live in this header view, so they scroll with the list
		// above the article rows.
		headerView = getLayoutInflater().inflate(R.layout.header_search_all, null);
		noResultWebView = (HJWebView)findViewById(R.id.wv_no_result);
		
		//关于资讯
		aboutArticleHeader=(LinearLayout)headerView.findViewById(R.id.ll_about_article_header);
		aboutArticleHeader.setOnClickListener(this);
		articles=new ArrayList<HealthInformation.ListEntity>();
		articleAdapter=new HealthInformationAdapter(this, articles);
		selectListView.addHeaderView(headerView);
		selectListView.setAdapter(articleAdapter);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int pos, long arg3) {
				// Position 0 is the header view, so article i sits at list position i+1; taps on
				// the header are ignored.
				if(pos<1) return;
				HealthInformation.ListEntity healthInformation=articles.get(pos-1);
				Intent intent = new Intent(SearchAllActivity.this,ArticleInfoActivity.class);
				intent.putExtra("articleId", healthInformation.getArticleId());
				SearchAllActivity.this.startActivity(intent);
			}
		});
		//关于药品
		aboutDrugLayout=(LinearLayout)headerView.findViewById(R.id.ll_about_drug);
		drugHeader=(LinearLayout)headerView.findViewById(R.id.ll_about_drug_hearder);
		drugHeader.setOnClickListener(this);
		drugGridView=(GridView)headerView.findViewById(R.id.gv_search_drug);
		drugs=new ArrayList<Drug>();
		drugAdapter=new DrugAdapter2(this, drugs);
		drugGridView.setAdapter(drugAdapter);
		drugGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Grid positions map straight to the drugs list because the grid has no header.
				Drug drug=drugs.get(arg2);
				CommonWebviewActivity.start(SearchAllActivity.this, drug.getSimpleDetailUrl(),true);
			}
		});
		//关于医生
		aboutDoctorLayout=(LinearLayout)headerView.findViewById(R.id.ll_about_doctor);
		doctorGridView=(GridView)headerView.findViewById(R.id.gv_search_doctor);
		doctorHeader=(LinearLayout)headerView.findViewById(R.id.ll_about_doctor_hearder);
		doctorHeader.setOnClickListener(this);
		doctors=new ArrayList<FindDoctor>();
		doctorAdapter=new FindDoctorChangeAdapter(this, doctors,false);
		doctorGridView.setAdapter(doctorAdapter);
		
		// All lists are empty here, so this hides all three sections.
		refreshViews();
	}
	
	//所有条目排成一行横向显示
	private void setupGrid(GridView gridView, Adapter adapter){
		// Sizes the grid so every item fits in one row: one column per item at 110 dp each, plus 5
		// dp spacing. Example: if the conversions give 220 px and 10 px, 3 items make a width of
		// (220+10)*3 = 690 px with 3 columns.
		columnWidth=(int) DensityUtil.dpToPx(this, 110.0F);
		spacing= (int) DensityUtil.dpToPx(this, 5.0F);
		int itemCount=adapter.getCount();
		int allWidth=(int) ((columnWidth+spacing)*itemCount);   
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing(spacing);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(itemCount);
	}
	
	private void search(String key) {
		// Old results are cleared and the sections hidden before the request, so a failed request
		// leaves an empty screen rather than stale results.
		articles.clear();
		doctors.clear();
		drugs.clear();
		
		refreshViews();
		
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("keywords", key);
		// The reply arrives in onParseHttpResponse because this activity is the listener.
		sendLegacyRequestWithLoadingDialog("/api/index_app/searchAllInfo", params, this);
	}

	@Override
	public void onParseHttpResponse(String identifier) {
		super.onParseHttpResponse(identifier);
		if(requestSucceeded){
			if(responseData!=null){
				BaseRequest baseRequest = new BaseRequest();
				detail = (SearchAllDetail)baseRequest.parseElement(responseData,
						SearchAllDetail.class);
				// Each section is appended only when its list in the response is non-empty; the
				// lists were cleared in search, so they hold only the new results.
				if(detail.getArticleList()!=null&&!detail.getArticleList().isEmpty())
					articles.addAll(detail.getArticleList());
				if(detail.getMedicineList()!=null&&!detail.getMedicineList().isEmpty())
					drugs.addAll(detail.getMedicineList());
				if(detail.getDoctorList()!=null&&!detail.getDoctorList().isEmpty())
					doctors.addAll(detail.getDoctorList());
				
				refreshViews();
				
				// Checked after refreshViews, so every section is already hidden when the
				// no-result page appears.
				if(doctors.isEmpty()&&drugs.isEmpty()&&articles.isEmpty()){
					showNotFound();
					noResultWebView.setVisibility(View.VISIBLE);
				}else{
					noResultWebView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void refreshViews() {
		// Each refresh scrolls the list back to the top.
		selectListView.smoothScrollToPosition(0);
		
		if(articles==null||articles.isEmpty()){
			aboutArticleHeader.setVisibility(View.GONE);
		}else{
			aboutArticleHeader.setVisibility(View.VISIBLE);
			articleAdapter.setData(articles);
		}
		articleAdapter.notifyDataSetChanged();
		if(drugs==null||drugs.isEmpty()){
			aboutDrugLayout.setVisibility(View.GONE);
		}else{
			aboutDrugLayout.setVisibility(View.VISIBLE);
			// The grid is resized to the current item count before its adapter is notified.
			setupGrid(drugGridView, drugAdapter);
		}
		drugAdapter.notifyDataSetChanged();
		if(doctors==null||doctors.isEmpty()){
			aboutDoctorLayout.setVisibility(View.GONE);
		}else{
			aboutDoctorLayout.setVisibility(View.VISIBLE);
			setupGrid(doctorGridView, doctorAdapter);
		}
		doctorAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// key is set only in onActivityResult, so this button re-runs the last returned
			// keyword and does nothing before the first one.
			if(!TextUtils.isEmpty(key)){
				search(key);
			}
			break;
		case R.id.tv_title_bar_serach:
			// Reopens the keyword screen prefilled with the current key; the result returns
			// through onActivityResult under the same request code.
			SearchActivity.start(SearchAllActivity.this,key,100,0x98,titleSearchText.getHint().toString());
			break;
		case R.id.ll_about_drug_hearder:
			//关于药品，查看更多
			if(!TextUtils.isEmpty(detail.getMoreMedicineUrl()))
				CommonWebviewActivity.start(this, detail.getMoreMedicineUrl(),true);
			break;
		case R.id.ll_about_doctor_hearder:
			//关于医生，查看全部医生
			Intent intentSearchDoctor = new Intent(MyApplication.getAppContext(), SearchDoctorActivity.class);	
			// Passes on the same 101 code that SearchActivity uses for doctor history, together
			// with the keyword.
			intentSearchDoctor.putExtra("from", 101);
			intentSearchDoctor.putExtra("keyword", key);
			startActivity(intentSearchDoctor);
			break;
		case R.id.ll_about_article_header:
			Intent intentSearchInformant = new Intent(MyApplication.getAppContext(), SearchInformationActivity.class);
			intentSearchInformant.putExtra("keyword", key);
			// from 1 makes SearchInformationActivity fill in this keyword and load articles
			// immediately.
			intentSearchInformant.putExtra("from", 1);
			startActivity(intentSearchInformant);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0x98)
		{
			if(resultCode == RESULT_OK){
				// A returned keyword replaces key, is shown in the title and is searched at once.
				key = data.getStringExtra("keyword");
				titleSearchText.setText(key);
				search(key);
			}
			else if(resultCode == RESULT_CANCELED){
				// SearchActivity's back press returns 0 for from 100, which is RESULT_CANCELED.
				// With no keyword yet there is nothing to show, so this screen closes too; with an
				// earlier keyword, the old results stay.
				if(TextUtils.isEmpty(key))
					finish();
			}
		}
	}
	
	//加载搜索不到后的数据
	private void showNotFound(){
		// The URL for the no-result page comes from HelpWordsLoader's callback, not from the
		// search response.
		HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback() {
			@Override
			public void whenHelpWordsGeted(DailPurchasingService helpDialogContent) {
				String searchAllNotFoundUrl = helpDialogContent.getSearchAllNotFoundUrl();
				noResultWebView.loadUrlWithParams(searchAllNotFoundUrl,true, null);
			}
		});
	}
}

/*
 * Shows a paged, pull-to-refresh list of FAQ entries fetched from the server and opens an entry's
 * page in a web view when it is tapped. initViews finds the views, wiring pull-down to a full
 * reload and pull-up to the next page. onCreate then builds the list and adapter and starts the
 * first load. loadQuestions sends the page request, and its callback parses the JSON array,
 * appends it to the shared questions list and switches between the list and the no-data image.
 */
package com.rendaro.nethospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.FrequentlyAskedQuestionAdapter;
import com.rendaro.nethospital.data.FrequentlyAskedQuestion;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题列表页面
 */
public class FrequentlyAskedQuestionActivity extends BaseActivity {

    /**ListView*/
    private PullToRefreshListView listView;
    /**Adapter*/
    private FrequentlyAskedQuestionAdapter adapter;
    /**数据*/
    private List<FrequentlyAskedQuestion> questions;
    /**当前页*/
    private int pageIndex = 1;
    /**没有数据图片*/
    private ImageView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and setupList runs after it. setupList uses
        // listView, which only initViews assigns, so initViews must have run by the time
        // super.onCreate returns.
        setContentView(R.layout.activity_frequently_asked_question);
        super.onCreate(savedInstanceState);
        setupList();
    }

    /**
     * 初始化列表
     */
    private void setupList() {
        questions = new ArrayList<>();
        // The adapter is built on questions, and loadQuestions only changes that list and calls
        // notifyDataSetChanged; it never hands the adapter a new list.
        adapter = new FrequentlyAskedQuestionAdapter(questions,this);
        listView.setAdapter(adapter);
        loadQuestions(true);
    }

    /**
     * 加载常见问题分页数据
     * @param isRefresh 是否执行刷新操作
     */
    private void loadQuestions(boolean isRefresh) {
        // A refresh restarts at page 1 and empties the list at once, so old rows disappear before
        // the response arrives.
        if(isRefresh){
            pageIndex = 1;
            questions.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        // pageIndex is sent as it is and advances only after a non-empty page. A refresh sends
        // page=1 and ten results move it to 2. A pull-up then sends page=2, and an empty reply
        // leaves it at 2, so the next pull-up asks for page 2 again.
        params.put("page", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/index_app/getFaqList",params, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String responseString) {
                HttpRequestResponse response = new BaseRequest().parseResponse(responseString);
                // The pull indicator and loading dialog close before the result is checked, so
                // they also close when the request reports failure; on failure the list and views
                // stay as they were.
                listView.onRefreshComplete();
                dismissLoading();
                if (response.result && response.data != null) {
                    Gson gson = new Gson();
                    // response.data is read as a JSON array of question objects.
                    List<FrequentlyAskedQuestion> list = gson.fromJson(response.data,new TypeToken<List<FrequentlyAskedQuestion>>(){}.getType());
                    if(list != null && !list.isEmpty()){
                        pageIndex++;
                        questions.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Visibility is decided from the whole accumulated list rather than this page,
                    // so an empty later page keeps the existing rows on screen.
                    if(questions.isEmpty()){
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleText("\u5e38\u89c1\u95ee\u9898");
        setBackButtonVisible(true);
        noDataView = (ImageView)findViewById(R.id.iv_listview_no_data);
        listView = (PullToRefreshListView)findViewById(R.id.lv_fqa_questionlist);
        // BOTH enables pull-down and pull-up, which the listener below maps to refresh and next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions(false);
            }
        });
        ListView list = listView.getRefreshableView();
        registerForContextMenu(list);
        // The listener is set on the inner ListView, and getItemAtPosition resolves the row
        // through that view, so no index offset is applied here; a null item opens nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //点开查看详情
                FrequentlyAskedQuestion clickedItem = (FrequentlyAskedQuestion) adapterView.getItemAtPosition(i);
                if(clickedItem!=null ) WebViewActivity.launch(FrequentlyAskedQuestionActivity.this,"\u5e38\u89c1\u95ee\u9898",clickedItem.getUrl());
            }
        });
    }
}

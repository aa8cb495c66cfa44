/*
 * Shows a list of health articles whose ids arrive as a comma-separated intent extra, fetched in
 * one request and opened in ArticleInfoActivity on tap. initViews looks up the widgets. initData
 * sets the title and binds the adapter to the listView entry list. requestArticles either shows
 * the empty view at once or sends the request whose reply lands in onParseHttpResponse. The
 * adapter and the response handler share the listView list, so entries added there appear after
 * notifyDataSetChanged, and with pull-to-refresh turned off there is one load per screen.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.HealthInformationAdapter;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 健康科普文章列表.
public class NewsListActivity extends BaseActivity  {

    private PullToRefreshListView listView2;
    private HealthInformationAdapter adapter;
    private List<HealthInformation.ListEntity> listView;
    private TextView noDataView;

    /**
     * Both extras are optional: a null or empty title falls back to the default heading, and null
     * or empty ids skip the network call and show the no-data view.
     */
    public static void start(Context context, String title, String ids) {
        Intent intent = new Intent(context, NewsListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("articleIds", ids);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news_list);
        super.onCreate(savedInstanceState);
        initData();
    }

     /**
      * Needs listView2 already assigned by initViews, since the adapter is set on it here;
      * otherwise setAdapter is called on null.
      */
     private void initData() {
        String title = getIntent().getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? "健康知识" : title);

        listView = new ArrayList<>();
        adapter = new HealthInformationAdapter(this, listView);
        listView2.setAdapter(adapter);

        requestArticles(getIntent().getStringExtra("articleIds"));
    }


    @Override
    protected void initViews() {

        setBackButtonVisible(true);

        noDataView = (TextView) findViewById(R.id.tv_listview_no_data);
        listView2 = (PullToRefreshListView) findViewById(R.id.lv_information_list);
        listView2.setMode(PullToRefreshBase.Mode.DISABLED); // 禁用下拉刷新功能

        // PullToRefreshListView counts its refresh header as row 0, so a tap on the first article
        // arrives as position 1 and is shifted down by one to index the entry list.
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开文章详细信息页面
                HealthInformation.ListEntity object = listView.get(position - 1);
                Intent intent = new Intent(NewsListActivity.this, ArticleInfoActivity.class);
                intent.putExtra("articleId", object.getArticleId());
                startActivity(intent);
            }
        });
    }

    private void requestArticles(String ids) {
        if (TextUtils.isEmpty(ids)) {
            updateEmptyView();
        }
        else {
            Map<String, Object> params = new HashMap<>();
            params.put("page", "1");
            // pageSize equals the number of ids so every requested article comes back on page 1;
            // for "12,34,56" the split gives 3 parts and pageSize is "3".
            params.put("pageSize", String.valueOf(ids.split(",").length));
            params.put("articleId", ids);
            sendLegacyRequestWithLoadingDialog("/api/article/getArticleList", params, this);
        }
    }


    @Override
    public void onParseHttpResponse(String data) {
        // requestSucceeded and responseData are read only after the base handling has run.
        super.onParseHttpResponse(data);

        if(requestSucceeded){

            // A null parse result or a null list adds nothing, and the list stays as it was.
            HealthInformation obj=(HealthInformation) new BaseRequest().parseElement(responseData,HealthInformation.class);

            if (obj != null) {

                List<HealthInformation.ListEntity> items = obj.getList();
                if (items != null) {
                    // Entries are appended, not replaced; the list starts empty and this screen
                    // sends only one request.
                    listView.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Runs on failure too, so a failed or empty reply leaves the no-data text showing instead
        // of a blank list.
        updateEmptyView();
    }

    /**
     * Exactly one of the list and the no-data text is visible, chosen by whether any entry has
     * been loaded.
     */
    private void updateEmptyView() {
        if (listView.isEmpty()) {
            this.listView2.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
        } else {
            this.listView2.setVisibility(View.VISIBLE);
            this.noDataView.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a paged list of health articles for a tag passed in the launching intent, with a search
 * button in the title bar and a tap opening the article's detail screen. initViews builds the
 * views, the adapter and the shared items list, and onCreate then requests the first page. Each
 * request uses the activity itself as the listener, so responses land in onParseHttpResponse. That
 * method reads the inherited requestSucceeded and responseData, sets the title from the tag name,
 * appends the page and toggles the no-data image.
 */
package com.rendaro.nethospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.HealthInformationAdapter;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健康资讯页
 */
public class HealthInformationActivity extends BaseActivity implements View.OnClickListener {
    /** PullToRefreshListView */
    private PullToRefreshListView listView;
    /** listview数据适配器 */
    private HealthInformationAdapter adapter;
    /** ListView数据 */
    private List<HealthInformation.ListEntity> items;
    private int defaultLimit = 1000;
    /** 当前页面Context */
    private Context context = this;
    /** 当前页数 */
    private int pageIndex;
    /** 无数据展示图片 */
    private ImageView noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadArticles(true) comes after super.onCreate because it clears items and calls the
        // adapter, and both are created only in initViews.
        setContentView(R.layout.activity_healtinformation);
        super.onCreate(savedInstanceState);
        loadArticles(true);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        ImageView iv_title_bar_right = (ImageView) findViewById(R.id.iv_title_bar_right);
        iv_title_bar_right.setImageResource(R.drawable.ico_sousuo);
        iv_title_bar_right.setVisibility(View.VISIBLE);
        iv_title_bar_right.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.lv_activity_healthInformation_list);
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
        // The listener is on the pull-to-refresh wrapper, whose positions run one ahead of items;
        // hence position - 1, so position 1 is items index 0.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //文章详情页面
                Intent intent = new Intent(HealthInformationActivity.this, ArticleInfoActivity.class);
                HealthInformation.ListEntity item = items.get(position - 1);
                intent.putExtra("articleId", item.getArticleId());
                startActivity(intent);
            }
        });
        //初始化适配器
        items = new ArrayList<>();
        // The adapter gets items here and again through setData after every change in loadArticles
        // and onParseHttpResponse.
        adapter = new HealthInformationAdapter(this, items);
        ListView list = listView.getRefreshableView();
        list.setAdapter(adapter);

        noDataView = (ImageView)findViewById(R.id.iv_listview_no_data);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's right icon is handled, and it opens the search screen.
        switch (v.getId()) {
            case R.id.iv_title_bar_right:
                Intent intent = new Intent(this, SearchInformationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取健康资讯接口
     */
    private void loadArticles(boolean isRefresh) {
        if (isRefresh) {
            // This is 0 because the request sends pageIndex + 1. A refresh sends page=1, and each
            // pull-up after a page that returned articles sends 2, 3 and so on.
            pageIndex = 0;
            items.clear();
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> map = new HashMap<>();
        // The tag id comes from the intent extra named articleList; if that extra is absent,
        // getStringExtra yields null and null is put.
        map.put("tagId", getIntent().getStringExtra("articleList"));
        // The push client id is sent with every page request.
        map.put("clientId", AppUtils.getPushClientId());
        map.put("page", Integer.toString(pageIndex + 1));
        map.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/article/getArticleListByTag", map, this);
    }

    @Override
    public void onParseHttpResponse(String responseString) {
        // super.onParseHttpResponse runs first, and the checks below use requestSucceeded and
        // responseData as it leaves them. The pull indicator is closed whatever the outcome.
        super.onParseHttpResponse(responseString);
        listView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject jsonObject = responseData.getAsJsonObject();
            Gson gson = new Gson();
            // The data is a JSON object holding the tag name and the article list, mapped onto
            // HealthInformation.
            HealthInformation info = gson.fromJson(jsonObject, HealthInformation.class);
            List<HealthInformation.ListEntity> articleList = info.getList();
            // The title is set from the tag name on every successful response, pull-ups included.
            setTitleText(info.getTagName());
            // pageIndex grows only when articles came back, so after an empty page the next
            // pull-up asks for the same page again.
            if (articleList != null && !articleList.isEmpty()) {
                pageIndex++;
                items.addAll(articleList);
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
            // The no-data image shows only when nothing has been loaded in total, not when just
            // this page was empty.
            if (items.isEmpty()) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }
}

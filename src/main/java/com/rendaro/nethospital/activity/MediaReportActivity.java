/*
 * Shows a paged pull-to-refresh list of media reports and opens a tapped report in
 * MediaReportWebViewActivity with its title, summary and link. initViews creates the reports list,
 * the adapter and the listeners, and onResume reloads from page 1 on every resume, the first
 * included. loadReports advances pageIndex before sending. onParseHttpResponse receives the reply
 * because the activity is its own listener; it rolls pageIndex back on failure and otherwise
 * appends the list field of the data object.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.MediaReportAdapter;
import com.rendaro.nethospital.data.MediaReport;
import com.rendaro.nethospital.util.LogController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaReportActivity extends BaseActivity {

    /**ListView*/
    private PullToRefreshListView listView;
    /**ListView适配器*/
    private MediaReportAdapter adapter;
    /**ListView数据源*/
    private List<MediaReport> reports;
    /**当前页码*/
    private int pageIndex;
    /**没有数据图片*/
    private ImageView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_media_report);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the reload is in onResume, coming back from a report's detail clears the list
        // and fetches page 1 again.
        loadReports(true);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("\u5a92\u4f53\u62a5\u9053");
        noDataView = (ImageView)findViewById(R.id.iv_listview_no_data);
        reports = new ArrayList<>();
        listView = (PullToRefreshListView) findViewById(R.id.lv_videointerrogation_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReports(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReports(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查看媒体报道详情
                MediaReport report = reports.get(position - 1);
                // These three extras are the ones MediaReportWebViewActivity reads in readIntent.
                Intent intent = new Intent();
                intent.putExtra("title", report.getTitle());
                intent.putExtra("content", report.getSummary());
                intent.putExtra("url", report.getLinkUrl());
                intent.setClass(MediaReportActivity.this, MediaReportWebViewActivity.class);
                startActivity(intent);
            }
        });
        adapter = new MediaReportAdapter(this, reports);
        ListView list = listView.getRefreshableView();
        registerForContextMenu(list);
        list.setAdapter(adapter);
    }

    /**
     * 加载报道数据
     * @param isRefresh 是否执行刷新操作
     */
    private void loadReports(boolean isRefresh) {
        if (isRefresh) {
            // pageIndex is pre-incremented when the request is built, so 0 here makes a refresh
            // send page=1.
            pageIndex = 0;
            reports.clear();
            adapter.setData(reports);
            adapter.notifyDataSetChanged();
        }
        Map<String, Object> params = new HashMap<>();
        // The page number is claimed before the reply arrives: after page 2 loads pageIndex is 2,
        // and a pull-up sends 3.
        params.put("page", Integer.toString(++pageIndex));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/index_app/getNewsReleaseList", params, this);
    }

    @Override
    public void onParseHttpResponse(String responseString) {
        super.onParseHttpResponse(responseString);
        listView.onRefreshComplete();
        // A failed reply or one without data undoes the pre-increment, so the same page is
        // requested next time. A successful reply with no reports keeps the increment, so the
        // following pull-up moves past that page.
        if (!requestSucceeded || responseData == null) {
            pageIndex--;
        }
        if (requestSucceeded && responseData != null) {
            JsonObject jsonObject = responseData.getAsJsonObject();
            // Only a data object with a list field is used; without it the list and no-data views
            // stay as they were.
            if (jsonObject != null && jsonObject.has("list")) {
                Gson gson = new Gson();
                List<MediaReport> reportList = gson.fromJson(jsonObject.get("list"), new TypeToken<List<MediaReport>>() {
                }.getType());
                if (reportList != null && !reportList.isEmpty()) {
                    LogController.logTagged("MediaReportActivity",reportList.size()+"");
                    reports.addAll(reportList);
                    adapter.setData(reports);
                    adapter.notifyDataSetChanged();
                }
                if (reports.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }
}

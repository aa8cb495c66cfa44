/*
 * Shows the doctors tied to one service package in a pull-to-refresh grid. They are fetched page
 * by page from "/api/doctor/serverSupportDoctor" using the productId and serverId extras of the
 * launching intent. onCreate reads the extras, and setupList binds an adapter to the doctors list
 * and requests the first page. The refresh callbacks call loadDoctors with true to start over or
 * with false to append the next page. The page counter and the doctors list are shared between
 * these calls and the response callback, which switches between the grid and a no-data image.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.FindDoctorAdapter;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：服务包下对应的专家列表
 *
 */
public class ExpertListActivity extends BaseActivity {

    private FindDoctorAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and appended in place and never
     * reassigned; notifyDataSetChanged then shows the new contents.
     */
    private List<FindDoctor> doctors;
    /**
     * Number of pages appended so far; the request asks for page + 1, so after two non-empty pages
     * the next request sends "3".
     */
    private int page;
    private PullToRefreshGridView listView;
    private ImageView ivNoData;
    private String productId;
    private String serverId;
    private String pageSize = "9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupList reads listView, which only initViews assigns, so initViews must have run before
        // this point.
        setContentView(R.layout.activity_expert_list);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        serverId = intent.getStringExtra("serverId");
        setupList();
    }

    private void setupList() {
        doctors = new ArrayList<>();
        adapter = new FindDoctorAdapter(this, doctors);
        GridView grid = listView.getRefreshableView();
        registerForContextMenu(grid);
        grid.setAdapter(adapter);

        //首次进入界面加载数据
        loadDoctors(true);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        setTitleText("专家列表");
        ivNoData = (ImageView) findViewById(R.id.iv_listview_no_data);
        listView = (PullToRefreshGridView) findViewById(R.id.lv_finddoctor_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);// 上拉/下拉
        // Callback a restarts from the first page, and callback b requests the page after the last
        // one loaded.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void a(PullToRefreshBase<GridView> refreshView) {
                loadDoctors(true);
            }

            @Override
            public void b(PullToRefreshBase<GridView> refreshView) {
                loadDoctors(false);
            }
        });
    }

    /**
     * With refresh true, the old rows are dropped at once, and both the grid and the no-data image
     * stay hidden until the response arrives.
     */
    private void loadDoctors(final boolean refresh) {
        if (refresh) {
            listView.setVisibility(View.GONE);
            ivNoData.setVisibility(View.GONE);
            page = 0;
            doctors.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, Object> map = new HashMap<>();
        // The server page number starts at 1, while page starts at 0.
        map.put("page", String.valueOf(page + 1));
        map.put("pageSize", pageSize);
        map.put("serverId", serverId);
        map.put("productId", productId);

        sendLegacyRequestWithLoadingDialog("/api/doctor/serverSupportDoctor", map, new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String response) {
                dismissLoading();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse baseResponse = request.parseResponse(response);
                listView.j();
                listView.setVisibility(View.VISIBLE);
                if (!baseResponse.result) {
                    return;
                }
                if (null == baseResponse.data) {
                    return;
                }
                JsonObject object = baseResponse.data.getAsJsonObject();
                if (null == object || !object.has("list")) {
                    return;
                }
                // The list is read with the FindDoctor element type; a null or empty result adds
                // no rows.
                List<FindDoctor> list = (List<FindDoctor>) new BaseRequest().parseElement(
                        object.get("list"),
                        new TypeToken<List<FindDoctor>>() {
                        }.getType());

                // Clearing again here drops rows that another response appended after the refresh
                // started, so a refreshed grid holds only this response.
                if (refresh) {
                    page = 0;
                    doctors.clear();
                }

                // The counter advances only when rows arrive; an empty page leaves it unchanged,
                // so the next request asks for the same page number again.
                if (null != list && !list.isEmpty()) {
                    page++;
                    doctors.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                // Reached only when the response has a list. On a failed response the grid stays
                // visible so it can be pulled again.
                if (doctors.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    ivNoData.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    ivNoData.setVisibility(View.GONE);
                }
            }
        });
    }

}

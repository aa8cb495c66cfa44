/*
 * Shows a paged list of hospitals in one area, opened with an Area under the "data" extra.
 * loadHospitals asks /api/index_app/getHospitalList for 20 hospitals per page. onParseHttpResponse
 * appends each page and switches between the list and the empty view. Pulling down reloads from
 * page 1, pulling up fetches the next page, and tapping a hospital returns it to the caller under
 * "data" with RESULT_OK.
 */
package com.rendaro.nethospital.activity.finddoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.adapter.HospitalAdapter;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.Hospital;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalListActivity extends BaseActivity {

    private PullToRefreshListView hospitalListView;
    private HospitalAdapter hospitalAdapter;
    private List<Hospital> hospitals;
    /**
     * This is the next page to request; it starts at 1 on each refresh and rises only when a page
     * brings back rows.
     */
    private int pageIndex;
    private TextView emptyView;
    private String areaId;
    private String areaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hospital_list);
        super.onCreate(savedInstanceState);
        Area area = (Area) getIntent().getSerializableExtra("data");
        // Without an Area, no request is made and the title is set from a null name.
        if (area != null) {
            areaId = area.getId();
            areaName = area.getName();
            loadHospitals(true);
        }
        setTitleText(areaName);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        hospitalListView = (PullToRefreshListView) findViewById(R.id.lv_hospitallist_list);
        hospitalListView.setMode(PullToRefreshBase.Mode.BOTH);
        hospitalListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHospitals(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHospitals(false);
            }
        });
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one because the pull-to-refresh ListView counts its
                // header row, so the first hospital arrives as position 1.
                final Hospital hospital = hospitals.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("data", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Created here and handed to the adapter; later loads change this same list object and
        // then notify the adapter.
        hospitals = new ArrayList<Hospital>();
        hospitalAdapter = new HospitalAdapter(this, hospitals);
        ListView resultListView = hospitalListView.getRefreshableView();
        registerForContextMenu(resultListView);
        resultListView.setAdapter(hospitalAdapter);
    }

    private void loadHospitals(boolean refreshing) {
        // A refresh empties the list and redraws at once, so old rows disappear before the new
        // page arrives.
        if (refreshing) {
            pageIndex = 1;
            hospitals.clear();
            hospitalAdapter.notifyDataSetChanged();
        }

        Map<String, Object> paras = new HashMap<String, Object>();
        paras.put("areaid", areaId);
        paras.put("page", String.valueOf(pageIndex));
        paras.put("pageSize", String.valueOf(20));

        sendLegacyRequestWithLoadingDialog("/api/index_app/getHospitalList", paras, this);
    }


    @Override
    public void onParseHttpResponse(String responseBody) {
        super.onParseHttpResponse(responseBody);
        // Ends the pull indicator whether or not the request succeeded.
        hospitalListView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject content = (JsonObject) responseData;
            if (content.has("list")) {
                List<Hospital> list = (List<Hospital>) new BaseRequest().parseElement(content.get("list"), new TypeToken<List<Hospital>>() {}
                        .getType());
                // Example: page 1 returns 20 rows, so pageIndex becomes 2; a pull-up that returns
                // no rows leaves it at 2, so the next pull-up asks for page 2 again.
                if (list != null && !list.isEmpty()) {
                    pageIndex = pageIndex + 1;
                    hospitals.addAll(list);
                    hospitalAdapter.notifyDataSetChanged();
                }
            }

            // Visibility is decided from the whole accumulated list, not this page, so an empty
            // later page keeps the earlier rows shown; on a failed request neither view changes.
            if (hospitals.isEmpty()) {
                hospitalListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                hospitalListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }


}

/*
 * Shows UserEMR records for the default clinic card, fetched from the getUserEMRList endpoint, in
 * a pull-to-refresh list ten at a time. Pulling down restarts at the first page and pulling up
 * asks for the next one; both go through loadPage, which sends the request via the base fragment
 * with this fragment as receiver. onParseHttpResponse then reads the base class's responseResult
 * and responseData, appends the parsed rows, and switches between the list and the empty view. The
 * first load comes from setUserVisibleHint, or from onResume when the fragment is visible but has
 * not loaded yet.
 */
package com.rendaro.nethospital.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.UserEmrAdapter;
import com.rendaro.nethospital.data.UserEMR;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.BaseRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserEMRListFragment extends BaseFragment {
    private UserEmrAdapter adapter;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private List<UserEMR> emrList = new ArrayList<>();
    /**
     * Number of pages received so far. A request asks for page + 1, and loadPage(true) resets this
     * to 0.
     */
    private int page = 0;
    private Dialog progressDialog3;
    private String clinicCardId;
    /**
     * Set once a load has started from onResume or setUserVisibleHint, so onResume does not load
     * again.
     */
    private boolean loaded = false;
    private boolean visibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_useremr_list, container, false);
        emptyView = (TextView) mView.findViewById(R.id.tv_listview_no_data);
        adapter = new UserEmrAdapter(MyApplication.getAppContext(), emrList);
        listView = (PullToRefreshListView) mView.findViewById(R.id.lv_fragment_my_registration_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });

        ListView list = listView.getRefreshableView();
        registerForContextMenu(list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are one ahead of emrList indexes, so position 1 maps to index 0.
                UserEMR emr = emrList.get(position-1);

                return true;
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when the fragment is visible and nothing has been loaded, rereading the card
        // id from preferences first.
        if(visibleToUser && !loaded) {
            clinicCardId = PreferenceHelper.getPreferences().getString("default_clinicCard_id", "");

            loadPage(true);
            loaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.visibleToUser = isVisibleToUser;

        // Unlike onResume, this reloads the first page every time the fragment becomes visible,
        // even if it loaded before.
        if(visibleToUser) {

            loadPage(true);
            loaded = true;
        }
    }

    /**
     * 加载分页
     * @param isFirstPage 是否是第一页
     */
    private void loadPage(boolean isFirstPage) {
        // The adapter null check covers calls made before onCreateView has built the adapter, such
        // as an early setUserVisibleHint.
        if (isFirstPage) {
            page = 0;
            emrList.clear();
            if (adapter != null) {
                adapter.setData(emrList);
                adapter.notifyDataSetChanged();
            }
        }

        // An empty card id is looked up again, falling back to an empty string if the preference
        // is still unset.
        if(TextUtils.isEmpty(clinicCardId)) {
            clinicCardId = PreferenceHelper.getPreferences().getString("default_clinicCard_id", "");
        }

        Map<String, Object> params = new HashMap<>();
        // Page is zero-based here but one-based in the request, so page 0 asks for page 1.
        params.put("page", String.valueOf(page + 1));
        params.put("pageSize", String.valueOf(10));
        params.put("id", clinicCardId);

        sendRequest("/api/electronic_medical/getUserEMRList", params, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog3 != null) {
            progressDialog3.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned "object" extra is cast to UserEMR and only causes the current rows to redraw.
        if (data != null) {
            Serializable object = data.getSerializableExtra("object");
            if (object != null) {
                UserEMR emr = (UserEMR) object;
                adapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onParseHttpResponse(String result) {
        super.onParseHttpResponse(result);

        // Stopped before the result check so that a failed request also ends the pull animation.
        listView.onRefreshComplete();

        if (responseResult && responseData != null) {
            // Advances on every successful response with data, even an empty list. After pages 1
            // and 2 have loaded, a pull up asks for page 3.
            page++;
            JsonObject dataObj = responseData.getAsJsonObject();
            if (dataObj != null && dataObj.has("list")) {
                BaseRequest request = new BaseRequest();
                Type type = new TypeToken<List<UserEMR>>() {
                }.getType();
                List<UserEMR> list = (List<UserEMR>) request.parseElement(dataObj.get("list"), type);
                if (list != null && !list.isEmpty()) {
                    emrList.addAll(list);
                    adapter.setData(emrList);
                    adapter.notifyDataSetChanged();
                }

                if (emrList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);//nodata
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of products for one category, ten per request, and opens an
 * item's URL in CommonWebviewActivity when tapped. The inflated view is kept in a field and
 * returned again on later onCreateView calls, and the firstLoad flag makes binding and list setup
 * run only once for it. onResume reloads the first page for the current categoryId each time.
 * onParseHttpResponse appends the results and switches between the list and the empty image.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.adapter.VipMallAdapter;
import com.rendaro.nethospital.data.VipMall;
import com.rendaro.nethospital.net.BaseRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员商城页面
 */
@Deprecated
public class VipMallFragment extends BaseFragment {
    private View contentView;

    private PullToRefreshListView listView;
    private ImageView emptyView;
    private VipMallAdapter adapter;

    /**
     * Created in initListView, so loadPage must not run before the first onViewCreated.
     */
    private List<VipMall> mallList;
    private int page;

    private String categoryId;

    /*页面是否是第一次加载*/
    private boolean firstLoad = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps the list, its adapter and its rows across view recreation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_vip_list, container, false);
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A reused view may still sit in its previous parent, and a view cannot have two parents,
        // so the old parent is emptied before the view is returned.
        if (parent != null) {
            parent.removeAllViews();
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because the same view comes back every time, binding and listeners are set up only on
        // the first call.
        if (firstLoad) {
            firstLoad = false;
            bindViews(view);
            initListView();
        }
    }

    private void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_vipmall_list);
        emptyView = (ImageView) view.findViewById(R.id.iv_listview_no_data);
    }

    private void initListView() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true, categoryId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false, categoryId);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are one ahead of mallList indexes, so position 1 is the first product.
                VipMall mall = mallList.get(position - 1);
                FragmentActivity activity = getActivity();
                if (activity != null && mall != null) {
                    CommonWebviewActivity.start(activity, mall.getUrl());
                }
            }
        });

        mallList = new ArrayList<>();
        adapter = new VipMallAdapter(getActivity(), mallList);
        listView.getRefreshableView().setAdapter(adapter);
    }

    /**
     * Takes effect on the next loadPage, including the one onResume runs.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and starts again from page 1.
        loadPage(true, categoryId);
    }

    public void loadPage(boolean isFirstPage, String categoryId) {
        if (isFirstPage) {
            page = 0;
            mallList.clear();
            adapter.setData(mallList);
            adapter.notifyDataSetChanged();
        }

        Map<String, Object> paramsMap = new HashMap<>();
        // page counts the pages already loaded, so the request asks for the one after it.
        paramsMap.put("page", Integer.toString(page + 1));
        paramsMap.put("pageSize", String.valueOf(10));
        paramsMap.put("categoryId", categoryId);
        sendRequest("/api/product/getProductList", paramsMap, this);
    }

    // 解析商城
    @Override
    public void onParseHttpResponse(String result) {
        super.onParseHttpResponse(result);
        listView.onRefreshComplete();

        if (responseResult && responseData != null) {
            JsonObject dataJson = responseData.getAsJsonObject();
            if (dataJson != null && dataJson.has("list")) {
                BaseRequest request = new BaseRequest();
                Type type = new TypeToken<List<VipMall>>() {
                }.getType();
                List<VipMall> list = (List<VipMall>) request.parseElement(dataJson.get("list"), type);
                // Unlike the records list, page advances only when products arrive. After two
                // pages, page is 2 and a pull up asks for 3; an empty reply leaves it at 2, so the
                // next pull up asks for 3 again.
                if (list != null && !list.isEmpty()) {
                    page++;
                    mallList.addAll(list);
                    adapter.setData(mallList);
                    adapter.notifyDataSetChanged();
                }

                // The list and empty image are toggled only when the reply has a list field;
                // otherwise both keep their current visibility.
                if (mallList.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

}

/*
 * Lists the user's mall orders in a pull-to-refresh list that loads ten orders per page from the
 * server and appends each page to one shared list held by the adapter. Every resume and every
 * pull-down restarts from page one, while pulling up asks for the next page. The activity itself
 * receives the server reply: it stops the refresh indicator, adds the parsed orders and toggles
 * between the list and an empty-data view. Tapping a row opens a drug order, a mall order web page
 * or an overseas order page, depending on the order's type.
 */
package com.rendaro.nethospital.activity.vipmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.BaseActivity;
import com.rendaro.nethospital.activity.drugstore.BuyDrugDetailActivity;
import com.rendaro.nethospital.adapter.MallOrderAdapter;
import com.rendaro.nethospital.data.MallOrders;
import com.rendaro.nethospital.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的商城订单
 * 
 */
public class MallOrderListActivity extends BaseActivity {

    private PullToRefreshListView pullRefreshList;
    private MallOrderAdapter orderAdapter;
    /**
     * The same list instance is given to the adapter, so clearing or appending here changes what
     * the list shows once the adapter is notified.
     */
    private List<MallOrders> orders = new ArrayList<MallOrders>();
    /**
     * Number of the last page requested; 0 means nothing has been requested yet, and loadOrders
     * increments it before each request.
     */
    private int page; // 分页查询
    private View emptyView; // 无数据提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mall_order_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // 每次可见时重新拉取订单列表
        super.onResume();
        // Runs on every resume, including the first, so the list is refreshed after returning from
        // a detail screen; it uses orderAdapter, so initViews must already have run.
        loadOrders(true);
    }

    @Override
    protected void initViews() {
        // 设置标题
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        title.setText("我的订单");
        setBackButtonVisible(true);
        // 无数据提示
        emptyView = findViewById(R.id.tv_listview_no_data);

        // 初始化表格
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.lv_mall_order_list);
        // BOTH enables pull-down for a reload and pull-up for the next page.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOrders(true);
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOrders(false);
            }
        });

        orderAdapter = new MallOrderAdapter(this, orders);
        // 获取表格内部控件
        ListView lvHistoryOrder = pullRefreshList.getRefreshableView();
        // 装载数据适配器
        lvHistoryOrder.setAdapter(orderAdapter);
        // 配置行点击事件处理
        lvHistoryOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 上拉下拉事件影响了position值，需-1，取正确的数据元素
                MallOrders order = orders.get(position - 1);
                // Jump types "2" and "1" are checked before isOverseaOrder; an order matching none
                // of the three does nothing on tap.
                if ("2".equals(order.getJumpType())) {
                    // 打开商城订单详情页面
                    Intent modifyOrderIntent = new Intent(MyApplication.getInstance(), MallOrderDetailActivity.class);
                    modifyOrderIntent.putExtra("url", order.getUrl());
                    startActivity(modifyOrderIntent);
                } else if ("1".equals(order.getJumpType())) {
                    // 打开药品订单详情页面
                    Intent Intent = new Intent(MyApplication.getInstance(), BuyDrugDetailActivity.class);
                    Intent.putExtra("orderId", order.getOrderId());
                    startActivity(Intent);
                } else if (order.isOverseaOrder()) {
                    // 打开海外医院订单详情页面
                    CommonWebviewActivity.start(MallOrderListActivity.this, order.getUrl());
                }
            }
        });
    }

    /**
     * @param reload 是否从第一页重新加载
     */
    private void loadOrders(boolean reload) {
        if (reload) {
            page = 0;
            orders.clear();
            orderAdapter.setData(orders);
            orderAdapter.notifyDataSetChanged();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // The pre-increment sends the next page: after a reload, page goes from 0 to 1, so the
        // first request asks for page 1 and each pull-up then asks for 2, 3 and so on.
        params.put("page", Integer.toString(++page));
        params.put("pageSize", String.valueOf(10));
        sendLegacyRequestWithLoadingDialog("/api/order/getOrdersList", params, MallOrderListActivity.this);
    }

    @Override
    public void onParseHttpResponse(String data) {
        super.onParseHttpResponse(data);

        // Call onRefreshComplete when the list has been refreshed.
        pullRefreshList.onRefreshComplete();

        // requestSucceeded and responseData are inherited fields, read after
        // super.onParseHttpResponse has handled the reply.
        if (requestSucceeded && responseData != null) {
            JsonObject result = responseData.getAsJsonObject();
            if (result != null && result.has("list")) {
                BaseRequest parser = new BaseRequest();
                List<MallOrders> _orders = (List<MallOrders>) parser.parseElement(result.get("list"), new TypeToken<List<MallOrders>>() {
                }.getType());

                // An empty or missing page leaves the list unchanged, so pulling up past the last
                // page just stops the indicator.
                if (_orders != null && !_orders.isEmpty()) {
                    orders.addAll(_orders);
                    orderAdapter.setData(orders);
                    orderAdapter.notifyDataSetChanged();
                }

                // Checked after appending, so the empty view appears only when the whole list, not
                // just this page, has no orders.
                if (orders.isEmpty()) {
                    pullRefreshList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    pullRefreshList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        } else {
            // Undoes the increment from loadOrders so the failed page is asked for again. With
            // page 2 shown, a pull-up sends 3; on failure, page returns to 2 and the next pull-up
            // sends 3 once more.
            page--;
        }
    }
}

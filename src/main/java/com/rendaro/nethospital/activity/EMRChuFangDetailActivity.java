/*
 * Shows one electronic prescription and its drug order on two tabs: the left holds a web view of
 * the page given by the url extra, the right shows order state, payment summary, address and a
 * progress timeline. The emid, id and bizType query parameters of that url key every request.
 * initPage loads the page, the hint text and the prescription price; onResume reloads the order
 * detail each time the screen returns, and renderOrderStatus turns it into layout visibility and
 * the label of the bottom button. That label drives onClick, opening BuyMedicineActivity to buy or
 * ToPayActivity to pay, and a successful buy sets pendingPayRefresh so the next order load goes
 * straight to payment.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ChuFangDetail;
import com.rendaro.nethospital.data.DailPurchasePhone;
import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.OrderStatus;
import com.rendaro.nethospital.data.OrderStatusProcess;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.DateFormatUtil;
import com.rendaro.nethospital.util.LogController;
import com.rendaro.nethospital.view.webview.HJWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子处方详情
 * 
 */
@Deprecated
public class EMRChuFangDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * -1 matches no tab, so the first showTab call always applies its layout.
     */
    private int currentTab = -1;

    /**
     * Read from the url's emid parameter; openBuyMedicine and openModifyMedicine do nothing while
     * it is null.
     */
    private String emid;

    /**
     * The url's id parameter, sent as the order bizId, the getPDD id and the prescription id for
     * payment.
     */
    private String prescriptionId;

    private String url;

    private AbsListView statusListView;

    private TextView payChannelText;

    private TextView addressText;

    /** 订单ID文本 */
    private TextView orderIdText;

    /** 底部按钮 */
    private TextView actionButton;

    /** 无订单时的布局 */
    private View noOrderLayout;

    /** 有订单时的布局 */
    private View hasOrderLayout;

    private View leftDivider;

    private View rightDivider;

    /** 订单状态 */
    private OrderStatus orderStatus;

    /**
     * The same list instance ProcessAdapter holds; renderOrderStatus refills it in place so the
     * adapter sees the new entries.
     */
    private List<OrderStatusProcess> processes;

    private HJWebView webView;

    private View cancelOrderLayout;

    private LinearLayout hintLayout;

    private TextView hintView;

    private ProcessAdapter processAdapter;

    /** 真实订单ID */
    private String realOrderId;

    /**
     * Default business type for order lookups; replaced by a non-empty bizType from the url or
     * from a BuyMedicineActivity result.
     */
    private String bizType = "13";

    /**
     * Stays "0" until loadPrescriptionPrice succeeds; handed to BuyMedicineActivity as
     * orderAmount.
     */
    private String orderAmount = "0";

    /** 购药后标志 */
    private boolean pendingPayRefresh;

    /**
     * Total returned by the buy screen, used as the price when paying right after buying.
     */
    private String totalPrice;

    private View leftPanel;

    private View rightPanel;

    /** 跳转过来的类型 */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        setContentView(R.layout.activity_emr_chufang_detail);
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; the value 2014 hides the bottom button in
        // renderOrderStatus.
        fromType = getIntent().getIntExtra("from", 0);
        initPage();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on first display and after every return from the buy or pay screens, so the order
        // panel follows the server; onActivityResult runs before onResume, so pendingPayRefresh is
        // already set when this reload answers.
        loadOrderStatus();
    }

    private void initPage()
    {
        url = getIntent().getStringExtra("url");
        emid = getUrlParam(url, "emid");
        prescriptionId = getUrlParam(url, "id");
        // A missing or empty bizType in the url keeps the default.
        String bt = getUrlParam(url, "bizType");
        if (TextUtils.isEmpty(bt) == false)
        {
            bizType = bt;
        }
        webView.loadUrl(url);

        // The list must exist before the adapter wraps it, since the adapter keeps this exact
        // reference.
        processes = new ArrayList<OrderStatusProcess>();
        processAdapter = new ProcessAdapter(processes, this);
        statusListView.setAdapter(processAdapter);
        loadHintWords();
        loadPrescriptionPrice();

        // 初始切换到默认页签
        int tabIndex = getIntent().getIntExtra("tabIndex", 0);
        // Tab index from the intent, 0 (the prescription page) when absent.
        showTab(tabIndex);
    }

    @Override
    protected void initViews()
    {
        setTitleText("电子处方");
        setBackButtonVisible(true);
        hintView = (TextView) findViewById(R.id.tv_emr_hint);
        hintLayout = (LinearLayout) findViewById(R.id.ll_emr_hint);
        findViewById(R.id.lv_emr_chufang_detail_cancleOrder).setOnClickListener(this);
        // 修改信息
        findViewById(R.id.lv_emr_chufang_detail_modifyMsg).setOnClickListener(this);
        findViewById(R.id.ll_emr_chufang_detail_tabs_left).setOnClickListener(this);
        findViewById(R.id.ll_emr_chufang_detail_tabs_right).setOnClickListener(this);

        // 底部按钮初始化
        actionButton = (TextView) findViewById(R.id.tv_emr_chufang_detail_button);

        noOrderLayout = findViewById(R.id.ll_emr_chufang_detail_right_noOrder);
        hasOrderLayout = findViewById(R.id.ll_emr_chufang_detail_right_hasOrder);

        cancelOrderLayout = findViewById(R.id.ll_emr_chufang_detail_canel_order);

        leftDivider = findViewById(R.id.view_emr_chufang_detail_divider_left);
        rightDivider = findViewById(R.id.view_emr_chufang_detail_divider_right);

        leftPanel = findViewById(R.id.ll_emr_chufang_detail_left);
        rightPanel = findViewById(R.id.ll_emr_chufang_detail_right);

        webView = (HJWebView) findViewById(R.id.wv_emr_chufang_detail);
        payChannelText = (TextView) findViewById(R.id.lv_emr_chufang_detail_text_paychannel);
        addressText = (TextView) findViewById(R.id.lv_emr_chufang_detail_text_address);
        orderIdText = (TextView) findViewById(R.id.lv_emr_chufang_detail_text_orderid);
        statusListView = (AbsListView) findViewById(R.id.lv_emr_chufang_detail_order_status);

        actionButton.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Returns "" when url or param is null or when the URI is opaque, since getQueryParameter
     * throws UnsupportedOperationException for non-hierarchical URIs; returns null when the
     * parameter is absent. E.g. "x?emid=7&id=9" with param "id" gives "9".
     */
    private String getUrlParam(String url, String param)
    {
        String result = "";
        if (url != null && param != null)
        {
            Uri uri = Uri.parse(url);
            try
            {
                result = uri.getQueryParameter(param);
            }
            catch (UnsupportedOperationException e)
            {
            }
        }
        return result;
    }

    /**
     * Hides both panels and dividers, then shows the pair for index 0 or 1; any other index leaves
     * both hidden, and repeating the current index does nothing.
     */
    private void showTab(int index)
    {
        if (index != currentTab)
        {
            currentTab = index;
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.GONE);
            leftPanel.setVisibility(View.GONE);
            rightPanel.setVisibility(View.GONE);
            switch (index)
            {
                case 0:
                    leftDivider.setVisibility(View.VISIBLE);
                    leftPanel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    rightDivider.setVisibility(View.VISIBLE);
                    rightPanel.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_emr_chufang_detail_tabs_left:
                showTab(0);
                break;
            case R.id.ll_emr_chufang_detail_tabs_right:
                showTab(1);
                break;
            case R.id.tv_emr_chufang_detail_button:
                // The action is chosen by the label renderOrderStatus set; an empty label does
                // nothing.
                String button = actionButton.getText().toString().trim();
                if ("购药".equals(button))
                {
                    openBuyMedicine();
                }
                else if ("支付".equals(button))
                {
                    // orderStatus is set whenever this label is shown, because only
                    // renderOrderStatus writes it.
                    payOrder(realOrderId, orderStatus.getRealPrice());
                }
                break;
            case R.id.lv_emr_chufang_detail_modifyMsg:// 去修改信息
                openModifyMedicine();

                break;
            case R.id.lv_emr_chufang_detail_cancleOrder:// 取消订单
                cancelOrder();
                break;
        }
    }

    /** 购药:打开第一步购药界面 */
    private void openBuyMedicine()
    {
        if (emid != null)
        {
            Intent it = new Intent(getApplicationContext(), BuyMedicineActivity.class);
            it.putExtra("emid", emid);
            it.putExtra("orderAmount", orderAmount);
            it.putExtra("prescriptiondisposalId", prescriptionId);
            it.putExtra("submitButtonText", "提交订单");
            // Request code 111 marks a purchase; onActivityResult reads bizType and totalPrice
            // from its result.
            startActivityForResult(it, 111);
        }
    }

    /** 修改信息：再次打开第一步购药界面 */
    private void openModifyMedicine()
    {
        if (emid != null)
        {
            Intent it = new Intent(getApplicationContext(), BuyMedicineActivity.class);
            it.putExtra("emid", emid);
            it.putExtra("orderAmount", orderAmount);
            it.putExtra("prescriptiondisposalId", prescriptionId);
            it.putExtra("submitButtonText", "保存");
            // Request code 112 marks an edit of the order details; only bizType is read back.
            startActivityForResult(it, 112);
        }
    }

    /** 取消订单 */
    private void cancelOrder()
    {
        // Nothing is sent before an order detail has been rendered.
        if (orderStatus != null)
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("orderId", orderStatus.getOrderId());
            // The order is reloaded once the cancel call answers, whatever the response says.
            sendLegacyRequestWithLoading("/api/order/cancelOrder", params, new HttpParseListener()
            {
                @Override
                public void onParseHttpResponse(String ret)
                {
                    // 取消订单后再刷新一下
                    loadOrderStatus();
                }
            }, false);
        }

    }

    /** 获取用户的订单状态 */
    private void loadOrderStatus()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // The lookup is by business type and prescription id rather than order id.
        map.put("bizType", bizType);
        map.put("bizId", prescriptionId);
        sendLegacyRequestWithLoading("/api/order/getOrderDetail", map, new HttpParseListener()
        {
            @Override
            public void onParseHttpResponse(String ret)
            {
                dismissLoading();
                BaseRequest client = new BaseRequest();
                HttpRequestResponse resp = client.parseResponse(ret);
                if (resp.result == true)
                {
                    // Data that prints as an empty JSON array means no order exists and renders
                    // the no-order state.
                    if ("[]".equals("" + resp.data))
                    {
                        renderOrderStatus((OrderStatus) null);
                    }
                    else
                    {
                        try
                        {
                            JsonObject obj = resp.data.getAsJsonObject();
                            Gson gson = new Gson();
                            OrderStatus status = gson.fromJson(obj, OrderStatus.class);
                            // Kept so the pay button and the post-purchase payment use the order
                            // id from the latest load.
                            realOrderId = status.getRealOrderId();
                            renderOrderStatus(status);
                            // 购药后直接进入支付
                            if (pendingPayRefresh)
                            {
                                // Cleared before paying so later reloads do not open payment
                                // again; the price is the buy result's total, not the order's real
                                // price.
                                pendingPayRefresh = false;
                                payOrder(realOrderId, totalPrice);
                            }
                        }
                        catch (JsonSyntaxException js)
                        {
                            // A malformed order object is only logged and the panel keeps its
                            // previous state.
                            LogController.logWarningTagged("HJW", js.getMessage());
                            LogController.logWarningTagged("HJW", js.toString());
                        }
                    }
                }
            }

        }, false);
    }

    /** 将订单状态保存到本地对像，并修改页面上的效果 */
    private void renderOrderStatus(OrderStatus status)
    {
        // 获取对像失败时也需要初始化一下页面
        if (status == null)
        {
            // A null object or one without a status renders as noOrder, so the page is set up even
            // when parsing yields nothing.
            status = new OrderStatus();
        }
        if (status.getOrderStatus() == null)
        {
            status.setOrderStatus("noOrder");
        }
        orderStatus = status;
        String currentStatus = status.getOrderStatus();
        if ("noOrder".equals(currentStatus))
        {
            noOrderLayout.setVisibility(View.VISIBLE);
            hasOrderLayout.setVisibility(View.GONE);
        }
        else
        {
            noOrderLayout.setVisibility(View.GONE);
            hasOrderLayout.setVisibility(View.VISIBLE);
            orderIdText.setText(status.getOrderId());
            // Builds the payment summary: channel label, a tab, ¥ and the real price, then two
            // tabs before an optional coupon part. E.g. price "12.5" with couponAvailable 1 and
            // couponPrice "5" gives the label, "\t ¥12.5\t\t", then the coupon text and "\t¥5"; a
            // blank or zero price drops channel and price, leaving only the coupon part or
            // nothing.
            StringBuffer payInfo = new StringBuffer();
            payInfo.append(ToPayActivity.getPayMethodLabel(String.valueOf(status.getPayChannel())));
            payInfo.append("\t ¥" + status.getRealPrice());
            float realPrice = 0;
            String realPriceStr = status.getRealPrice() == null ? "" : status.getRealPrice().trim();
            if (!TextUtils.isEmpty(realPriceStr))
            {
                realPrice = Float.parseFloat(realPriceStr);
            }
            if (realPrice == 0)
            {
                payInfo.delete(0, payInfo.length());
            }
            else
            {
                payInfo.append("\t\t");
            }
            if (status.getCouponAvailable() == 1)
            {
                payInfo.append("现金券\t¥" + status.getCouponPrice());
            }
            payChannelText.setText(payInfo);
            if (status.getReceiverAddress() == null)
            {
                addressText.setText("");
            }
            else
            {
                addressText.setText(status.getReceiverAddress().toString());
            }
            // Replaces the timeline entries in the shared list; notifyDataSetChanged below redraws
            // it.
            processes.clear();
            processes.addAll(status.getOrderProcess());

            // Cancelling is offered only while the order waits for payment or confirmation.
            switch (currentStatus)
            {
                case "waitPay":
                case "waitConfirmOrder":
                    cancelOrderLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    cancelOrderLayout.setVisibility(View.GONE);
                    break;
            }
            LogController.logTagged("HJW", "listChufangOrderStatus.size=" + processes.size());
            processAdapter.notifyDataSetChanged();
        }

        // 按以下情况显示不同的按钮内容
        // 无订单，购药取消，已超时：显示购药按钮
        // 未支付：显示支付按钮
        // 其他状态不提供主按钮
        if (fromType == 2014)
        {
            // With from = 2014 the bottom button is hidden and the hint shown regardless of order
            // status.
            actionButton.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // These labels must match the literals compared in onClick, since the click handler
            // reads them back.
            switch (currentStatus)
            {
                case "noOrder":
                case "buyerCancel":
                case "timeoutCancel":
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("购药");
                    break;
                case "waitPay":
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("支付");
                    break;
                default:
                    actionButton.setVisibility(View.GONE);
                    actionButton.setText("");
                    break;
            }
        }
    }

    /**
     * Opens payment with request code 125; the page title comes from ToPayActivity.getPayTitle for
     * the clinic code with empty extra fields.
     */
    private void payOrder(String realOrderId, String price)
    {
        // bizType is passed on as the hospital clinic code and names the order on the pay page.
        String hospitalClinicCode = bizType;
        ToPayActivity.startLegacy(this, prescriptionId, hospitalClinicCode, realOrderId,
                ToPayActivity.getPayTitle(hospitalClinicCode, "", ""), price, null, 125);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only OK results count, and bizType changes only when a non-empty one is returned. A
        // purchase also stores totalPrice and sets pendingPayRefresh, so the reload in onResume
        // moves straight to payment.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK)
        {
            String bt = data.getStringExtra("bizType");
            if (TextUtils.isEmpty(bt) == false)
            {
                bizType = bt;
            }
            totalPrice = data.getStringExtra("totalPrice");
            pendingPayRefresh = true;
        }
        else if (requestCode == 112 && resultCode == Activity.RESULT_OK)
        {
            String bt = data.getStringExtra("bizType");
            if (TextUtils.isEmpty(bt) == false)
            {
                bizType = bt;
            }
        }
    }

    /** 获取处方价格 */
    private void loadPrescriptionPrice()
    {
        // Fetches the prescription's drug detail and keeps its total price as orderAmount; an
        // unsuccessful result leaves orderAmount unchanged.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("emid", emid);
        params.put("id", prescriptionId);
        sendLegacyRequestWithLoading("/api/drug/getPDD", params, new HttpParseListener()
        {
            @Override
            public void onParseHttpResponse(String ret)
            {
                BaseRequest client = new BaseRequest();
                HttpRequestResponse response = client.parseResponse(ret);
                if (response.result)
                {
                    JsonObject obj = response.data.getAsJsonObject();
                    Gson gson = new Gson();
                    ChuFangDetail detail = gson.fromJson(obj.get("detail"), ChuFangDetail.class);
                    orderAmount = detail.getTotalPrice();
                }

            }
        }, false);
    }

    /** 获取提醒文字 */
    private void loadHintWords()
    {
        HelpWordsLoader.startLoad(new HelpWordsLoader.HelpWordsCallback()
        {
            @Override
            public void whenHelpWordsGeted(DailPurchasingService helpWords)
            {
                // The hint changes only when the help words carry a prescription entry with
                // non-empty content.
                DailPurchasePhone hintWords = helpWords.getPrescriptiondisposal();
                if (hintWords != null)
                {
                    AppUtils.setTextIfNotEmpty(hintView, hintWords.getPrescriptiondisposalContent());
                }
            }
        });
    }

    /**
     * Draws the order timeline; each row needs the following entry to style the connector line
     * below its dot.
     */
    private class ProcessAdapter extends BaseAdapter
    {
        private List<OrderStatusProcess> processes;
        private Context context;

        public ProcessAdapter(List<OrderStatusProcess> processes, Context context)
        {
            this.processes = processes;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return processes.size();
        }

        @Override
        public Object getItem(int position)
        {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Rows are display only and cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ProcessViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = View.inflate(context, R.layout.item_emr_chufang_order_status, null);
                viewHolder = new ProcessViewHolder();
                viewHolder.bindViews(convertView);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ProcessViewHolder) convertView.getTag();
            }
            OrderStatusProcess current = (OrderStatusProcess) getItem(position);
            // The last row gets null as its successor, which hides its connector line.
            OrderStatusProcess next = position + 1 < processes.size() ? (OrderStatusProcess) getItem(position + 1) : null;
            viewHolder.bind(current, next);
            return convertView;
        }

        private class ProcessViewHolder
        {
            private ImageView dotImage;

            private View lineView;

            private TextView titleText;

            private TextView timeText;

            private TextView describeText;

            private void bindViews(View parent)
            {
                dotImage = (ImageView) parent.findViewById(R.id.item_emr_chufang_order_status_yuan);
                lineView = parent.findViewById(R.id.item_emr_chufang_order_status_line);

                titleText = (TextView) parent.findViewById(R.id.item_emr_chufang_order_status_text_main);
                timeText = (TextView) parent.findViewById(R.id.item_emr_chufang_order_status_text_time);
                describeText = (TextView) parent.findViewById(R.id.item_emr_chufang_order_status_text_describe);
            }

            /**
             * The dot uses the active image when the flag is 1 and the gray one otherwise. The
             * line is hidden for the last row and otherwise colored by the next entry's flag, one
             * color for 1 and gray for 0, so a line leading into a reached step is drawn as
             * reached.
             */
            public void bind(OrderStatusProcess process, OrderStatusProcess nextProcess)
            {
                // 设置原点
                if (process.getFlag() == 1)
                {
                    dotImage.setImageResource(R.drawable.temp_yuan);
                }
                else
                {
                    dotImage.setImageResource(R.drawable.temp_yuan_gray);
                }

                if (nextProcess == null)
                {
                    lineView.setVisibility(View.GONE);
                }
                else if (nextProcess.getFlag() == 1)
                {
                    lineView.setVisibility(View.VISIBLE);
                    lineView.setBackgroundColor(Color.parseColor("#03A170"));
                }
                else if (nextProcess.getFlag() == 0)
                {
                    lineView.setVisibility(View.VISIBLE);
                    lineView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }

                titleText.setText(process.getTitle());
                // The step time is formatted by DateFormatUtil.formatTimestamp with a null second
                // argument.
                timeText.setText(DateFormatUtil.formatTimestamp(process.getTime(), null));
                describeText.setText(process.getDetail());
            }
        }
    }
}

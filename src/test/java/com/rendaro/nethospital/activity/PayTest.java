/*
 * Pays orders and products against the stub server through the legacy order pay screen, the
 * product pay screen, a doctor's follow-up service and a web page's directPay bridge call.
 * PayTask.testPaid decides the answer the Alipay call gives: false means cancelled, true means
 * paid, and it is reset to false after every test. Pay screens are started from a placeholder
 * caller, and the intent they queue is then started itself. Outcomes are read from the server's
 * orders, wallet balances, coupons and recorded requests, and from the started-intent queue.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Coupon;
import com.rendaro.nethospital.helper.HelpWordsLoader;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an order or a product, with a coupon and the wallet, Alipay, the result page; a
 * doctor's follow-up service paid with a member card.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * One server for the whole class. Recorded requests build up across its tests, which is why
     * the last test reads the newest syncPayNotify record.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    @After
    public void unpaid() {
        // testPaid is static, so without this reset a paid answer would carry over into the next
        // test.
        PayTask.testPaid = false;
    }

    /**
     * Each call opens a fresh pay screen. AboutUsActivity only serves as an activity to start
     * from, startLegacy is called with request code 101, and the intent it queues is started and
     * settled.
     */
    private static Activity openPay(JsonObject order) {
        Activity caller = AppHost.start(new Intent(AppHost.app(), AboutUsActivity.class));
        // as a consultation's detail screen opens it
        ToPayActivity.startLegacy(caller, order.get("bizId").getAsString(), order.get("bizType").getAsString(),
                order.get("orderId").getAsString(), order.get("orderName").getAsString(), order.get("orderAmount").getAsString(), null, 101);
        Activity pay = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return pay;
    }

    @Test
    public void aliPayAnswersUnpaidAndThePaidAnswerSyncsAndOpensTheResultPage() {
        Account user = AppHost.login("13800001501");
        JsonObject order = server.createOrder(user.userId, "16", null, "布洛芬缓释胶囊", "37.00");
        Activity pay = openPay(order);
        assertNotNull(AppHost.findText(pay.getWindow().getDecorView(), "￥37.00"));

        // Choosing the Alipay row and confirming while testPaid is false gives the cancel toast.
        pay.findViewById(R.id.rl_topay_alipay).performClick();
        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
        // -1 is the value of Activity.RESULT_OK, so the screen reports OK to its caller even
        // though nothing was paid; payStatus stays "0".
        assertEquals(-1, shadowOf(pay).getResultCode());
        assertEquals("0", order.get("payStatus").getAsString());

        PayTask.testPaid = true;
        pay = openPay(order);
        pay.findViewById(R.id.rl_topay_alipay).performClick();
        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        assertEquals("1", order.get("payStatus").getAsString());
        // After a paid answer, the first recorded syncPayNotify carries this order's id. The
        // result page is a CommonWebviewActivity whose url names paySuccess.html and the order's
        // bizId.
        assertEquals(order.get("orderId").getAsString(), server.getRecords("/api/order/syncPayNotify").get(0).get("orderId"));
        Intent result = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.toUri(0), result.toUri(0).contains("paySuccess.html"));
        assertTrue(result.getStringExtra("url").contains("bizId=" + order.get("bizId").getAsString()));
    }

    @Test
    public void aChosenCouponAndTheWalletOrAMemberCardPayTheWholeOrder() {
        Account user = AppHost.login("13800001502");
        // The wallet gets 30.00 while the order costs 40.00, so the wallet alone cannot pay it.
        server.payments().credit(user.userId, "30.00");
        JsonObject order = server.createOrder(user.userId, "16", null, "硝苯地平控释片", "40.00");
        Activity pay = openPay(order);
        String couponRow = ((TextView) pay.findViewById(R.id.tv_topay_coupon)).getText().toString();
        assertEquals("没有可用", couponRow);

        // The pay screen is reopened after binding so that it loads the coupon count again.
        bindCoupon("DRUG10");
        pay = openPay(order);
        assertEquals("1张可用", ((TextView) pay.findViewById(R.id.tv_topay_coupon)).getText().toString());
        HelpWordsLoader.startLoad(null); // as the start chain has it
        AppHost.settle();
        // The coupon row opens the selectCoupon.html page. The page's answer is then played back
        // as RESULT_OK carrying the user's first coupon, parsed into a Coupon, under
        // "selectedCoupon".
        pay.findViewById(R.id.rl_topay_coupon_gotouse).performClick();
        Intent select = AppHost.nextStarted();
        assertTrue(select.toUri(0), select.toUri(0).contains("selectCoupon.html"));
        Coupon chosen = new com.google.gson.Gson().fromJson(server.payments().couponsOf(user.userId).get(0), Coupon.class);
        shadowOf(pay).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectedCoupon", chosen));
        // With the coupon applied, the wallet line shows its whole 30.00. After paying, the
        // balance is 0 and the coupon's status is "1", so the coupon and the wallet together cover
        // the 40.00.
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.tv_topay_wallet_selected_money)).getText().toString());

        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        assertEquals("1", order.get("payStatus").getAsString());
        assertEquals(0, server.payments().balance(user.userId).compareTo(BigDecimal.ZERO));
        assertEquals("1", server.payments().couponsOf(user.userId).get(0).get("status").getAsString());
        assertTrue(AppHost.nextStarted().toUri(0).contains("paySuccess.html"));

        // a doctor's follow-up service from the doctor's page: its services, and the member card pays it
        server.createOrder(user.userId, "14", null, "家庭医生年卡", "298.00").addProperty("payStatus", "1");
        Activity doctor = AppHost.start(new Intent(AppHost.app(), DoctorDetailActivity.class).putExtra("doctorId", "D1001"));
        AppHost.settle();
        // The follow-up row on the doctor's page starts ToPayActivity, which shows the doctor's
        // line, a price of 200.00 and the service section.
        doctor.findViewById(R.id.layout_doctordetail_retinue).performClick();
        ToPayActivity followup = (ToPayActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        assertEquals("王建国/主任医师", ((TextView) followup.findViewById(R.id.tv_doctor_info_line1)).getText().toString());
        assertEquals("200.00", followup.getFollowupService().getPrice());
        assertEquals(View.VISIBLE, followup.findViewById(R.id.layout_topay_service).getVisibility());
        assertEquals("家庭医生年卡", followup.memberCardPay.getSelectedItem().getTitle());
        followup.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        List<JsonObject> orders = server.orders(user.userId);
        // The new order is taken as the last entry of the user's orders. It must name doctor D1001
        // and be paid, with payChannel "7".
        JsonObject bought = orders.get(orders.size() - 1);
        assertEquals("D1001", bought.get("doctorId").getAsString());
        assertEquals("1", bought.get("payStatus").getAsString());
        assertEquals("7", bought.getAsJsonObject("payment").get("payChannel").getAsString());

        // bizType "20" for doctor D1002, started with request code 125, makes the pay screen show
        // an alert that the doctor has not opened the follow-up service.
        ToPayActivity.ToPayIntentBuilder closed = new ToPayActivity.ToPayIntentBuilder();
        closed.setBizType("20");
        closed.setDoctorId("D1002");
        ToPayActivity.start(doctor, closed, 125);
        AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        assertEquals("医生尚未开启随诊服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A coupon code bound through the wallet screen, as the user types it. */
    static void bindCoupon(String code) {
        // Binds through the wallet screen's own field and button. The settle lets the bind request
        // finish before the caller reopens the pay screen.
        Activity wallet = AppHost.start(new Intent(AppHost.app(), com.rendaro.nethospital.activity.myinfo.WalletActivity.class));
        AppHost.settle();
        ((TextView) wallet.findViewById(R.id.et_mycoupon_band)).setText(code);
        wallet.findViewById(R.id.bt_mycoupon_band).performClick();
        AppHost.settle();
    }

    @Test
    public void aProductIsPaidWithItsShippingAddress() {
        Account user = AppHost.login("13800001503");
        // The wallet starts at 1000.00 and product p2 costs 599.00, so a balance of 1000.00 −
        // 599.00 = 401.00 afterwards shows that the wallet paid the whole price.
        server.payments().credit(user.userId, "1000.00");
        JsonObject home = new JsonObject();
        home.addProperty("addrId", "A9");
        home.addProperty("receiver", "李华");
        home.addProperty("receiverPhone", "13800001503");
        home.addProperty("regionId", "310104");
        home.addProperty("region", "上海市 上海市 徐汇区");
        home.addProperty("address", "漕溪北路2号");
        // A1 is the only stored address, and the screen shows it as the region, two spaces, then
        // the street.
        server.addresses(user.userId).add(home);
        Activity caller = AppHost.start(new Intent(AppHost.app(), AboutUsActivity.class));
        ToPayActivity.ToPayIntentBuilder builder = new ToPayActivity.ToPayIntentBuilder();
        builder.setFrom(101);
        builder.setBizType("14");
        builder.setProductId("p2");
        builder.setProductNum("1");
        // from 101, bizType "14", one unit of p2, started with request code 117.
        ToPay4ProductActivity.start(caller, builder, 117);
        Activity pay = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        assertNotNull(AppHost.findText(pay.getWindow().getDecorView(), "￥599.00"));
        assertEquals("上海市 上海市 徐汇区  漕溪北路2号", ((TextView) pay.findViewById(R.id.tv_ship_address)).getText().toString());

        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        assertEquals(0, server.payments().balance(user.userId).compareTo(new BigDecimal("401.00")));
        Intent done = AppHost.nextStarted();
        assertTrue(done.toUri(0), done.toUri(0).contains("paySuccess.html"));
    }

    private static void directPayFromAPage(String params) {
        // Opens a page and calls directPay on the page's JavaScript bridge object with the given
        // params, in the same way the page's script would.
        Activity page = AppHost.start(new Intent(AppHost.app(), CommonWebviewActivity.class)
                .putExtra("url", server.getBaseUrl() + "/h5/memberCardCenter.html"));
        ((HJWebView) page.findViewById(R.id.webview_common)).getJavaScriptObject().directPay(params);
        AppHost.settle();
    }

    @Test
    public void aWebPagesDirectPayGoesToAlipay() {
        Account user = AppHost.login("13800001504");
        JsonObject order = server.createOrder(user.userId, "14", null, "家庭医生年卡", "298.00");
        // the page's own toPay answer, handed to the app
        Map<String, String> toPay = new HashMap<>();
        toPay.put("bizType", "14");
        toPay.put("orderId", order.get("orderId").getAsString());
        toPay.put("payChannel", "11");
        // The toPay answer for payChannel "11" is parsed, and its data JSON, as text, becomes the
        // directPay argument.
        String params = new BaseRequest().parseResponse(PrescriptionOrderTest.post("/api/order/toPay", toPay)).data.toString();
        directPayFromAPage(params);
        AppHost.settle();
        // Unpaid, the bridge call toasts the cancel text and starts a page on orderDetail.html.
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.nextStarted().toUri(0).contains("orderDetail.html"));

        PayTask.testPaid = true;
        directPayFromAPage(params);
        AppHost.settle();
        // The newest syncPayNotify record is checked, because the class-wide server keeps the
        // records of earlier tests too.
        assertEquals(order.get("orderId").getAsString(),
                server.getRecords("/api/order/syncPayNotify").get(server.getRecords("/api/order/syncPayNotify").size() - 1).get("orderId"));
        String result = AppHost.nextStarted().getStringExtra("url");
        assertTrue(result, result.contains("paySuccess.html") && result.contains("orderId=" + order.get("orderId").getAsString()));
    }
}

/*
 * Buys prescribed medicine and mails a sick-leave note against the stub server, from native
 * screens and from web pages through the HJWebView JavaScript bridge. Before every test, a fresh
 * user logs in under a phone number built from a new server id, and one visitor card is stored for
 * them. addRecord files medical records for that visitor. State is checked through the screens or
 * with post(), which calls the API directly and waits for the raw answer that parseResponse reads.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.MedicalRecords;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Buying what a prescription names, and mailing a paper sick-leave note. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionOrderTest {

    private static StubServer server;
    private Account user;
    /**
     * The visitor id the records are filed under; it is new for each test.
     */
    private String patientId;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logInWithAMember() {
        AppHost.freshInstall();
        // Appending a new server id gives each test its own phone number and account.
        user = AppHost.login("1360000" + server.newId());
        patientId = server.newId();
        JsonObject card = new JsonObject();
        card.addProperty("id", patientId);
        card.addProperty("name", "张三");
        card.addProperty("status", "1");
        server.visitors(user.userId).put(patientId, card);
    }

    /**
     * Returns the record the server stored. Tests read its generated id and url fields from it.
     */
    private JsonObject addRecord(String kind, String key, String value) {
        JsonObject fields = new JsonObject();
        fields.addProperty(key, value);
        return server.medicalRecords().add(user.userId, kind, patientId, fields);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What getOrderDetail now answers for the prescription (as the app asks it). */
    static String post(String path, Map<String, String> params) {
        // A one-element array serves as a holder the listener lambda can write into. waitUntil
        // blocks until the answer arrives, and the raw response text is returned.
        final String[] answer = new String[1];
        List<HttpParseListener> listeners = new ArrayList<>();
        listeners.add(response -> answer[0] = response);
        new BaseRequest().requestForm(path, params, listeners);
        AppHost.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aPrescriptionIsBoughtThenCancelledOnItsDetailPage() {
        JsonObject emr = addRecord(MedicalRecords.EMR, "doctorName", "王医生");
        JsonObject prescription = addRecord(MedicalRecords.PRESCRIPTION, "retailPrice", "35.00");
        String emid = emr.get("id").getAsString();
        String id = prescription.get("id").getAsString();
        Intent intent = new Intent(AppHost.app(), EMRChuFangDetailActivity.class);
        // The detail page's url is prescriptionUrl with the emr id, the prescription id and
        // bizType=13 added as query parameters.
        intent.putExtra("url", prescription.get("prescriptionUrl").getAsString() + "?emid=" + emid + "&id=" + id + "&bizType=13");
        // The controller is kept so the screen can be paused and resumed later, once the order
        // exists.
        ActivityController<EMRChuFangDetailActivity> controller = Robolectric.buildActivity(EMRChuFangDetailActivity.class, intent).setup();
        AppHost.settle();
        EMRChuFangDetailActivity detail = controller.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_emr_chufang_detail_right_noOrder).getVisibility());
        assertEquals("购药", text(detail, R.id.tv_emr_chufang_detail_button));

        // Before any order, the button starts BuyMedicineActivity with the 35.00 price and the emr
        // id.
        detail.findViewById(R.id.tv_emr_chufang_detail_button).performClick();
        Intent buy = AppHost.nextStarted();
        assertEquals(BuyMedicineActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("35.00", buy.getStringExtra("orderAmount"));
        assertEquals(emid, buy.getStringExtra("emid"));

        // The order is created by saving the receiving address straight through the API, and its
        // orderId is read from the answer's data.
        Map<String, String> address = new HashMap<>();
        address.put("emId", emid);
        address.put("prescriptiondisposalId", id);
        address.put("receiver", "张三");
        address.put("receiverPhone", "13600000000");
        address.put("address", "中原路1号");
        address.put("region", "上海市 上海市 徐汇区");
        address.put("regionId", "310104");
        address.put("billType", "1");
        String orderId = new BaseRequest().parseResponse(post("/api/drug/saveRecAddressInfo", address))
                .data.getAsJsonObject().get("orderId").getAsString();

        // The pause and resume make the screen show the new order: the button changes to pay, and
        // the address line joins name, phone, region and street, with no space between region and
        // street.
        controller.pause().resume();
        AppHost.settle();
        assertEquals("支付", text(detail, R.id.tv_emr_chufang_detail_button));
        assertEquals(orderId, text(detail, R.id.lv_emr_chufang_detail_text_orderid));
        assertEquals("张三 13600000000 上海市 上海市 徐汇区中原路1号", text(detail, R.id.lv_emr_chufang_detail_text_address));
        detail.findViewById(R.id.tv_emr_chufang_detail_button).performClick();
        Intent pay = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));

        // Cancelling turns the button back to buy, and the server reports the order as
        // buyerCancel.
        detail.findViewById(R.id.lv_emr_chufang_detail_cancleOrder).performClick();
        AppHost.settle();
        assertEquals("购药", text(detail, R.id.tv_emr_chufang_detail_button));
        Map<String, String> order = new HashMap<>();
        order.put("bizType", "13");
        order.put("bizId", id);
        assertEquals("buyerCancel", new BaseRequest().parseResponse(post("/api/order/getOrderDetail", order))
                .data.getAsJsonObject().get("orderStatus").getAsString());

        // a cancelled order cannot be cancelled again
        Map<String, String> cancel = new HashMap<>();
        cancel.put("orderId", orderId);
        assertEquals("statusError", new BaseRequest().parseResponse(post("/api/order/cancelOrder", cancel)).code);
    }

    @Test
    public void aSickNoteIsMailedFromItsPageThenFromTheMailingForm() {
        JsonObject note = addRecord(MedicalRecords.SICK_LEAVE, "price", "5.00");
        String noteId = note.get("id").getAsString();
        Activity page = AppHost.start(CommonWebviewActivity.createIntent(AppHost.app(), note.get("url").getAsString()));
        AppHost.settle();
        HJWebView web = AppHost.find(page.getWindow().getDecorView(), HJWebView.class);

        // A receiver with no phone, address or note id gets a data-error toast, and nextStarted
        // returning null shows that no screen was started.
        web.getJavaScriptObject().selectAddressForSendSickLeave("{\"receiver\":\"张三\"}");
        AppHost.settle();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());

        // With the full address, the note id and bizType "15", the bridge starts ToPayActivity for
        // the note price plus postage.
        web.getJavaScriptObject().selectAddressForSendSickLeave("{\"receiver\":\"张三\",\"receiverPhone\":\"13600000000\","
                + "\"address\":\"中原路1号\",\"region\":\"河南 郑州 中原区\",\"regionId\":\"410102\","
                + "\"sickLeaveId\":\"" + noteId + "\",\"bizType\":\"15\"}");
        AppHost.settle();
        Intent pay = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("15", pay.getStringExtra("bizType"));
        assertEquals("17.00", pay.getStringExtra("orderAmount")); // note 5.00 and postage 12.00

        Intent form = new Intent(AppHost.app(), NoteAddressActivity.class);
        form.putExtra("sickLeaveId", noteId);
        form.putExtra("price", "5.00");
        // The mailing form opens with the same receiver and region the page sent, and shows a
        // 12.00 fee.
        Activity mailing = AppHost.start(form);
        AppHost.settle();
        assertEquals("张三", ((EditText) mailing.findViewById(R.id.et_consignee_name)).getText().toString());
        assertEquals("河南 郑州 中原区", text(mailing, R.id.et_consignee_area));
        assertEquals("12.00元", text(mailing, R.id.tv_shipping_money));

        // The cancel icon empties the receiver, so submitting toasts a request for the receiver
        // before anything is sent. With a new name, it starts ToPayActivity for 5.00 + 12.00 =
        // 17.00 and sets RESULT_OK on the form.
        mailing.findViewById(R.id.iv_cancle).performClick();
        mailing.findViewById(R.id.btn_to_pay).performClick();
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        ((EditText) mailing.findViewById(R.id.et_consignee_name)).setText("李四");
        mailing.findViewById(R.id.btn_to_pay).performClick();
        AppHost.settle();
        pay = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("17.00", pay.getStringExtra("orderAmount"));
        assertEquals(Activity.RESULT_OK, shadowOf(mailing).getResultCode());
    }

    @Test
    public void prescribedMedicineIsBoughtFromThePrescriptionPage() {
        JsonObject emr = addRecord(MedicalRecords.EMR, "doctorName", "王医生");
        JsonObject prescription = addRecord(MedicalRecords.PRESCRIPTION, "retailPrice", "35.00");
        String id = prescription.get("id").getAsString();
        Activity page = AppHost.start(CommonWebviewActivity.createIntent(AppHost.app(), prescription.get("prescriptionUrlNew").getAsString()));
        AppHost.settle();
        // Called with the emr id, the amount and the prescription id, as the prescription page
        // would call it.
        AppHost.find(page.getWindow().getDecorView(), HJWebView.class).getJavaScriptObject()
                .doByMedicine(emr.get("id").getAsString(), "35.00", id);
        Intent buyIntent = AppHost.nextStarted();
        assertEquals(BuyMedicineActivity.class.getName(), buyIntent.getComponent().getClassName());
        Activity buy = AppHost.start(buyIntent);
        AppHost.settle();
        assertEquals("35.00元", text(buy, R.id.tv_price));
        ((EditText) buy.findViewById(R.id.et_consignee_name)).setText("张三");
        ((EditText) buy.findViewById(R.id.et_consignee_phone)).setText("13600000000");
        ((EditText) buy.findViewById(R.id.et_consignee_address)).setText("长安街1号");
        // Name, phone and street are filled but no region has been chosen, so submitting only
        // toasts the request to choose province, city and district.
        buy.findViewById(R.id.tv_to_pay).performClick();
        assertEquals("请选择省-市-区", ShadowToast.getTextOfLatestToast());

        buy.findViewById(R.id.rl_consignee_area).performClick();
        Intent chooseIntent = AppHost.nextStarted();
        Activity choose = AppHost.start(chooseIntent);
        AppHost.settle();
        ListView areas = (ListView) choose.findViewById(R.id.lv_areachoose);
        // The area chooser has three levels. Each round waits for rows, clicks row 0 and settles
        // so the next level loads, which picks the first province, city and district.
        for (int level = 0; level < 3; level++) {
            AppHost.rows(areas);
            areas.performItemClick(null, 0, 0);
            AppHost.settle();
        }
        // The chooser's own result intent is fed back into the buy screen as its result.
        shadowOf(buy).receiveResult(chooseIntent, Activity.RESULT_OK,
                shadowOf(choose).getResultIntent());
        AppHost.settle();
        assertEquals("北京市 北京市 东城区", text(buy, R.id.et_consignee_area));
        // 45.00 − 35.00 = 10.00 of shipping fee is added for the chosen area.
        String total = text(buy, R.id.tv_total_money);
        assertEquals("45.00", total); // the medicine and the shipping fee

        buy.findViewById(R.id.tv_to_pay).performClick();
        // The agreement box must be checked; without it, submitting only toasts.
        assertEquals("您必须同意委托我司代为取药配送才能提交收货信息", ShadowToast.getTextOfLatestToast());
        ((CheckBox) buy.findViewById(R.id.cb_agree)).setChecked(true);
        buy.findViewById(R.id.tv_to_pay).performClick();
        AppHost.settle();
        // Submitting starts ToPayActivity with bizType "13" and the 45.00 total, and the buy
        // screen's result intent carries bizType "13" as well.
        Intent pay = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("13", pay.getStringExtra("bizType"));
        assertEquals(total, pay.getStringExtra("orderAmount"));
        assertEquals("13", shadowOf(buy).getResultIntent().getStringExtra("bizType"));

        Map<String, String> order = new HashMap<>();
        order.put("bizType", "13");
        order.put("bizId", id);
        // The server's order for bizType "13" and this prescription matches the pay intent's
        // orderId and amount and holds the street typed in.
        JsonObject status = new BaseRequest().parseResponse(post("/api/order/getOrderDetail", order)).data.getAsJsonObject();
        assertEquals(pay.getStringExtra("orderId"), status.get("orderId").getAsString());
        assertEquals(total, status.get("orderAmount").getAsString());
        assertEquals("长安街1号", status.getAsJsonObject("receiverAddress").get("address").getAsString());
    }
}

package com.rendaro.nethospital.activity.vipmall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.EditUserAddressActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.ToPay4ProductActivity;
import com.rendaro.nethospital.data.RecentAddress;
import com.rendaro.nethospital.fragment.MainTabMallFragment;
import com.rendaro.nethospital.fragment.MyInfoFragment;
import com.rendaro.nethospital.fragment.UserAddressFragment;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member mall, mall orders, membership, member cards and shipping addresses. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /**
     * Set once in startServer; the tests use it to seed orders, addresses and payments and to read
     * back what was stored.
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

    private static MainDrawerActivity openMain() {
        // Starts the main screen and settles, so its first loads have finished before any tab is
        // tapped.
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        return main;
    }

    /** A link the page's web view is asked to open, as a tap on it would. */
    private static boolean tapLink(Activity page, int webViewId, String url) {
        // getRealWebview gives the WebView inside the custom view; its shadow gives access to the
        // client the page installed. The result is true when the client handles the link itself
        // instead of loading it, and every caller asserts that.
        WebView web = ((HJWebView) page.findViewById(webViewId)).getRealWebview();
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void theMallTabShowsTheReactMall() {
        MainDrawerActivity main = openMain();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab2).performClick(); // jumpType "mall"
        AppHost.settle();
        // The mall tab shows its container, holding a MainTabMallFragment with a React root view
        // inside.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_rn_mall).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_main_rn_mall) instanceof MainTabMallFragment);
        assertNotNull(AppHost.find(main.findViewById(R.id.layout_main_rn_mall), ReactRootView.class));

        // a product page of the mall (a React screen) switches the main screen to a mall tab
        MyApplication.getRnPackage().getRnModel().jump2product("p1");
        // The product screen started by jump2product is started here, so that the next bridge call
        // comes from a running mall screen.
        AppHost.start(AppHost.nextStarted());
        // selectMallTab with "2" starts the main screen again, with jumpType "mall" and the same
        // targetTab "2" as extras.
        MyApplication.getRnPackage().getRnModel().rnInvokeNative("selectMallTab", "2", null);
        AppHost.settle();
        Intent back = AppHost.nextStarted();
        assertEquals(MainDrawerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("mall", back.getStringExtra("jumpType"));
        assertEquals("2", back.getStringExtra("targetTab"));
    }

    @Test
    public void theNativeMallListsTheServersCategoriesAndProductsAndAProductLinkOpensItsPayScreen() {
        Activity mall = AppHost.start(new Intent(AppHost.app(), VipMallActivity.class));
        AppHost.settle();
        TabLayout tabs = (TabLayout) mall.findViewById(R.id.tabs);
        // The server gives two categories; the second tab's title is 体检.
        assertEquals(2, tabs.getTabCount());
        assertEquals("体检", tabs.getTabAt(1).getText().toString());
        ListView list = AppHost.find(mall.findViewById(R.id.viewpager), ListView.class);
        assertNotNull(AppHost.findText(list, "家庭医生年卡"));
        // The first row view is clicked at position 1 because the pull header takes position 0.
        list.performItemClick(AppHost.rows(list).get(0), 1, 0); // position 0 is the pull header
        Intent page = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        // A product row opens the generic web screen at the server's product page for p1.
        assertEquals(server.getBaseUrl() + "/h5/product.html?productId=p1", page.getStringExtra("url"));

        AppHost.login("13800001601");
        Activity detail = AppHost.start(new Intent(AppHost.app(), VipMallDetailActivity.class)
                .putExtra("url", server.getBaseUrl() + "/h5/product.html?productId=p2"));
        AppHost.settle();
        // A products link carries the id p2, a count of 1, a name and a price; the client answers
        // by starting the pay screen with productId p2.
        assertTrue(tapLink(detail, R.id.wv_vipmall_webview, "sjkb://products?productsId=p2&productNum=1&productName=x&salePrice=1"));
        Intent pay = AppHost.nextStarted();
        assertEquals(ToPay4ProductActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("p2", pay.getStringExtra("productId"));
        // the pay screen hands back the order's detail page, which opens next
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("orderDetailUrl", server.getBaseUrl() + "/h5/orderDetail.html?orderId=D1"));
        Intent order = AppHost.nextStarted();
        assertEquals(MallOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getStringExtra("url").endsWith("orderId=D1"));
    }

    @Test
    public void aProductPagesCustomerServiceLinkOpensTheDialerWithItsNumber() {
        Activity detail = AppHost.start(new Intent(AppHost.app(), VipMallDetailActivity.class)
                .putExtra("url", server.getBaseUrl() + "/h5/product.html?productId=p2"));
        AppHost.settle();
        // A tel link first shows a confirm dialog; only its positive button starts the dialer,
        // with ACTION_DIAL and tel:4001234567.
        assertTrue(tapLink(detail, R.id.wv_vipmall_webview, "sjkb://tel?no=4001234567"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void myOrdersListTheUsersOrdersAndOnlyAnUnpaidOneIsCancelled() {
        Account user = AppHost.login("13800001602");
        // bizType "14" is the type the membership test later finds on a bought card. The returned
        // object is the server's own record, so later edits and the server's changes show on the
        // same object.
        JsonObject card = server.createOrder(user.userId, "14", null, "家庭医生年卡", "298.00");
        JsonObject drugs = server.createOrder(user.userId, "16", null, "布洛芬缓释胶囊", "37.00");
        // Marks the drugs order as paid, so that only the card order stays unpaid.
        drugs.addProperty("payStatus", "1");
        Activity orders = AppHost.start(new Intent(AppHost.app(), MallOrderListActivity.class));
        AppHost.settle();
        ListView list = AppHost.find(orders.findViewById(R.id.lv_mall_order_list), ListView.class);
        List<View> rows = AppHost.rows(list);
        // Both seeded orders appear as rows, and the drugs order's id is shown among them.
        assertEquals(2, rows.size());
        assertNotNull(AppHost.findText(list, drugs.get("orderId").getAsString()));

        list.performItemClick(rows.get(0), 1, 0); // the mall order, after the pull header
        Intent detailIntent = AppHost.nextStarted();
        assertEquals(MallOrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = AppHost.start(detailIntent);
        AppHost.settle();
        // Cancels the paid drugs order first and the unpaid card order second, each through its
        // own link and confirm dialog.
        for (JsonObject order : new JsonObject[]{drugs, card}) {
            assertTrue(tapLink(detail, R.id.wv_mallorder_web, "sjkb://cancelOrder?orderId=" + order.get("orderId").getAsString()));
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.settle();
        }
        assertFalse(drugs.has("orderStatus")); // paid: the server refuses
        // Only the unpaid card gains orderStatus "buyerCancel".
        assertEquals("buyerCancel", card.get("orderStatus").getAsString());
    }

    @Test
    public void joiningMembershipOpensTheMemberPageAndBuysTheCardWithTheWallet() {
        Account user = AppHost.login("13800001603");
        // Credits 300.00 to the wallet, enough for the 298.00 card.
        server.payments().credit(user.userId, "300.00");
        MainDrawerActivity main = openMain();
        AppHost.advance(300);
        // The React mall has to be up before its bridge methods are called.
        main.findViewById(R.id.layout_home_tab2).performClick(); // the React Native mall, whose page calls the bridge
        AppHost.settle();
        MyApplication.getRnPackage().getRnModel().jump2JoinMember();
        AppHost.settle();
        Intent join = AppHost.nextStarted();
        assertEquals(CommonReactActivity.class.getName(), join.getComponent().getClassName());
        // The type is passed as the assertion message, so a failure shows the value; either member
        // page is accepted.
        assertTrue(join.getStringExtra("type"), join.getStringExtra("type").matches("joinMember|memberDetail"));

        // Buys product p1 at 298.00, with "1" as the fourth argument and the rest empty.
        MyApplication.getRnPackage().getRnModel().buyMembershipCard("p1", "298.00", "家庭医生年卡", "1", "", "", "", "", "", "");
        AppHost.settle();
        Activity pay = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        assertTrue(pay instanceof ToPay4ProductActivity);
        // The pay screen shows the card's price with the ￥ sign.
        assertNotNull(AppHost.findText(pay.getWindow().getDecorView(), "￥298.00"));
        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        // Paying with the wallet leaves one order, with the card's bizType "14" and payStatus "1".
        JsonObject bought = server.orders(user.userId).get(0);
        assertEquals("14", bought.get("bizType").getAsString());
        assertEquals("1", bought.get("payStatus").getAsString());
    }

    @Test
    public void theMePageCountsAndOpensAddressesMemberCardsBindingAndMedicalServices() {
        Account user = AppHost.login("13800001604");
        JsonObject card = server.createOrder(user.userId, "14", null, "家庭医生年卡", "298.00");
        // A paid bizType "14" order counts as one member card on the me page.
        card.addProperty("payStatus", "1");
        JsonObject home = new JsonObject();
        home.addProperty("addrId", "A1");
        // One stored address, so the address count reads "1".
        server.addresses(user.userId).add(home);
        MainDrawerActivity main = openMain();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab4).performClick(); // jumpType "userCenter"
        AppHost.settle();
        MyInfoFragment me = (MyInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        View root = me.getView();
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_address_num)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_memberCard_num)).getText().toString());

        root.findViewById(R.id.layout_myinfo_order_tab1).performClick(); // the web order list, unpaid tab
        // Each entry is checked through the intent it starts. Web entries carry a url; React pages
        // carry a type.
        assertEquals(server.getBaseUrl() + "/h5/orderList.html?status=0", AppHost.nextStarted().getStringExtra("url"));
        root.findViewById(R.id.layout_fragment_myinfo_address).performClick();
        // The address page URL comes from the stub server's helpwords.json data, the same source
        // the app reads it from.
        assertEquals(server.data("helpwords.json").getAsJsonObject().get("addressUrl").getAsString(),
                AppHost.nextStarted().getStringExtra("url"));
        root.findViewById(R.id.layout_fragment_myinfo_membercard).performClick();
        // The member card entry needs a settle before it starts its screen; the binding entry
        // below does the same.
        AppHost.settle();
        assertEquals("memberCard", AppHost.nextStarted().getStringExtra("type"));
        root.findViewById(R.id.ll_service_bind).performClick();
        AppHost.settle();
        assertEquals("bindMemberCard", AppHost.nextStarted().getStringExtra("type"));
        root.findViewById(R.id.ll_doctor_service).performClick();
        // The medical service entry also takes its URL from helpwords.json.
        assertEquals(server.data("helpwords.json").getAsJsonObject().get("myMedicalServiceUrl").getAsString(),
                AppHost.nextStarted().getStringExtra("url"));
    }

    private static Activity editAddress() {
        // Presets the region id and name, so a test only has to fill in the name, phone and street
        // before saving.
        RecentAddress address = new RecentAddress();
        address.setRegionId("310104");
        address.setRegion("上海市 上海市 徐汇区");
        Activity edit = AppHost.start(new Intent(AppHost.app(), EditUserAddressActivity.class)
                .putExtra("builder", new UserAddressFragment.UserAddressBuilder().setAddress(address)));
        AppHost.settle();
        return edit;
    }

    @Test
    public void aNewShippingAddressIsSavedAndAWrongPhoneIsRefused() {
        Account user = AppHost.login("13800001605");
        Activity edit = editAddress();
        ((TextView) edit.findViewById(R.id.et_useraddress_new_name)).setText("李华");
        ((TextView) edit.findViewById(R.id.et_useraddress_new_phone)).setText("电话");
        ((TextView) edit.findViewById(R.id.et_useraddress_new_address)).setText("漕溪北路2号");
        // The title bar's right button saves the address.
        edit.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        // With a phone of non-digits the screen stays open and nothing is stored.
        assertFalse(edit.isFinishing());
        assertTrue(server.addresses(user.userId).isEmpty());

        ((TextView) edit.findViewById(R.id.et_useraddress_new_phone)).setText("13800001605");
        edit.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        // With a valid phone the screen finishes and one address is stored. The result intent
        // carries a RecentAddress whose addrId matches the server's record.
        assertTrue(edit.isFinishing());
        JsonObject saved = server.addresses(user.userId).get(0);
        assertEquals("漕溪北路2号", saved.get("address").getAsString());
        RecentAddress result = (RecentAddress) shadowOf(edit).getResultIntent().getSerializableExtra("address_info");
        assertEquals(saved.get("addrId").getAsString(), result.getAddrId());

        Activity empty = editAddress();
        // An empty form is refused with a toast asking for the receiver, and the server still
        // holds only the one earlier address.
        empty.findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.addresses(user.userId).size());
    }
}

/*
 * Drives drug screens against the stub server under Robolectric: the drug detail's two web tabs
 * and share menu, the nearby-pharmacy page's location parameters, the home search button, and an
 * order's goods list. Each test starts activities through AppHost, lets queued work run with
 * settle, and reads outcomes from Robolectric shadows (last loaded URL, latest dialog, latest
 * toast) or from the intents AppHost records as started. The server is fetched once per class and
 * shared by every test, and app state is reset before each test.
 */
package com.rendaro.nethospital.activity.drugstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.helper.PreferenceHelper;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drug pages, nearby pharmacies and the pharmacy search, and an order's goods. */
@RunWith(RobolectricTestRunner.class)
public class DrugPagesTest {

    /**
     * Shared by all tests in the class; page URLs are checked against its base URL, so pages must
     * be loaded from it.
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

    /**
     * HJWebView wraps a platform WebView, and the URL is read from that inner view's Robolectric
     * shadow, which keeps the last URL passed to it.
     */
    private static String loadedUrl(HJWebView webView) {
        return shadowOf(webView.getRealWebview()).getLastLoadedUrl();
    }

    @Test
    public void drugDetailLoadsBothTabsAndSharesTheServersDrugInfo() {
        GoodsDetailActivity detail = (GoodsDetailActivity) AppHost.start(
                new Intent(AppHost.app(), GoodsDetailActivity.class).putExtra("id", "m2"));
        AppHost.settle();
        HJWebView web = (HJWebView) detail.findViewById(R.id.webview);
        // startsWith lets the page append more query parameters after medicineId=m2.
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith(server.getBaseUrl() + "/h5/medicineInfo.html?medicineId=m2"));
        // The detail tab reuses the same web view, so the check is that its last loaded URL
        // switched to the details page.
        detail.findViewById(R.id.tv_goods_detail_detail).performClick();
        assertTrue(loadedUrl(web).startsWith(server.getBaseUrl() + "/h5/medicineDetails.html?medicineId=m2"));

        detail.findViewById(R.id.iv_goods_detail_share).performClick();
        AppHost.settle();
        // The share click opens a menu dialog whose title must be the drug name the server returns
        // for m2.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("复方氨酚烷胺片", shadowOf(menu).getTitle().toString());
        // Choosing the first entry must end in the success toast once queued work has run.
        shadowOf(menu).clickOnItem(0);
        AppHost.settle();
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearbyPharmaciesPageGetsTheStoredLocation() {
        // Both preference keys are used exactly as written; the page URL must then carry these two
        // values as longitude and latitude parameters.
        PreferenceHelper.setString("key_location_logitude", "116.4");
        PreferenceHelper.setString("key_location_latiude", "39.9");
        String url = server.getBaseUrl() + "/h5/nearPharmacyMap.html";
        Activity around = AppHost.start(new Intent(AppHost.app(), AroundDrugStoreActivity.class).putExtra("url", url));
        // No settle call comes before this read, so the URL has to be loaded while the activity
        // starts.
        String loaded = loadedUrl((HJWebView) around.findViewById(R.id.wv_around_drug_store));
        assertTrue(loaded, loaded.startsWith(url) && loaded.contains("longitude=116.4") && loaded.contains("latitude=39.9"));
    }

    @Test
    public void homeTabSearchOpensThePharmacySearchPage() {
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        // Draining the recorded starts until none is left makes the next nextStarted return only
        // what the search click starts.
        while (AppHost.nextStarted() != null) {
            // the guide and other screens the main screen opens on a first start
        }
        main.findViewById(R.id.btn_title_bar_search).performClick();
        Intent page = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page name is searched in the whole intent URI, so it may sit in any extra.
        assertTrue(page.toUri(0), page.toUri(0).contains("pharmacySearch.html"));
    }

    @Test
    public void anOrdersGoodsListComesFromTheServer() {
        Account user = AppHost.login("13800001404");
        // The goods row is added to the object createOrder returns, and the list screen must then
        // show exactly that one row.
        JsonObject order = server.createOrder(user.userId, "16", null, "布洛芬缓释胶囊", "37.00");
        JsonArray goods = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("medicineId", "m1");
        row.addProperty("medicineName", "布洛芬缓释胶囊");
        row.addProperty("salePrice", "18.50");
        row.addProperty("quantity", "2");
        goods.add(row);
        order.add("goods", goods);
        // Any activity can be the context for JavaScriptObject; this one only hosts the call.
        Activity page = AppHost.start(new Intent(AppHost.app(), com.rendaro.nethospital.activity.AboutUsActivity.class));
        new JavaScriptObject(page, null).showGoodsList(order.get("orderId").getAsString());
        // showGoodsList only records a start, so the test launches that intent itself to get the
        // list screen.
        Activity list = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        ListView rows = (ListView) list.findViewById(R.id.lv_cart_goodslist_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(AppHost.findText(rows.getAdapter().getView(0, null, rows), "布洛芬缓释胶囊") instanceof TextView);
    }
}

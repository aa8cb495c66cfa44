/*
 * Exercises the main screen's content hosts under Robolectric against one shared stub server: the
 * article tab opened by a React Native call, the home tab's unread icon and activity dialog, the
 * consult tab's banners, and the hybrid web page's query, cookie and JavaScript bridge. Each test
 * starts from AppHost.freshInstall, opens an activity, lets AppHost.settle run pending work, and
 * then reads fragments, views, shadows or the events recorded for the script. The server's data
 * files supply the expected URLs, so the assertions follow that data rather than fixed values.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.JavaScriptObject;
import com.rendaro.nethospital.fragment.ArticleFragment;
import com.rendaro.nethospital.fragment.MainTabHomeFragment;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.MessageEndpoints;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article and home tabs (React Native), the consult tab's banners, hybrid pages. */
@RunWith(RobolectricTestRunner.class)
public class ContentHostTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
        // MainScreenTest shows the new-function guide is hidden once this preference holds the
        // current version code, so storing it here keeps the guide from covering the tabs these
        // tests click.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
    }

    /**
     * Settling before returning lets fragment transactions and the first server replies finish
     * before any view is read.
     */
    private static MainDrawerActivity openMain() {
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        return main;
    }

    @Test
    public void reactPageOpensTheArticleTabOnATopic() {
        MainDrawerActivity main = openMain();
        AppHost.advance(300); // tab switches are locked for 300 ms after each
        RnModel rn = MyApplication.getRnPackage().getRnModel();
        // Calls the native method the way the React Native script would; "3" is the topic id that
        // must reach the article page.
        rn.rnInvokeNative("selectArticleTab", "3", null);
        AppHost.settle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_main_rn_article);
        assertTrue(shown instanceof ArticleFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_rn_article).getVisibility());
        ReactRootView subject = AppHost.find(shown.getView(), ReactRootView.class);
        assertEquals("subject", subject.getLaunchOptions().getString("type"));
        // The emitter in this test setup is an EventRecorder, so every event sent to the script
        // can be read back in order.
        List<DeviceEventManagerModule.Event> events = ((DeviceEventManagerModule.EventRecorder) rn.getContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).getEvents();
        // More than one matching event is accepted, but each one must carry exactly "3", and at
        // least one must exist.
        int toTopic = 0;
        for (DeviceEventManagerModule.Event event : events) {
            if ("gotoSubjectPageWithTagId".equals(event.name)) {
                assertEquals("the page is told the topic, and no other", "3", event.data);
                toTopic++;
            }
        }
        assertTrue(toTopic > 0);
    }

    @Test
    public void homeTabShowsTheUnreadDotAndTheServersActivityPage() throws Exception {
        Account user = AppHost.login("13900000201");
        // The message is sent before the main screen opens, so the first load already sees an
        // unread item and picks the red-dot icon.
        MessageEndpoints.of(server).send(user.userId, "order", "订单消息", "您的药品已发货", "web", server.getBaseUrl() + "/h5/order.html");
        MainDrawerActivity main = openMain();
        MainTabHomeFragment home = (MainTabHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_main_rn_home);
        assertEquals("home", AppHost.find(home.getView(), ReactRootView.class).getLaunchOptions().getString("type"));
        ImageButton messages = (ImageButton) home.getView().findViewById(R.id.ibtn_title_bar_message);
        // The drawable's source resource id is the only way to tell the red-dot icon from the
        // plain one.
        assertEquals(R.drawable.ico_shouye_xiaoxihongdian, shadowOf(messages.getDrawable()).getCreatedFromResId());

        // the activity page shows once it has loaded
        Field field = MainTabHomeFragment.class.getDeclaredField("activityDialog");
        field.setAccessible(true);
        Dialog dialog = (Dialog) field.get(home);
        WebView page = AppHost.find(dialog.findViewById(R.id.webview_dialog), HJWebView.class).getRealWebview();
        String url = server.data("activity.json").getAsJsonObject().get("activityUrl").getAsString();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView does not really load pages, so the test calls the client's
        // onPageFinished itself, which is what makes the dialog show.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void consultTabBannersOpenTheirPageArticleAndDoctor() {
        MainDrawerActivity main = openMain();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab1).performClick(); // jumpType "consult"
        AppHost.settle();
        ViewPager pager = AppHost.find(main.findViewById(R.id.sv_main_home_doctors), ViewPager.class);
        // One label per slide; the loop below expects exactly three slides.
        String[] opened = new String[3];
        for (int slide = 0; slide < 3; slide++) {
            // instantiateItem builds each slide's view directly, so no paging or scrolling is
            // needed to reach slides 1 and 2.
            View banner = (View) pager.getAdapter().instantiateItem(pager, slide);
            banner.performClick();
            Intent next = AppHost.nextStarted();
            opened[slide] = next.getComponent().getShortClassName() + " " + next.getExtras().get(
                    next.hasExtra("url") ? "url" : next.hasExtra("articleId") ? "articleId" : "doctorId");
        }
        // Slide order comes from the server's banner data: a doctor, then a page, then an article.
        assertEquals(".activity.DoctorDetailActivity D1001", opened[0]);
        assertEquals("com.rendaro.common.activity.CommonWebviewActivity " + server.getBaseUrl() + "/h5/consultActivity.html", opened[1]);
        assertEquals(".activity.ArticleInfoActivity 101", opened[2]);
    }

    @Test
    public void hybridPageCarriesTheSessionAndDeviceAndItsBridgeOpensPages() {
        Account user = AppHost.login("13900000202");
        String url = server.getBaseUrl() + "/h5/pharmacy.html";
        Activity web = AppHost.start(new Intent(AppHost.app(), CommonWebviewActivity.class).putExtra("url", url));
        AppHost.settle();
        HJWebView page = AppHost.find(web.getWindow().getDecorView(), HJWebView.class);
        String loaded = shadowOf(page.getRealWebview()).getLastLoadedUrl();
        // Only the prefix is checked; the phoneModel value after it depends on the device
        // Robolectric reports.
        assertTrue(loaded, loaded.startsWith(url + "?deviceId=" + MyApplication.getImei() + "&phoneModel="));
        // The session id must be put in a cookie for the server's own host before the page loads.
        assertTrue(CookieManager.getInstance().getCookie(url).contains(MyApplication.getSessionId()));
        assertEquals(MyApplication.getSessionId(), page.getJavaScriptObject().getClientSessionId());

        // A bridge call from the page opens the article detail screen with the given id.
        page.getJavaScriptObject().startActivity(JavaScriptObject.ARTICLE_DETAIL, "102");
        AppHost.settle();
        assertEquals("102", AppHost.nextStarted().getStringExtra("articleId"));
        page.getJavaScriptObject().closeAppWeb();
        AppHost.settle();
        // closeAppWeb finishes the activity that hosts the page.
        assertTrue(web.isFinishing());
        assertTrue(user.userId.length() > 0);
    }

    @Test
    public void anotherHostsPageIsNotGivenTheSession() {
        AppHost.login("13900000203");
        // A host other than the stub server's, so the session must stay off its cookies.
        String url = "http://www.wenjuan.com/s/bmU3m2/";
        AppHost.start(new Intent(AppHost.app(), CommonWebviewActivity.class).putExtra("url", url));
        AppHost.settle();
        String cookie = CookieManager.getInstance().getCookie(url);
        // A missing cookie counts as a pass, as does one without the session id.
        assertTrue(cookie, cookie == null || !cookie.contains(MyApplication.getSessionId()));
    }
}

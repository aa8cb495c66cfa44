/*
 * Checks the main screen's bottom bar and the new-function guide against the stub server. The
 * first test logs in by opening a server session directly, puts two items in the cart, and expects
 * each tab label, the cart badge and the fragment each tab shows to follow the indexBottomMenu
 * array of the server's help words. The second test expects the guide on a first start, hidden
 * after taps, its version stored, and hidden on the next start.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.CommonWebViewFragment;
import com.rendaro.nethospital.fragment.ConsultFragment;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen's bottom bar from the server's help words, its badges and tabs, the guide. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    private MainDrawerActivity openMain() {
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        return main;
    }

    /**
     * The five tab views in bar order; the test matches index i to entry i of indexBottomMenu.
     */
    private static final int[] TABS = {R.id.layout_home_tab0, R.id.layout_home_tab1, R.id.layout_home_tab2,
            R.id.layout_home_tab3, R.id.layout_home_tab4};

    @Test
    public void bottomBarShowsTheServersMenuWithTheCartCountAndSwitchesTabs() {
        Account user = server.createUser("86", "13800000004");
        // The session is opened on the server directly and handed to the app, instead of going
        // through the login screen.
        MyApplication.setSessionId(server.openSession(user.userId).id);
        // Loads the user's info with no callback; settling afterwards lets the request finish.
        AppApi.fetchUserInfo(null);
        AppHost.settle();
        // Two of one item, so the cart badge should read a count of 2.
        server.cart(user.userId).put("m1", 2);
        // Marks the guide as seen for this version so it does not cover the bar.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);

        MainDrawerActivity main = openMain();
        JsonArray menu = server.data("helpwords.json").getAsJsonObject().getAsJsonArray("indexBottomMenu");
        for (int i = 0; i < TABS.length; i++) {
            TextView label = (TextView) main.findViewById(TABS[i]).findViewById(R.id.tv_main_bottom_bar_tab);
            assertEquals(menu.get(i).getAsJsonObject().get("title").getAsString(), label.getText().toString());
        }
        // Index 3 is the cart tab, which the next assertion confirms from the menu's jumpType.
        int cartTab = 3;
        assertEquals("shoppingCart", menu.get(cartTab).getAsJsonObject().get("jumpType").getAsString());
        // The badge text is the count padded with a leading space, " 2" for two items.
        View badge = AppHost.findText(main.findViewById(TABS[cartTab]), " 2");
        assertNotNull("cart badge with the padded count", badge);
        assertEquals(View.VISIBLE, badge.getVisibility());

        AppHost.advance(300); // tab switches are locked for 300 ms after each
        main.findViewById(TABS[1]).performClick();
        AppHost.settle();
        // Tab switches replace the fragment in layout_main.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        assertTrue(shown instanceof ConsultFragment);

        AppHost.advance(300);
        main.findViewById(TABS[cartTab]).performClick();
        AppHost.settle();
        shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        assertTrue(shown instanceof CommonWebViewFragment);
        // The cart tab shows a web fragment whose url argument is the menu entry's targetUrl.
        assertEquals(menu.get(cartTab).getAsJsonObject().get("targetUrl").getAsString(),
                shown.getArguments().getString("url"));
    }

    @Test
    public void newFunctionGuideShowsOncePerVersion() {
        MainDrawerActivity main = openMain();
        View guide = main.findViewById(R.id.layout_main_new_function_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide image is tapped seven times before the guide is expected to be gone.
        for (int i = 0; i < 7; i++) {
            main.findViewById(R.id.iv_main_new_function_guide).performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(AppConfig.getInstance().versionCode, PreferenceHelper.getInt("key_new_function_guide"));

        // A second start reads the stored version code and keeps the guide hidden.
        assertEquals(View.GONE, openMain().findViewById(R.id.layout_main_new_function_guide).getVisibility());
    }
}

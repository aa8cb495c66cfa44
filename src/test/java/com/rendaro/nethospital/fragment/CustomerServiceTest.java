/*
 * One Robolectric test that logs in by opening a server session directly and setting its id in the
 * app, then taps help on the "my" tab. It checks that the React page it opens receives the type,
 * the session id and the server base URL as launch options. The page's React root view is found by
 * a depth-first search of the content view.
 */
package com.rendaro.nethospital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.CommonReactActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The help button of "my" opens the online customer service page (React Native) with the session. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /**
     * Set once in startServer and used to create the user and session and to compare the base URL.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Test
    public void helpOpensTheOnlineServicePage() {
        // This class has no @Before, so the test resets the app itself.
        AppHost.freshInstall();
        Account user = server.createUser("86", "13500000059");
        String sessionId = server.openSession(user.userId).id;
        // Sets the session id directly, so the app is logged in without the login screen.
        MyApplication.setSessionId(sessionId);
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab4).performClick();
        AppHost.settle();
        main.findViewById(R.id.btn_fragment_myinfo_help).performClick();
        Intent help = AppHost.nextStarted();
        assertEquals(CommonReactActivity.class.getName(), help.getComponent().getClassName());

        Activity page = AppHost.start(help);
        ReactRootView root = reactRoot(page.findViewById(android.R.id.content));
        assertEquals("onlineCS", root.getLaunchOptions().getString("type"));
        assertEquals(sessionId, root.getLaunchOptions().getString("sessionId"));
        // The page is handed the stub server's base URL under gBaseUrl.
        assertEquals(server.getBaseUrl(), root.getLaunchOptions().getString("gBaseUrl"));
    }

    private static ReactRootView reactRoot(View view) {
        // Searches depth-first and returns the first ReactRootView found, or null. A view that is
        // not a ViewGroup fails the loop condition at once and adds no children.
        if (view instanceof ReactRootView) {
            return (ReactRootView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReactRootView found = reactRoot(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

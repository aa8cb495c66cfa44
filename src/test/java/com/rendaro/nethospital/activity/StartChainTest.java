/*
 * Tests of what the launcher does on start: loading config, registering push, reporting the
 * channel, installing a React Native bundle, and choosing between the guide pages and the splash
 * ad after a two-second wait. Each test starts from a fresh install with storage permission
 * granted, and launchAndWait returns whichever screen the launcher opens next. Storing the version
 * code under "key_guide" decides the branch: without it the guide shows and then stores it itself,
 * with it the ad shows. The ad either forwards its link through the main screen to a web page or,
 * left alone for three seconds, opens the main screen with no link.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.rendaro.common.rn.RnBundlePaths;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.NextIntent;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.service.GetuiPushService;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.common.activity.CommonWebviewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's chain (config, push, channel, RN bundle), the guide pages, the splash ad. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void allowStorage() {
        AppHost.freshInstall();
        // Granted before every launch; the checks below look for the bundle and the ad picture as
        // files.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the launcher, asserts nothing opens before two seconds, advances the clock by 2000 ms
     * and returns the next started intent, which may be null.
     */
    private Intent launchAndWait() {
        AppHost.start(new Intent(AppHost.app(), NavigateActivity.class));
        AppHost.settle();
        assertNull("nothing opens before the 2 s splash", AppHost.nextStarted());
        AppHost.advance(2000);
        return AppHost.nextStarted();
    }

    @Test
    public void launchLoadsConfigRegistersPushReportsChannelAndInstallsBundle() {
        // The server is shared by all tests and keeps its records, so the count is taken first and
        // only the growth is checked.
        int reportsBefore = server.getRecords("/api/common/saveAppChannel").size();
        launchAndWait();

        assertFalse(PreferenceHelper.getString("key_words_help").isEmpty());
        List<Map<String, String>> reports = server.getRecords("/api/common/saveAppChannel");
        assertEquals(reportsBefore + 1, reports.size());
        // The last report carries the build's channel prefixed with "huanzhe-".
        assertEquals("huanzhe-" + AppConfig.getInstance().channel, reports.get(reports.size() - 1).get("channel"));
        assertEquals("TRUE", PreferenceHelper.getString("NavigateActivity_doStatistics"));
        assertEquals(GetuiPushService.class, PushManager.getInstance().getPushServiceClass());
        assertFalse(PushManager.getInstance().getClientid(AppHost.app()).isEmpty());
        // The bundle file must exist under the RN root directory and its version must be stored.
        assertTrue(new File(RnBundlePaths.getRootDir() + "bundle/index.android.bundle").exists());
        assertEquals("5.2.2", PreferenceHelper.getString("key_rn_bundle_version"));
    }

    @Test
    public void firstStartShowsTheGuideOnceAndItsLastPageOpensTheMainScreen() {
        Intent next = launchAndWait();
        assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = AppHost.start(next);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        // Jumps straight to the last page without smooth scrolling.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppHost.settle();
        // Every child view that has a click listener is clicked, instead of looking up which child
        // is the current page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        assertEquals(MainDrawerActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The guide stores the version code under "key_guide", which is why the second launch
        // below does not show it again.
        assertEquals(AppConfig.getInstance().versionCode, PreferenceHelper.getInt("key_guide"));

        next = launchAndWait();
        assertNotEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adIsShownAndItsLinkOpensTheWebPageFromTheMainScreen() {
        // Marking the guide as seen for this version sends the launch on to the ad.
        PreferenceHelper.setInt("key_guide", AppConfig.getInstance().versionCode);
        Intent next = launchAndWait();
        assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
        // The ad picture has been saved to a file before the ad opens.
        assertTrue(new File(next.getStringExtra("picPath")).exists());
        String detailUrl = next.getStringExtra("detailUrl");
        assertEquals(server.getBaseUrl() + "/h5/advertisement.html", detailUrl);

        Activity ad = AppHost.start(next);
        ad.findViewById(R.id.iv_advertisement).performClick();
        Intent main = AppHost.nextStarted();
        // The click passes the link on to the main screen as a "web2" next intent with "from" 100.
        assertEquals(100, main.getIntExtra("from", 0));
        assertEquals("web2", ((NextIntent) main.getParcelableExtra("nextIntent")).getType());

        // Starting the main screen with that intent makes it open the web view for the same URL.
        AppHost.start(main);
        Intent web = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(detailUrl, web.getStringExtra("url"));
    }

    @Test
    public void adTimerOpensTheMainScreenWithoutALink() {
        PreferenceHelper.setInt("key_guide", AppConfig.getInstance().versionCode);
        Activity ad = AppHost.start(launchAndWait());
        // Advancing 3000 ms lets the ad's timer run out without any click.
        AppHost.advance(3000);
        Intent main = AppHost.nextStarted();
        assertEquals(MainDrawerActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("nextIntent"));
        assertTrue(ad.isFinishing());
    }
}

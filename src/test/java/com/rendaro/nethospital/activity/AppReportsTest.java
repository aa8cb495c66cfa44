/*
 * Robolectric tests that check what MainDrawerActivity reports on resume by counting the requests
 * a stub server records. Services the app starts are run through AppHost, and runReceiverService
 * picks the ReceiverService start out of them; that start is where the client-id upload is
 * observed. Counts are read before each step and compared afterwards, so records left by earlier
 * steps or tests do not matter.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.service.ReceiverService;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every screen reports when it comes to the front (activity, push id, analytics). */
@RunWith(RobolectricTestRunner.class)
public class AppReportsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
        // Stores the current version code under the guide key before any screen opens.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The ReceiverService start the app asked for, run as the system would; null when none. */
    private Intent runReceiverService() {
        Intent found = null;
        // Every pending start is run, not just the match. When several ReceiverService starts are
        // queued, the last one is returned.
        for (Intent started : AppHost.runStartedServices()) {
            if (ReceiverService.class.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return found;
    }

    @Test
    public void resumeReportsTheAppActiveAndThePushIdAtMostEveryThirtyMinutes() {
        AppHost.start(new Intent(AppHost.app(), NavigateActivity.class));
        AppHost.settle();
        // Drains the launch's service starts before the counts below are taken, and leaves the
        // push client id in place to compare against.
        runReceiverService(); // the push service handed its new client id on
        String clientId = PushManager.getInstance().getClientid(AppHost.app());

        // Baselines are taken after launch, so only what the main screen's setup adds is counted.
        int actives = server.getRecords("/api/common/saveAppActive").size();
        int updates = server.getRecords("/api/common/updateClientId").size();
        ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        AppHost.settle();

        List<Map<String, String>> activeReports = server.getRecords("/api/common/saveAppActive");
        assertEquals(actives + 1, activeReports.size());
        Map<String, String> report = activeReports.get(activeReports.size() - 1);
        // Resolution is sent as two numbers joined by an underscore, e.g. 480_800.
        assertTrue(report.get("resolution").matches("\\d+_\\d+"));
        assertFalse(report.get("phoneModel").isEmpty());

        // The id upload goes through ReceiverService. The started intent carries the id, and
        // running it produces the server record checked next.
        Intent update = runReceiverService();
        assertEquals(clientId, update.getStringExtra("clientId"));
        List<Map<String, String>> updateReports = server.getRecords("/api/common/updateClientId");
        assertEquals(updates + 1, updateReports.size());
        assertEquals(clientId, updateReports.get(updateReports.size() - 1).get("clientId"));

        main.pause().resume();
        AppHost.settle();
        // Activity is reported on every resume, so the count grows to two.
        assertEquals(actives + 2, server.getRecords("/api/common/saveAppActive").size());
        assertNull("no second id report within 30 min", runReceiverService());

        // Moving the stored last-upload time back thirty minutes (1,800,000 ms) makes the next
        // resume upload the id again. This shows the throttle is measured from this stored
        // timestamp.
        PreferenceHelper.setLong("key_update_clientId", System.currentTimeMillis() - 30 * 60 * 1000);
        main.pause().resume();
        AppHost.settle();
        assertEquals(clientId, runReceiverService().getStringExtra("clientId"));
    }

    @Test
    public void screensAreTrackedForAnalytics() {
        int before = MobclickAgent.getRecorded().size();
        ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        main.pause();
        // Only entries added after the baseline count are examined, so anything recorded earlier
        // is ignored.
        List<String> tracked = MobclickAgent.getRecorded().subList(before, MobclickAgent.getRecorded().size());
        assertTrue(tracked.contains("onResume: " + MainDrawerActivity.class.getName()));
        assertTrue(tracked.contains("onPause: " + MainDrawerActivity.class.getName()));
    }
}

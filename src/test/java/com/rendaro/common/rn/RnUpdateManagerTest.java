/*
 * Robolectric tests that drive the bundle update through the real screens against a stub server.
 * Each test starts from a fresh install where starting NavigateActivity leaves base bundle version
 * 5.2.2. updateAndReload then opens the main screen and waits for the updated bundle. It checks
 * that the bundle equals the last one the server lists, then resumes the screen to promote it to
 * the base at 5.2.3.
 */
package com.rendaro.common.rn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.rendaro.common.util.FileUtils;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.NavigateActivity;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The React Native bundle's hot update from the server's patch, and its full-bundle fallback. */
@RunWith(RobolectricTestRunner.class)
public class RnUpdateManagerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void installBaseBundle() {
        AppHost.freshInstall();
        // Clears the singleton's state so that hasUpdatedBundle starts false in each test.
        RnUpdateManager.getInstance().reset();
        // Granted before any screen starts, so code checking for storage write access sees it
        // allowed.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.start(new Intent(AppHost.app(), NavigateActivity.class));
        AppHost.settle();
        assertEquals("5.2.2", PreferenceHelper.getString("key_rn_bundle_version"));
    }

    private static String newestBundle() {
        // The last entry of the stub data's bundles array counts as the newest, and the update
        // must end with exactly its text on disk.
        JsonArray bundles = server.data("rn-bundles.json").getAsJsonObject().getAsJsonArray("bundles");
        return bundles.get(bundles.size() - 1).getAsJsonObject().get("bundle").getAsString();
    }

    /** Opens the main screen (its resume checks for a patch), waits for the update, resumes again. */
    private void updateAndReload() {
        ActivityController<MainDrawerActivity> main = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // Polls until the manager reports an updated bundle and a non-empty new version has been
        // stored. Both must be in place before the resume below is expected to promote them.
        AppHost.waitUntil(() -> RnUpdateManager.getInstance().hasUpdatedBundle()
                && !PreferenceHelper.getString("key_rn_bundle_new_version").isEmpty());
        AppHost.settle();
        assertEquals(newestBundle(), FileUtils.readFileToString(new File(RnBundlePaths.UPDATED_BUNDLE_FILE)));

        // The second resume swaps the updated bundle in. Afterwards the base file holds the newest
        // text, the version reads 5.2.3 and no updated bundle is pending.
        main.pause().resume();
        AppHost.settle();
        assertEquals("5.2.3", PreferenceHelper.getString("key_rn_bundle_version"));
        assertEquals(newestBundle(), FileUtils.readFileToString(new File(RnBundlePaths.BASE_BUNDLE_FILE)));
        assertFalse(RnUpdateManager.getInstance().hasUpdatedBundle());
    }

    @Test
    public void patchFromTheServerIsMergedIntoTheBaseBundleAndLoadedOnTheNextResume() {
        updateAndReload();
    }

    @Test
    public void aPatchThatDoesNotMatchTheLocalBundleFallsBackToTheFullBundle() throws IOException {
        // Overwriting the base bundle means the server's patch no longer matches it, so the same
        // end state must be reached through the full bundle instead.
        try (FileWriter changed = new FileWriter(RnBundlePaths.BASE_BUNDLE_FILE)) {
            changed.write("// a bundle the patch was not made for\n");
        }
        updateAndReload();
    }
}

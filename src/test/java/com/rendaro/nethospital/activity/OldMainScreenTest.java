/*
 * Starts MainActivity for a logged-in user and checks that the content area starts on
 * MainTabHomeFragment. It then checks that clicking each of the other three bottom tabs puts its
 * own fragment into maintab_content.
 */
package com.rendaro.nethospital.activity;

import android.content.Intent;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.fragment.FindDoctorFragment;
import com.rendaro.nethospital.fragment.MainTabHomeFragment;
import com.rendaro.nethospital.fragment.MainTabLogFragment;
import com.rendaro.nethospital.fragment.MainTabMyInfoFragment;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The old main screen: its four bottom tabs each show their fragment. */
@RunWith(RobolectricTestRunner.class)
public class OldMainScreenTest {

    @Before
    public void freshInstall() {
        // Called for its effect before the reset; the returned server is not kept in this class.
        AppHost.server();
        AppHost.freshInstall();
    }

    @Test
    public void fourTabsShowTheirFragments() {
        // AppHost.login does not land key_user_id in this tree yet; store it as MyApplication.setUser does.
        PreferenceHelper.setString("key_user_id", AppHost.login("13800000031").userId);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.maintab_content) instanceof MainTabHomeFragment);

        // tabs and shown are parallel arrays: clicking tabs[i] must leave an instance of shown[i]
        // in maintab_content.
        int[] tabs = {R.id.maintab_tab1, R.id.maintab_tab2, R.id.maintab_tab3};
        Class<?>[] shown = {FindDoctorFragment.class, MainTabLogFragment.class, MainTabMyInfoFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Settling lets the fragment change from the click take effect before the lookup.
            AppHost.settle();
            // On failure, the message gives the tab index and the fragment that was actually
            // found.
            assertTrue(i + " " + main.getSupportFragmentManager().findFragmentById(R.id.maintab_content), shown[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.maintab_content)));
        }
    }
}

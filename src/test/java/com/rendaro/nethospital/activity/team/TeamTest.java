/*
 * Robolectric tests that drive the team screens against one stub server, which is started once for
 * the class, with the app reset before each test. The first test logs in, opens the team finder,
 * and narrows it through a filter screen. It starts that filter screen by hand and hands its
 * result back to the finder, then opens a team page and its consult button. The second test
 * reaches a service package's expert and team lists by calling the React Native bridge module
 * directly. Both tests read each list through its adapter as an ordered list of ids.
 */
package com.rendaro.nethospital.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.vipmall.ExpertListActivity;
import com.rendaro.nethospital.data.FindDoctor;
import com.rendaro.nethospital.data.FindTeam;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.model.reactnative.RnModel;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.util.ReactNativeManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Find expert teams, a team's page, the experts and teams of a service package. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    /**
     * Runs once for the class, so every test here talks to the same stub server.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    /**
     * Resets the app before each test, so that one test's login and preferences do not carry into
     * the next.
     */
    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    /** The teams a list shows (its adapter without the pull view's header). */
    private static List<String> teamIds(Adapter adapter) {
        // A pull-to-refresh list wraps its adapter in a HeaderViewListAdapter once it has a
        // header. Unwrapping makes getCount and getItem cover only the team rows, so the header
        // row is not counted. Each item is cast to FindTeam, so any other item type would throw
        // ClassCastException.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((FindTeam) adapter.getItem(i)).getTeamId());
        }
        return ids;
    }

    private static List<String> list(String... items) {
        // Returns an ArrayList so that assertEquals compares it with the adapter ids through
        // List.equals, where order counts: list("T01", "T03") does not equal [T03, T01].
        List<String> out = new ArrayList<>();
        for (String item : items) {
            out.add(item);
        }
        return out;
    }

    @Test
    public void teamsNarrowByFilterAndOpenTheTeamPage() {
        AppHost.login("13800000803");
        Activity find = AppHost.start(new Intent(AppHost.app(), FindTeamActivity.class).putExtra("from", 3017));
        AppHost.settle();
        // The pull-to-refresh widget holds the real AdapterView; its adapter holds the rows the
        // server returned.
        AdapterView<?> teams = ((PullToRefreshBase<AdapterView<?>>) find.findViewById(R.id.lv_finddoctor_list)).getRefreshableView();
        // Before any filter, the finder shows all three of the stub server's teams in this order.
        assertEquals(list("T01", "T02", "T03"), teamIds(teams.getAdapter()));

        find.findViewById(R.id.layout_finddoctor_filter).performClick();
        // Tapping the filter starts the picker with "from" 1004. The test starts that intent
        // itself, taps an option, commits, and returns the picker's result to the finder.
        Intent pick = AppHost.nextStarted();
        assertEquals(1004, pick.getIntExtra("from", 0));
        Activity filters = AppHost.start(pick);
        AppHost.settle();
        AppHost.findText(filters.getWindow().getDecorView(), "视频问诊").performClick();
        filters.findViewById(R.id.tv_finddoctor_filter_commit).performClick();
        AppHost.returnResult(find, pick, filters);
        // After the result comes back the finder reloads, and only T01 and T03 remain.
        assertEquals(list("T01", "T03"), teamIds(teams.getAdapter()));

        // Positions count the header: header at 0, T01 at 1, T03 at 2, so position 2 opens T03.
        teams.performItemClick(null, 2, 2); // the header row is position 0
        Intent open = AppHost.nextStarted();
        assertEquals("T03", open.getStringExtra("teamId"));
        Activity team = AppHost.start(open);
        AppHost.settle();
        assertEquals("华南儿科骨科团队", ((TextView) team.findViewById(R.id.tv_title_bar_title)).getText().toString());
        // The team page shows the team's name in the title bar and its member count, here 2.
        assertEquals("团队成员(2)", ((TextView) team.findViewById(R.id.tv_teamdetail_num)).getText().toString());

        team.findViewById(R.id.ll_teamdetail_foot_tuwen).performClick();
        Intent consult = AppHost.nextStarted();
        // The footer's consult entry leads to the consult form.
        assertEquals(ApplyServiceActivity.class.getName(), consult.getComponent().getClassName());
    }

    @Test
    public void servicePackageListsItsExpertsAndTeamsFromTheBridge() {
        // Stores the running versionCode under the new-function guide key before the main screen
        // starts.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        // Consumes the intent the main screen starts itself, so that the next read returns the one
        // the bridge call starts.
        AppHost.nextStarted();
        // the module JS calls, as the React host (kept for the process) holds it
        RnModel rn = (RnModel) ReactNativeManager.getReactNativeHost().getReactInstanceManager().getNativeModule("android");

        // Package P01, service SV01.
        rn.jumpToExpertList("P01", "SV01");
        Intent experts = AppHost.nextStarted();
        assertEquals(ExpertListActivity.class.getName(), experts.getComponent().getClassName());
        Activity expertList = AppHost.start(experts);
        AppHost.settle();
        Adapter doctors = ((PullToRefreshBase<AdapterView<?>>) expertList.findViewById(R.id.lv_finddoctor_list)).getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < doctors.getCount(); i++) {
            Object item = doctors.getItem(i);
            // Rows that are not FindDoctor items are skipped, so only the doctors' ids are
            // compared.
            if (item instanceof FindDoctor) {
                ids.add(((FindDoctor) item).getDoctorId());
            }
        }
        // The expert list for SV01 holds these six doctors, in this order.
        assertEquals(list("D1001", "D1003", "D1005", "D1007", "D1009", "D1011"), ids);

        rn.jumpToTeamList("P01", "SV02");
        // The intent from jumpToTeamList is started as it is, without checking its class.
        Activity teamList = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        AdapterView<?> teams = ((PullToRefreshBase<AdapterView<?>>) teamList.findViewById(R.id.lv_doctor_team_list)).getRefreshableView();
        // For service SV02 the team list holds only T02.
        assertEquals(list("T02"), teamIds(teams.getAdapter()));
    }

}

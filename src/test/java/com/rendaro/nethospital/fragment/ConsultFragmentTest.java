/*
 * One Robolectric test of the consult tab against the stub server. It checks the recommended
 * doctors row, the first menu that opens the doctor finder, and the rapid consult menu, which
 * depends on whether the user holds a paid member-card order. The same screen is tapped before and
 * after a card order is created on the server, so the second tap sees the new server state without
 * the screen restarting.
 */
package com.rendaro.nethospital.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ApplyServiceActivity;
import com.rendaro.nethospital.activity.MainDrawerActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** The consult tab's menus, carousel and recommended doctors, and its rapid consult for members. */
@RunWith(RobolectricTestRunner.class)
public class ConsultFragmentTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    @Test
    public void consultTabShowsBannersAndRecommendedDoctorsAndOpensFindDoctor() {
        Account user = AppHost.login("13800000802");
        // Stores the running versionCode under the new-function guide key before the main screen
        // starts.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        MainDrawerActivity main = (MainDrawerActivity) AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab1).performClick(); // jumpType "consult"
        AppHost.settle();

        AdapterView<?> doctors = (AdapterView<?>) main.findViewById(R.id.lv_recommenddoctor_list);
        assertEquals(5, doctors.getAdapter().getCount()); // 4 recommended and the "more" cell
        // The first item is a RecommendDoctor named 王建国.
        assertEquals("王建国", ((ConsultFragment.RecommendDoctor) doctors.getAdapter().getItem(0)).getDoctorName());
        // With recommended doctors loaded, the list's left arrow is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibtn_main_home_doctors_toleft).getVisibility());
        assertEquals("问专家", ((TextView) main.findViewById(R.id.tv_fragment_consult1)).getText().toString());

        main.findViewById(R.id.ll_fragment_consult1).performClick();
        Intent find = AppHost.nextStarted();
        assertEquals(FindDoctorActivity.class.getName(), find.getComponent().getClassName());
        // The finder is started with "from" 2222.
        assertEquals(2222, find.getIntExtra("from", 0));

        // rapid consult without a member card: the server's notice, nothing started
        main.findViewById(R.id.ll_fragment_consult3).performClick();
        AppHost.settle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开通会员", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // When the notice is shown, nextStarted gives null: no screen has been started.
        assertEquals(null, AppHost.nextStarted());

        // with a member card from the mall: the rapid consult form opens
        JsonObject card = AppHost.server().createOrder(user.userId, "14", null, "家庭医生年卡", "298.00");
        // Marking the bizType "14" order paid gives the user a member card.
        card.addProperty("payStatus", "1");
        main.findViewById(R.id.ll_fragment_consult3).performClick();
        AppHost.settle();
        Intent rapid = AppHost.nextStarted();
        assertEquals(ApplyServiceActivity.class.getName(), rapid.getComponent().getClassName());
        // The rapid consult form is started with "from" 3012.
        assertEquals(3012, rapid.getIntExtra("from", 0));
    }
}

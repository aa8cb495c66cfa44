/*
 * Robolectric tests cover each health-log page, the whole-day writing screen and the health
 * dashboard, all against the stub server. Before each test the app is freshly installed and a new
 * user logs in, so records never carry over between tests. A typical test opens a page for patient
 * p1 on today's date and taps its edit icon to reach the day editor. It fills the editor's fields,
 * saves, then reopens the page and reads back the first history row and the chart values. The
 * helper collect walks a view tree for visible EditTexts in tree order, and typeRow uses it to
 * fill the editor's first row by position.
 */
package com.rendaro.nethospital.activity.healthlog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.MainTabHealthActivity;
import com.rendaro.nethospital.fragment.LogSleepFrament;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.util.DateUtil;
import com.rendaro.nethospital.view.LineChartView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each health-log page, its day editor, what the server keeps, the list and chart; the
 * whole-day screen; the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogTest {

    /**
     * Set once per class and shared by all tests; the dashboard tests add family members to it
     * directly.
     */
    private static StubServer server;
    /**
     * Counts logins in this class so that each test gets its own mobile number.
     */
    private static int users;
    /**
     * The account logged in for the current test; its userId keys the family members added on the
     * server.
     */
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        // The counter is incremented before formatting, so the first test logs in as 13900000001;
        // the %04d padding keeps the number at 11 digits up to 9999 tests.
        user = AppHost.login("1390000" + String.format("%04d", ++users));
    }

    /** Opens a log page for patient p1 today, as the dashboard does. */
    private static Activity open(Class<? extends Activity> page) {
        // Sends the same extras the dashboard sends; using today's date lets a record saved in the
        // editor show up when the page is reopened.
        Intent intent = new Intent(AppHost.app(), page);
        intent.putExtra("patientId", "p1");
        intent.putExtra("patientName", "张三");
        intent.putExtra("date", DateUtil.getCurrentDate());
        Activity activity = AppHost.start(intent);
        AppHost.settle();
        return activity;
    }

    /** Taps the page's edit icon and opens the day editor it starts. */
    private static Activity edit(Activity page) {
        // The editor is started from the intent fired by the title-bar icon, so it carries that
        // page's patient and date.
        page.findViewById(R.id.iv_title_bar_right).performClick();
        Activity editor = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return editor;
    }

    /** Types into the EditTexts of the editor's first list row, in order. */
    private static void typeRow(Activity editor, String... texts) {
        ListView list = (ListView) editor.findViewById(R.id.lv_log_list);
        List<EditText> inputs = new ArrayList<>();
        // Only row 0 is searched, and its fields are taken in tree order; for blood pressure,
        // "120", "80" and "08:00" fill the first three visible inputs.
        collect(list.getChildAt(0), inputs);
        for (int i = 0; i < texts.length; i++) {
            // Passing more texts than the row has visible inputs throws IndexOutOfBoundsException.
            inputs.get(i).setText(texts[i]);
        }
    }

    private static void collect(View view, List<EditText> inputs) {
        // Only the EditText's own visibility is checked, so hidden inputs do not shift the
        // positions typeRow relies on; ViewGroups are always searched.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            inputs.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), inputs);
            }
        }
    }

    /**
     * Pages differ in which title-bar view saves, tv_title_bar_right or btn_title_bar_right, so
     * the caller passes the id.
     */
    private static void save(Activity editor, int saveId) {
        editor.findViewById(saveId).performClick();
        AppHost.settle();
    }

    private static ListView history(Activity page) {
        // The note page keeps its history in lv_note_list and the other pages in lv_log_list; both
        // are PullToRefreshListViews wrapping a ListView.
        return ((PullToRefreshListView) page.findViewById(page instanceof LogNoteActivity ? R.id.lv_note_list : R.id.lv_log_list)).getRefreshableView();
    }

    private static int rows(Activity page) {
        ListView list = history(page);
        // Header views are part of the adapter's count; with one saved record and one header, this
        // gives 2 − 1 = 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The value line of the page's first history row. */
    private static String firstRow(Activity page) {
        ListView list = history(page);
        // Builds the first row after the headers fresh from the adapter, with a null convertView,
        // so it works even if the row has not been laid out yet.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
    }

    private static List<Double> chartValues(Activity page, int line) {
        AppHost.waitUntil(() -> ((LineChartView) page.findViewById(R.id.linechatview_heartrate)).a().size() > 0
                && chart(page).getLines().size() > line);
        return new ArrayList<>(chart(page).getLines().get(line).values);
    }

    private static org.c.a.b chart(Activity page) {
        return (org.c.a.b) ((LineChartView) page.findViewById(R.id.linechatview_heartrate)).a().get(0);
    }

    @Test
    public void bloodPressureIsRecordedListedAndCharted() {
        Activity editor = edit(open(LogBloodPressureActivity.class));
        typeRow(editor, "120", "80", "08:00");
        save(editor, R.id.tv_title_bar_right);
        // A finishing editor means the entry passed its checks and the save went through.
        assertTrue(editor.isFinishing());

        Activity page = open(LogBloodPressureActivity.class);
        assertEquals("120/80mmHG", firstRow(page));
        assertEquals(120.0, chartValues(page, 0).get(0), 0);
        assertEquals(80.0, chartValues(page, 1).get(0), 0);
    }

    @Test
    public void anIncompleteBloodPressureIsNotSaved() {
        Activity editor = edit(open(LogBloodPressureActivity.class));
        typeRow(editor, "120", "", "08:00");
        save(editor, R.id.tv_title_bar_right);
        // With the second value left empty, the editor refuses the save with a toast and stays
        // open.
        assertEquals("血压数据不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
        // The reopened page lists no rows, so nothing was stored on the server.
        assertEquals(0, rows(open(LogBloodPressureActivity.class)));
    }
    @Test
    public void bloodGlucoseIsRecordedListedAndCharted() {
        Activity editor = edit(open(LogBloodGlucoseActivity.class));
        ((EditText) editor.findViewById(R.id.et_breakfast_before)).setText("5.6");
        ((EditText) editor.findViewById(R.id.et_breakfast_after)).setText("7.8");
        save(editor, R.id.btn_title_bar_right);
        assertTrue(editor.isFinishing());

        Activity page = open(LogBloodGlucoseActivity.class);
        assertEquals("5.6/7.8mmOl/L", firstRow(page));
        assertEquals(1, rows(page));
        assertEquals(7.8, chartValues(page, 1).get(0), 0);
    }

    @Test
    public void aMealWithOnlyOneGlucoseValueIsRefused() {
        Activity editor = edit(open(LogBloodGlucoseActivity.class));
        ((EditText) editor.findViewById(R.id.et_breakfast_before)).setText("5.6");
        ((EditText) editor.findViewById(R.id.et_breakfast_after)).setText("7.8");
        ((EditText) editor.findViewById(R.id.et_lunch_before)).setText("6.1");
        // Lunch has a before value but no after value, so the whole save is refused even though
        // breakfast is complete.
        save(editor, R.id.btn_title_bar_right);
        assertEquals("血糖数据不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void heartRateIsRecordedListedAndCharted() {
        Activity editor = edit(open(LogHeartRateActivity.class));
        typeRow(editor, "72", "07:30");
        save(editor, R.id.tv_title_bar_right);

        Activity page = open(LogHeartRateActivity.class);
        assertEquals("72次/分", firstRow(page));
        // Reading the chart also confirms the save, since this test makes no isFinishing check.
        assertEquals(72.0, chartValues(page, 0).get(0), 0);
    }

    @Test
    public void bodyTemperatureIsRecordedListedAndCharted() {
        Activity editor = edit(open(LogAnimalHeatActivity.class));
        typeRow(editor, "36.8", "21:00");
        save(editor, R.id.btn_title_bar_right);

        Activity page = open(LogAnimalHeatActivity.class);
        assertEquals("36.8℃", firstRow(page));
        assertEquals(36.8, chartValues(page, 0).get(0), 0);
    }

    @Test
    public void weightIsRecordedListedAndChartedAndAnImpossibleWeightRefused() {
        Activity editor = edit(open(LogWeightActivity.class));
        typeRow(editor, "250", "07:00");
        save(editor, R.id.tv_title_bar_right);
        // A weight of 250 is refused with a toast; the same editor is then retyped with 65.5,
        // which goes through.
        assertEquals("请输入正确的体重值！", ShadowToast.getTextOfLatestToast());
        typeRow(editor, "65.5", "07:00");
        save(editor, R.id.tv_title_bar_right);
        assertTrue(editor.isFinishing());

        Activity page = open(LogWeightActivity.class);
        assertEquals("65.5KG", firstRow(page));
        assertEquals(65.5, chartValues(page, 0).get(0), 0);
    }

    @Test
    public void sleepIsRecordedWithItsQualityListedAndCharted() {
        Activity editor = edit(open(LogSleepActivity.class));
        ((SeekBar) editor.findViewById(R.id.sb_time)).setProgress(7);
        editor.findViewById(R.id.ll_sleep3).performClick();
        save(editor, R.id.tv_title_bar_right);
        assertTrue(editor.isFinishing());

        Activity page = open(LogSleepActivity.class);
        assertEquals("7小时  睡眠质量3/5", firstRow(page));
        assertEquals(7.0, chartValues(page, 0).get(0), 0);
    }

    @Test
    public void aNoteIsWrittenByHandAndByVoiceAndListed() {
        Activity editor = edit(open(LogNoteActivity.class));
        EditText note = (EditText) editor.findViewById(R.id.et_writelog);
        note.setText("今天头有点晕，");
        // Recording permission is granted before the tap, so the voice button can go straight on
        // to its speech dialog.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor.findViewById(R.id.btn_note_voice).performClick();
        AppHost.settle();
        // The text typed into the speech dialog's first field is appended to the note after the
        // hand-typed text once 说完了 is tapped.
        View speech = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> said = new ArrayList<>();
        collect(speech, said);
        said.get(0).setText("下午好多了");
        AppHost.findText(speech, "说完了").performClick();
        AppHost.settle();
        assertEquals("今天头有点晕，下午好多了", note.getText().toString());
        save(editor, R.id.tv_title_bar_right);

        // The combined text of hand and voice input is what the server kept, and it is shown as
        // the note page's first row.
        assertEquals("今天头有点晕，下午好多了", firstRow(open(LogNoteActivity.class)));
    }
    @Test
    public void aClearedNoteIsRefusedRatherThanSavedWithItsOldText() {
        Activity editor = edit(open(LogNoteActivity.class));
        ((EditText) editor.findViewById(R.id.et_writelog)).setText("头晕");
        // Saves a first note, so that the editor opened next belongs to a day that already has
        // text.
        save(editor, R.id.tv_title_bar_right);
        editor = edit(open(LogNoteActivity.class));
        ((EditText) editor.findViewById(R.id.et_writelog)).setText("");
        save(editor, R.id.tv_title_bar_right);
        // Clearing the note and saving is refused with a toast, and the editor stays open instead
        // of keeping the old text.
        assertEquals("日记数据不完整", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void aWholeDayIsWrittenInOneScreen() {
        Intent intent = new Intent(AppHost.app(), WriteLogActivity.class);
        intent.putExtra("patientId", "p1");
        intent.putExtra("patientName", "张三");
        // The whole-day screen takes its date under the extra "time", not "date" as the single
        // pages do.
        intent.putExtra("time", DateUtil.getCurrentDate());
        Activity day = AppHost.start(intent);
        AppHost.settle();
        // Fragment 0 of the whole-day screen is the heart-rate page; its list row takes the rate
        // and time.
        View heartRatePage = ((android.support.v4.app.FragmentActivity) day).getSupportFragmentManager().getFragments().get(0).getView();
        List<EditText> inputs = new ArrayList<>();
        collect(((ListView) heartRatePage.findViewById(R.id.lv_log_list)).getChildAt(0), inputs);
        inputs.get(0).setText("75");
        inputs.get(1).setText("09:00");
        ((EditText) day.findViewById(R.id.et_dinner_before)).setText("6.2");
        ((EditText) day.findViewById(R.id.et_dinner_after)).setText("8.1");
        // One save writes both the heart rate and the dinner glucose; each single page then shows
        // its own first row.
        save(day, R.id.btn_title_bar_right);
        assertTrue(day.isFinishing());

        assertEquals("75次/分", firstRow(open(LogHeartRateActivity.class)));
        assertEquals("6.2/8.1mmOl/L", firstRow(open(LogBloodGlucoseActivity.class)));
    }

    @Test
    public void aTabOfTheWholeDayScreenOpensItsOwnPage() {
        Intent intent = new Intent(AppHost.app(), WriteLogActivity.class);
        intent.putExtra("patientId", "p1");
        intent.putExtra("time", DateUtil.getCurrentDate());
        Activity day = AppHost.start(intent);
        AppHost.settle();
        // Tapping the sleep tab must move the pager to the sleep fragment and show that tab's
        // marker view.
        day.findViewById(R.id.tv_log_sleep).performClick();
        ViewPager pager = (ViewPager) day.findViewById(R.id.viewpager_log);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof LogSleepFrament);
        assertEquals(View.VISIBLE, day.findViewById(R.id.view_tv_log_sleep).getVisibility());
    }

    @Test
    public void aWholeDayKeepsWhatWasTypedWhenTheUserStepsAwayAndBack() {
        Intent intent = new Intent(AppHost.app(), WriteLogActivity.class);
        intent.putExtra("patientId", "p1");
        intent.putExtra("time", DateUtil.getCurrentDate());
        // Built with an ActivityController so the lifecycle can be driven step by step; setup()
        // takes the screen through create, start and resume.
        ActivityController<WriteLogActivity> screen = Robolectric.buildActivity(WriteLogActivity.class, intent).setup();
        AppHost.settle();
        WriteLogActivity day = screen.get();
        List<EditText> inputs = new ArrayList<>();
        collect(((ListView) day.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_log_list)).getChildAt(0), inputs);
        inputs.get(0).setText("75");
        inputs.get(1).setText("09:00");
        // Typed values must survive the pause-to-resume cycle, since the save afterwards must
        // still write 75.
        screen.pause().stop().restart().start().resume(); // home button, then back to the app
        save(day, R.id.btn_title_bar_right);

        assertEquals("75次/分", firstRow(open(LogHeartRateActivity.class)));
    }

    /** The dashboard of a family member's day, opening a log page and showing what was saved. */
    @Test
    public void theDashboardShowsTheDaysAveragesOfTheFamilyMember() {
        JsonObject card = new JsonObject();
        card.addProperty("id", server.newId());
        card.addProperty("name", "李四");
        card.addProperty("status", "1");
        // Puts one family member with status "1" on the server under the logged-in user.
        server.visitors(user.userId).put(card.get("id").getAsString(), card);
        ActivityController<MainTabHealthActivity> host = Robolectric.buildActivity(MainTabHealthActivity.class).setup();
        AppHost.settle();
        Activity dashboard = host.get();
        // The title bar's right button shows the chosen family member's name.
        assertEquals("李四", ((TextView) dashboard.findViewById(R.id.btn_title_bar_right)).getText().toString());

        dashboard.findViewById(R.id.ll_log_bloodpressure).performClick();
        Intent page = AppHost.nextStarted();
        // The log page opened from the dashboard receives the member's id as its patientId.
        assertEquals(card.get("id").getAsString(), page.getStringExtra("patientId"));
        Activity editor = edit(AppHost.start(page));
        typeRow(editor, "118", "76", "08:00");
        save(editor, R.id.tv_title_bar_right);

        // Pausing and resuming makes the dashboard reload, so it now shows the blood pressure just
        // saved; no note was written, so the note field shows its no-note message.
        host.pause().resume();
        AppHost.settle();
        assertEquals("118/76mmHG", ((TextView) dashboard.findViewById(R.id.tv_log_bloodpressure)).getText().toString());
        assertEquals("您今天还没有写健康笔记哦！", ((TextView) dashboard.findViewById(R.id.tv_log_notecontent)).getText().toString());
    }

    @Test
    public void theDashboardShowsTheFirstFamilyMemberWhenTheChosenOneIsGone() {
        JsonObject card = new JsonObject();
        card.addProperty("id", server.newId());
        card.addProperty("name", "李四");
        card.addProperty("status", "1");
        server.visitors(user.userId).put(card.get("id").getAsString(), card);
        // Index 1 would pick a second member, but only one exists, so the dashboard must fall back
        // to the first one.
        PreferenceHelper.setInt("index", 1); // the picker's choice of a second member, since removed
        Activity dashboard = AppHost.start(new Intent(AppHost.app(), MainTabHealthActivity.class));
        AppHost.settle();
        assertEquals("李四", ((TextView) dashboard.findViewById(R.id.btn_title_bar_right)).getText().toString());
    }

    @Test
    public void withoutFamilyMembersTheDashboardAsksForOne() {
        Activity dashboard = AppHost.start(new Intent(AppHost.app(), MainTabHealthActivity.class));
        AppHost.settle();
        // Without members the title button asks for one, and tapping a log item only shows a
        // toast; nextStarted returning null proves no page was opened.
        assertEquals("添加就诊人", ((TextView) dashboard.findViewById(R.id.btn_title_bar_right)).getText().toString());
        dashboard.findViewById(R.id.ll_log_sleep).performClick();
        assertEquals("请添加就诊人", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
    }
}

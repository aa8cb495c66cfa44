/*
 * Robolectric tests that drive the medical-record, e-prescription and report list screens against
 * a stub server holding records for two family members of one logged-in user. Before each test a
 * fresh install is logged in and given two visitor cards, whose ids are kept in zhang and li. A
 * test seeds records with addRecord, opens a screen through open with a title and a "from" code,
 * and reads its rows. It then uses pick to hand a chosen card back to the screen as a card-list
 * result and checks that the list narrows to that member. Some tests click a row and check that
 * the web page intent carries a URL field of the seeded record.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.myinfo.ClinicCardListActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.MedicalRecords;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records, e-prescriptions and reports doctors wrote, per family member. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static StubServer server;
    private Account user;
    /**
     * Ids returned by addCard, used as the patientId of seeded records and as the ids of the cards
     * passed to pick.
     */
    private String zhang, li;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logInWithTwoMembers() {
        AppHost.freshInstall();
        // The number's tail comes from server.newId(), the same source that numbers the cards and
        // records.
        user = AppHost.login("1370000" + server.newId());
        // zhang's card is added before li's; the tests rely only on the ids, not on this order.
        zhang = addCard("张三");
        li = addCard("李四");
    }

    /**
     * Builds a visitor card with id, name and status "1", stores it in the current user's visitor
     * map under that same id, and returns the id; it needs user to be set already, so it runs
     * after login.
     */
    private String addCard(String name) {
        JsonObject card = new JsonObject();
        String id = server.newId();
        card.addProperty("id", id);
        card.addProperty("name", name);
        card.addProperty("status", "1");
        server.visitors(user.userId).put(id, card);
        return id;
    }

    /**
     * Seeds one record holding a single field; the returned object is the server's stored record,
     * which the tests read for URL fields such as detailUrl and prescriptionUrlNew that this
     * method never sets itself.
     */
    private JsonObject addRecord(String kind, String patientId, String key, String value) {
        JsonObject fields = new JsonObject();
        fields.addProperty(key, value);
        return server.medicalRecords().add(user.userId, kind, patientId, fields);
    }

    /**
     * The tests pass "from" 0 for the record and prescription screens and 100, 101 and 102
     * alongside the lab, examination and physical report titles.
     */
    private static ActivityController<? extends Activity> open(Class<? extends Activity> screen, String title, int from) {
        Intent intent = new Intent(AppHost.app(), screen);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        // setup() runs the activity through create, start and resume; the controller is returned
        // so pick can later pause and resume the same instance.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        AppHost.settle();
        return controller;
    }

    private static List<View> rows(Activity activity, int listId) {
        // The pull-to-refresh widget wraps a ListView, and the rows are read from that inner list.
        return AppHost.rows(((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks the member through the family list, as the title button does, and comes back. */
    private static void pick(ActivityController<? extends Activity> controller, ClinicCard card) {
        // The card-list intent is captured from the title button, then answered by hand with the
        // card as if the user had picked it there.
        Activity activity = controller.get();
        activity.findViewById(R.id.btn_title_bar_right).performClick();
        Intent picker = AppHost.nextStarted();
        assertEquals(ClinicCardListActivity.class.getName(), picker.getComponent().getClassName());
        Intent result = new Intent();
        result.putExtra("clinicCard", card);
        // Pausing before the result and resuming after it gives the screen the lifecycle it would
        // see on returning from the card list, with onActivityResult in between.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        controller.resume();
        AppHost.settle();
    }

    private ClinicCard card(String id, String name) {
        // Only id and name are set, which are the fields these tests assert on; pick sends the
        // card under the "clinicCard" extra.
        ClinicCard card = new ClinicCard();
        card.setId(id);
        card.setName(name);
        return card;
    }

    @Test
    public void medicalRecordsOfAllMembersThenOfThePickedOne() {
        // Each member gets one record; li's is added second.
        addRecord(MedicalRecords.EMR, zhang, "doctorName", "王医生");
        JsonObject forLi = addRecord(MedicalRecords.EMR, li, "doctorName", "赵医生");

        ActivityController<? extends Activity> controller = open(EMRListActivity.class, "电子病历", 0);
        Activity emr = controller.get();
        assertEquals("电子病历", ((TextView) emr.findViewById(R.id.tv_title_bar_title)).getText().toString());
        List<View> rows = rows(emr, R.id.lv_fragment_my_bespeak_list);
        // With no member picked and no default stored after the fresh install, both members'
        // records are listed.
        assertEquals(2, rows.size());
        // Row 0 holds li's record, the one added later.
        assertEquals("赵医生", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_doctorname));
        assertEquals("李四", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_patientname));

        pick(controller, card(zhang, "张三"));
        // After the pick the title button shows the picked member's name.
        assertEquals("张三", ((Button) emr.findViewById(R.id.btn_title_bar_right)).getText().toString());
        rows = rows(emr, R.id.lv_fragment_my_bespeak_list);
        assertEquals(1, rows.size());
        assertEquals("王医生", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_doctorname));

        pick(controller, card(li, "李四"));
        ListView list = ((PullToRefreshListView) emr.findViewById(R.id.lv_fragment_my_bespeak_list)).getRefreshableView();
        // The returned rows are discarded; the call is made only for its effect on the list before
        // the click.
        AppHost.rows(list);
        // Position 1 is the first record row, because the pull header sits at position 0; with li
        // picked that row is li's record.
        list.performItemClick(null, 1, 0);
        Intent page = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The check only needs the record's detailUrl to appear somewhere in the web intent's
        // extras.
        assertTrue(page.getExtras().toString().contains(forLi.get("detailUrl").getAsString()));
    }

    @Test
    public void medicalRecordsOpenOnTheStoredDefaultMember() {
        addRecord(MedicalRecords.EMR, zhang, "doctorName", "王医生");
        addRecord(MedicalRecords.EMR, li, "doctorName", "赵医生");
        // A stored default card id narrows the very first load to zhang without any pick.
        PreferenceHelper.setString("default_clinicCard_id", zhang);

        Activity emr = open(EMRListActivity.class, "电子病历", 0).get();
        List<View> rows = rows(emr, R.id.lv_fragment_my_bespeak_list);
        assertEquals(1, rows.size());
        assertEquals("王医生", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_doctorname));
    }

    @Test
    public void prescriptionsOpenTheirPage() {
        addRecord(MedicalRecords.PRESCRIPTION, zhang, "doctorName", "王医生");
        JsonObject second = addRecord(MedicalRecords.PRESCRIPTION, li, "doctorName", "赵医生");

        ActivityController<? extends Activity> controller = open(ElectronicPrescribingListActivity.class, "电子处方", 0);
        Activity prescriptions = controller.get();
        List<View> rows = rows(prescriptions, R.id.lv_electronic_list);
        assertEquals(2, rows.size());
        assertEquals("赵医生", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_doctorname));

        ListView list = ((PullToRefreshListView) prescriptions.findViewById(R.id.lv_electronic_list)).getRefreshableView();
        // Position 1 is the first record row after the header, which row 0 above shows is li's, so
        // the page must carry the second record's URL.
        list.performItemClick(null, 1, 0);
        Intent page = AppHost.nextStarted();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains(second.get("prescriptionUrlNew").getAsString()));

        // The pick comes after the click, so the same screen is shown to reload for a member after
        // a row has been opened.
        pick(controller, card(zhang, "张三"));
        rows = rows(prescriptions, R.id.lv_electronic_list);
        assertEquals(1, rows.size());
        assertEquals("王医生", text(rows.get(0), R.id.tv_listview_item_fragment_docemr_list_doctorname));
    }

    @Test
    public void reportsOfEachKindForThePickedMember() {
        addRecord(MedicalRecords.LAB, zhang, "name", "血常规");
        addRecord(MedicalRecords.LAB, li, "name", "肝功能");
        // The examination record belongs to li only.
        addRecord(MedicalRecords.EXAMINATION, li, "className", "CT");

        ActivityController<? extends Activity> controller = open(ReportListActivity.class, "检验报告", 100);
        Activity lab = controller.get();
        List<View> rows = rows(lab, R.id.lv_electronic_list);
        // The lab screen lists only the two lab records, never the examination one.
        assertEquals(2, rows.size());
        pick(controller, card(zhang, "张三"));
        rows = rows(lab, R.id.lv_electronic_list);
        assertEquals(1, rows.size());
        // The patient label prefixes the member's name.
        assertEquals("就诊人: 张三", text(rows.get(0), R.id.tv_patient_name));

        Activity examinations = open(ReportListActivity.class, "检查报告", 101).get();
        // This new screen still lists li's examination record although zhang was picked on the lab
        // screen, so that pick does not carry over to it.
        assertEquals(1, rows(examinations, R.id.lv_electronic_list).size());

        Activity physical = open(ReportListActivity.class, "体检报告", 102).get();
        // No physical reports were seeded: this screen hides the member button and shows its
        // empty-data layout.
        assertEquals(View.GONE, physical.findViewById(R.id.btn_title_bar_right).getVisibility());
        assertEquals(View.VISIBLE, physical.findViewById(R.id.LL_listview_no_data).getVisibility());
    }
}

/*
 * Robolectric tests that drive the family-member (patient card) screens against a stub server and
 * check both the on-screen text and the stored JSON. Before every test a new user is logged in,
 * and that user's cards are seeded or read through the server's visitor map. The helpers chain the
 * flow: open starts and settles an activity, and openNext checks which screen the last action
 * started and then opens it. Results between screens are handed back by hand with receiveResult.
 * Cards made by addCard are the objects the server itself stores, so assertions on them see the
 * edits the app makes.
 */
package com.rendaro.nethospital.activity.myinfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.InterrogationListActivity;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family members (patient cards) a user keeps, their forms and the picker. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {

    /**
     * Shared by all tests in the class; fetched once in startServer, while each test gets its own
     * user.
     */
    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    /**
     * Runs before every test, so each test starts from a fresh install with a mobile number built
     * from a new server id and never sees another test's cards.
     */
    @Before
    public void logIn() {
        AppHost.freshInstall();
        user = AppHost.login("1390000" + server.newId());
        // Location and audio permissions are granted up front so the add form can locate the user
        // and the history screen can offer voice input without a permission prompt.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The add test sets location through system properties; clearing them here keeps a located
     * area from leaking into later tests.
     */
    @After
    public void noLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    /**
     * The live map of the current user's cards on the stub server, keyed by card id; writing to it
     * seeds data and reading it checks what the app saved.
     */
    private Map<String, JsonObject> cards() {
        return server.visitors(user.userId);
    }

    /**
     * Stores a card straight on the server and returns that same object. The delete and edit tests
     * read fields from it afterwards, which works only because the app's changes land in this
     * stored object.
     */
    private JsonObject addCard(String name, String sex, String relationship) {
        JsonObject card = new JsonObject();
        String id = server.newId();
        card.addProperty("id", id);
        card.addProperty("name", name);
        card.addProperty("sex", sex);
        card.addProperty("age", "30");
        card.addProperty("birthDay", "1990-05-01");
        card.addProperty("relationship", relationship);
        card.addProperty("isEdit", "1");
        card.addProperty("status", "1");
        cards().put(id, card);
        return card;
    }

    /**
     * A started activity has not laid out its list rows until a frame passes, so the 50 ms advance
     * after settling lets row lookups find views.
     */
    private static Activity open(Intent intent) {
        Activity activity = AppHost.start(intent);
        AppHost.settle();
        AppHost.advance(50); // a frame, so lists lay out their rows
        return activity;
    }

    /**
     * Fails the test if the last action started no screen or the wrong class, and otherwise opens
     * that intent as the next activity.
     */
    private static Activity openNext(Class<?> expected) {
        Intent next = AppHost.nextStarted();
        assertNotNull("a screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /**
     * The id names a pull-to-refresh wrapper; row lookups need the inner ListView it holds.
     */
    private static ListView cardList(Activity activity) {
        ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.lv_clinic_card_list);
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) wrapper).getRefreshableView();
    }

    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.tv_listview_item_patient_list_name)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Settling after the click lets any server call or screen start the click triggers finish
     * before the test asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * A card with sex "2" shows as "女" with its age plus "岁". Deleting it does not remove it from
     * the server map; its status turns from "1" to "0", and the list drops it.
     */
    @Test
    public void familyMembersAreListedAndOneIsDeleted() {
        addCard("张三", "1", "5");
        JsonObject second = addCard("李四", "2", "1");

        Activity list = open(new Intent(AppHost.app(), ClinicCardListActivity.class));
        // Rows follow insertion order here: the card added first is row 0.
        List<View> rows = AppHost.rows(cardList(list));
        assertEquals(2, rows.size());
        assertEquals("张三", rowName(rows.get(0)));
        assertEquals("李四", rowName(rows.get(1)));
        assertEquals("女", ((TextView) rows.get(1).findViewById(R.id.tv_listview_item_patient_list_sex)).getText().toString());
        assertEquals("30岁", ((TextView) rows.get(1).findViewById(R.id.tv_listview_item_patient_list_age)).getText().toString());

        // The long press is sent to the row's root layout, which is where the list rows take their
        // clicks.
        rows.get(1).findViewById(R.id.layout_listview_item_patient_list_root).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertEquals("0", second.get("status").getAsString());
        rows = AppHost.rows(cardList(list));
        assertEquals(1, rows.size());
        assertEquals("张三", rowName(rows.get(0)));
    }

    /**
     * Long-pressing the add button must not raise the delete confirmation the card rows use.
     */
    @Test
    public void longPressingTheAddRowOfTheListOffersNoDelete() {
        Activity list = open(new Intent(AppHost.app(), ClinicCardListActivity.class));
        list.findViewById(R.id.btn_patient_list_add).performLongClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The two location properties stand in for a device fix. In this run, 35.70/115.10 resolves to
     * the area shown as "河南 濮阳" and saved with areaId "410900".
     */
    @Test
    public void aMemberIsAddedWithTheLocatedAreaAndASpokenHistory() {
        System.setProperty("location.latitude", "35.70");
        System.setProperty("location.longitude", "115.10");
        Activity list = open(new Intent(AppHost.app(), ClinicCardListActivity.class));
        // Waiting for the empty-list image makes sure the first load of the list has finished
        // before the add button is pressed.
        AppHost.waitUntil(() -> list.findViewById(R.id.iv_listview_no_data).getVisibility() == View.VISIBLE);
        click(list, R.id.btn_patient_list_add);
        Activity form = openNext(PatientModifyActivity.class);
        AppHost.settle();
        assertEquals("河南 濮阳", ((TextView) form.findViewById(R.id.tv_clinic_card_add_area)).getText().toString());
        // A new form defaults to the relationship shown as "本人", which is saved as relationship
        // "5".
        assertEquals("本人", ((TextView) form.findViewById(R.id.tv_clinic_card_add_relationship)).getText().toString());

        type(form, R.id.et_clinic_card_add_name, "王五");
        click(form, R.id.rbtn_patient_modify_woman);
        // No date is picked in any dialog, yet the saved card carries "1985-01-01", so clicking
        // this row alone fills a birthday.
        click(form, R.id.layout_clinic_card_add_birthday);
        click(form, R.id.layout_clinic_card_add_historydisease);
        Activity history = openNext(PatientHistoryInfoActivity.class);
        click(history, R.id.btn_patient_modify_voice);
        Dialog speech = ShadowDialog.getLatestDialog();
        // The voice dialog's text box is found by type inside its window, and its finish button is
        // found by label, because the test has no ids for them.
        EditText said = AppHost.find(speech.getWindow().getDecorView(), EditText.class);
        said.setText("青霉素过敏");
        AppHost.findText(speech.getWindow().getDecorView(), "说完了").performClick();
        AppHost.settle();
        assertEquals("青霉素过敏", ((EditText) history.findViewById(R.id.et_patient_modify_content)).getText().toString());
        click(history, R.id.btn_title_bar_right);
        // Robolectric does not return results between activities by itself. The history screen's
        // result intent is delivered to the form by hand, and only then does the history line
        // appear on the form.
        shadowOf(form).receiveResult(new Intent(form, PatientHistoryInfoActivity.class), Activity.RESULT_OK,
                shadowOf(history).getResultIntent());
        assertEquals("青霉素过敏", ((TextView) form.findViewById(R.id.tv_clinic_card_add_historydisease)).getText().toString());

        click(form, R.id.btn_title_bar_right);

        assertEquals(1, cards().size());
        JsonObject card = cards().values().iterator().next();
        assertEquals("王五", card.get("name").getAsString());
        assertEquals("2", card.get("sex").getAsString());
        assertEquals("5", card.get("relationship").getAsString());
        // The form sends a "historyDisease" object whose "content" carries the spoken text.
        assertEquals("1985-01-01", card.get("birthDay").getAsString());
        assertEquals("410900", card.get("areaId").getAsString());
        assertEquals("青霉素过敏", card.getAsJsonObject("historyDisease").get("content").getAsString());
        assertTrue(form.isFinishing());
        assertEquals("就诊人添加成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opening an existing card fills the form from it (relationship "2" shows as "子女"). Saving
     * updates that same card, so the server still holds one card.
     */
    @Test
    public void editingAMemberKeepsItsCardAndTakesTheChosenArea() {
        JsonObject card = addCard("赵六", "1", "2");
        Activity list = open(new Intent(AppHost.app(), ClinicCardListActivity.class));
        AppHost.rows(cardList(list)).get(0).findViewById(R.id.layout_listview_item_patient_list_root).performClick();
        Activity form = openNext(PatientModifyActivity.class);
        assertEquals("赵六", ((EditText) form.findViewById(R.id.et_clinic_card_add_name)).getText().toString());
        assertEquals("子女", ((TextView) form.findViewById(R.id.tv_clinic_card_add_relationship)).getText().toString());

        click(form, R.id.layout_clinic_card_add_area);
        Activity areas = openNext(SelectPatientAreaActivity.class);
        ListView provinces = (ListView) areas.findViewById(R.id.lv_hdl_left);
        // Province position 3, then city position 1, gives the area shown as "广东 深圳" and saved as
        // areaId "440300". Picking a city closes the area screen at once.
        provinces.performItemClick(null, 3, 3);
        AppHost.settle();
        ListView cities = (ListView) areas.findViewById(R.id.lv_hdl_right);
        cities.performItemClick(null, 1, 1);
        assertTrue(areas.isFinishing());
        shadowOf(form).receiveResult(new Intent(form, SelectPatientAreaActivity.class), Activity.RESULT_OK,
                shadowOf(areas).getResultIntent());
        assertEquals("广东 深圳", ((TextView) form.findViewById(R.id.tv_clinic_card_add_area)).getText().toString());

        type(form, R.id.et_clinic_card_add_name, "赵小六");
        click(form, R.id.btn_title_bar_right);

        assertEquals(1, cards().size());
        assertEquals("赵小六", card.get("name").getAsString());
        assertEquals("440300", card.get("areaId").getAsString());
        assertEquals("广东 深圳", card.get("areaName").getAsString());
        assertEquals("就诊人修改成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Validation checks the name first and the birthday second, each with its own toast. A refused
     * form saves nothing and stays open.
     */
    @Test
    public void aFormWithoutANameOrBirthdayIsRefused() {
        Activity form = open(new Intent(AppHost.app(), PatientModifyActivity.class));
        click(form, R.id.btn_title_bar_right);
        assertEquals("请填写正确的姓名", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_clinic_card_add_name, "孙七");
        click(form, R.id.btn_title_bar_right);
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        assertTrue(cards().isEmpty());
        assertFalse(form.isFinishing());
    }

    /**
     * Opened with type "1", the record list's title button reads "选择就诊人". Tapping it starts the
     * card list as a picker marked with "from" 5000, and the chosen member's name replaces the
     * button text.
     */
    @Test
    public void aRecordListPicksAMemberFromTheFamilyList() {
        addCard("张三", "1", "5");
        addCard("李四", "2", "1").addProperty("status", "0"); // deleted: its records are still there

        Intent intent = new Intent(AppHost.app(), InterrogationListActivity.class);
        intent.putExtra("type", "1");
        InterrogationListActivity records = (InterrogationListActivity) open(intent);
        Button pick = (Button) records.findViewById(R.id.btn_title_bar_right);
        assertEquals("选择就诊人", pick.getText().toString());
        pick.performClick();

        Intent pickerIntent = AppHost.nextStarted();
        assertEquals(5000, pickerIntent.getIntExtra("from", 0));
        Activity picker = open(pickerIntent);
        List<View> rows = AppHost.rows(cardList(picker));
        // Both cards get a row here, including the one with status "0".
        assertEquals(2, rows.size());
        rows.get(1).findViewById(R.id.layout_listview_item_patient_list_root).performClick();
        AppHost.settle();
        assertTrue(picker.isFinishing());

        // The picker's result goes back to the record list under the picker's own start intent,
        // and settling lets the list react before the button text is checked.
        shadowOf(records).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppHost.settle();
        assertEquals("李四", pick.getText().toString());
    }

    /**
     * In the older modify screen the relationship is picked from a dialog list; item 1 shows "子女"
     * and is saved as "2", the same pairing the new form uses.
     */
    @Test
    public void theOldModifyFormChangesTheRelationship() {
        JsonObject card = addCard("吴九", "1", "5");
        Intent modify = new Intent(AppHost.app(), ClinicCardModifyActivity.class);
        modify.putExtra("id", card.get("id").getAsString());
        Activity form = open(modify);
        click(form, R.id.layout_clinic_card_modify_relationship);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("子女", ((TextView) form.findViewById(R.id.tv_clinic_card_modify_relationship)).getText().toString());
        click(form, R.id.btn_clinic_card_modify_submit);

        assertEquals("2", card.get("relationship").getAsString());
        assertTrue(form.isFinishing());
    }

    /**
     * A "from" of 5000 puts the list in picker mode with a radio button per row. A later tap
     * unchecks the earlier choice, so at most one row is checked.
     */
    @Test
    public void tappingAnotherMemberInThePickerMovesTheSelection() {
        addCard("张三", "1", "5");
        addCard("李四", "2", "1");
        Intent intent = new Intent(AppHost.app(), ClinicCardListActivity.class);
        intent.putExtra("from", 5000);
        Activity picker = open(intent);
        List<View> rows = AppHost.rows(cardList(picker));
        rows.get(0).findViewById(R.id.layout_listview_item_patient_list_root).performClick();
        rows.get(1).findViewById(R.id.layout_listview_item_patient_list_root).performClick();

        // Rows are fetched again after the clicks so the checks read the views the list now shows.
        rows = AppHost.rows(cardList(picker));
        assertFalse(((RadioButton) rows.get(0).findViewById(R.id.rbtn_listview_item_patient_list_select)).isChecked());
        assertTrue(((RadioButton) rows.get(1).findViewById(R.id.rbtn_listview_item_patient_list_select)).isChecked());
    }

    /**
     * The older add form refuses a submit that has a name and a birthday but no sex, saving
     * nothing. Gender item 1 saves sex "2", and relationship item 3 shows "朋友" and saves "4". The
     * older modify screen then reads all three back for that card id.
     */
    @Test
    public void theOldAddFormSavesAVisitor() {
        Activity form = open(new Intent(AppHost.app(), ClinicCardAddActivity.class));
        type(form, R.id.et_clinic_card_add_name, "周八");
        click(form, R.id.layout_clinic_card_add_birthday);
        click(form, R.id.btn_clinic_card_add_submit);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertTrue(cards().isEmpty());

        click(form, R.id.layout_clinic_card_add_gender);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        click(form, R.id.layout_clinic_card_add_relationship);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        assertEquals("朋友", ((TextView) form.findViewById(R.id.tv_clinic_card_add_relationship)).getText().toString());
        click(form, R.id.btn_clinic_card_add_submit);

        assertEquals(1, cards().size());
        JsonObject card = cards().values().iterator().next();
        assertEquals("周八", card.get("name").getAsString());
        assertEquals("2", card.get("sex").getAsString());
        assertEquals("4", card.get("relationship").getAsString());
        assertTrue(form.isFinishing());

        Intent modify = new Intent(AppHost.app(), ClinicCardModifyActivity.class);
        modify.putExtra("id", card.get("id").getAsString());
        Activity shown = open(modify);
        assertEquals("周八", ((TextView) shown.findViewById(R.id.tv_clinic_card_modify_name)).getText().toString());
        assertEquals("女", ((TextView) shown.findViewById(R.id.tv_clinic_card_modify_sex)).getText().toString());
        assertEquals("朋友", ((TextView) shown.findViewById(R.id.tv_clinic_card_modify_relationship)).getText().toString());
    }
}

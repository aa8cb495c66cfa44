/*
 * Robolectric tests that fill in and submit the app's consultation forms against the stub server.
 * Each test then checks the request the server stored and the screen opened next. Every test runs
 * on a fresh install and logs in with a phone number derived from how many consults the shared
 * server holds. The helpers open a form from the main screen and fill it by clicking its views.
 * Picker answers are fed back through receiveResult, and the form is submitted with the title
 * bar's right button. latest() then reads the newest stored request. The video tests also open the
 * appointment screen and compare slot statuses with the wall clock.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.NetConsultActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.activity.netconsult.RapidConsultDetailActivity;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.data.TimePart;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.ConsultEndpoints;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consultation request form (ApplyServiceActivity with ApplyAddFragment); the
 * older forms (questionnaire first; the 3-step net consultation).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultRequestTest {

    /**
     * 25 characters long; the short-illness test cuts it to 19, one below the 20-character minimum
     * in the form's toast.
     */
    private static final String ILLNESS = "咳嗽三天，夜间加重，伴有低烧和喉咙痛，想请医生看看";
    /**
     * A second, different illness text, so tests that compare past cases can tell which case is
     * shown where.
     */
    private static final String STOMACH = "胃痛一周，饭后明显，偶尔反酸，自行吃过胃药没有好转";

    private static StubServer server;
    /**
     * The account logged in for the current test; its userId is compared with the userId stored on
     * each consult.
     */
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        // With 3 consults already stored the number is "1390000" + 1003, that is 13900001003; a
        // test that stores nothing leaves the next test the same number.
        user = AppHost.login("1390000" + (1000 + server.consults.consults.size()));
    }

    /** Opens the form from the main screen the way its pages do, and waits for what it loads. */
    private ApplyServiceActivity openForm(String title, int from, String doctorId, String teamId) {
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        // Drains every intent the main screen started by itself, so the nextStarted() after
        // startFromActivity returns the form's own intent.
        while (AppHost.nextStarted() != null) {
            // what the main screen opened on its own
        }
        ApplyServiceActivity.startFromActivity(main, title, from, doctorId, teamId);
        // startFromActivity only queues an intent, and AppHost.start then launches it.
        ApplyServiceActivity form = (ApplyServiceActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return form;
    }

    /** Answers the yes/no questions, picks a patient through the picker and types the illness. */
    private void fillIn(ApplyServiceActivity form, String illness) {
        form.findViewById(R.id.rb_button_no).performClick();
        form.findViewById(R.id.btn_seedoctor_yes).performClick();
        // Tapping the patient area starts the picker; its intent is consumed right away and
        // answered with the card under the key "clinicCard".
        form.findViewById(R.id.layout_fragment_patient).performClick();
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("clinicCard", card()));
        illnessEdit(form).setText(illness);
    }

    /** The patient the picker hands back. */
    private static ClinicCard card() {
        ClinicCard card = new ClinicCard();
        card.setId("p-7");
        card.setName("王小明");
        card.setSex("1");
        card.setAge("30");
        return card;
    }

    private static EditText illnessEdit(Activity form) {
        // The illness text box is nested inside the voice-input view, so it is found through that
        // view rather than directly.
        return (EditText) form.findViewById(R.id.vet_apply_disease_info).findViewById(R.id.et_view_voice_edittext);
    }

    /** Adds a photo through the chooser's album item, as the photo picker hands it back. */
    private void addPhoto(ApplyServiceActivity form) throws IOException {
        form.findViewById(R.id.btn_interrogationadd_addimage).performClick();
        // Item 1 of the chooser dialog is the album entry, which starts PhotoSelectActivity.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent picker = AppHost.nextStarted();
        assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(AppHost.app().getFilesDir(), "throat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty, so the photo reaches the form only through the
        // PhotoSelectModel singleton, which is cleared first so earlier selections are not carried
        // along.
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }

    /** The newest consultation the server keeps. */
    private static ConsultEndpoints.Request latest() {
        // Reads the last element of the server's list; it throws if nothing has been stored yet.
        return server.consults.consults.get(server.consults.consults.size() - 1);
    }

    /** Opens the appointment screen for the doctor and returns its slot grid once loaded. */
    private static GridView openSchedule(Intent intent) {
        SettingVisitDoctorActivity schedule = (SettingVisitDoctorActivity) AppHost.start(intent);
        AppHost.settle();
        return (GridView) schedule.findViewById(R.id.lv_time_list_list);
    }

    private static void submit(Activity form) {
        // Settling after the tap lets the upload and the next activity start finish before the
        // caller asserts.
        form.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
    }

    @Test
    public void askADoctorByTextAndPhotoStoresTheConsultAndOpensIt() throws IOException {
        // Source code 3009 with a doctor id is the text-and-photo consult; the third question's
        // label is checked before filling in.
        ApplyServiceActivity form = openForm("图文问诊", 3009, "d-101", null);
        assertEquals("是否到医院就诊过？", ((TextView) form.findViewById(R.id.tv_question3)).getText().toString());
        fillIn(form, ILLNESS);
        addPhoto(form);
        submit(form);

        ConsultEndpoints.Request consult = server.consults.consults.get(server.consults.consults.size() - 1);
        assertEquals(ConsultEndpoints.KIND_CONSULT, consult.kind);
        assertEquals(user.userId, consult.userId);
        assertEquals("d-101", consult.fields.get("doctorId"));
        assertEquals("p-7", consult.patientId());
        assertEquals(ILLNESS, consult.fields.get("askContent"));
        assertEquals(1, consult.images.size());
        // The stored image id must resolve to a file the server actually received.
        assertNotNull(server.getFile(consult.images.get(0)));
        Intent next = AppHost.nextStarted();
        assertEquals(NetImageTextInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(consult.id, next.getStringExtra("interrogationId"));
        // This path passes from=10002 to the conversation screen; the sourced online consult
        // further down passes 10001.
        assertEquals(10002, next.getIntExtra("from", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aConsultFromTheFormIsListedInTheRecordsAndItsConversationOpens() {
        ApplyServiceActivity form = openForm("图文问诊", 3009, "D1001", null);
        fillIn(form, ILLNESS);
        submit(form);
        AppHost.nextStarted(); // the conversation the form opens
        // The reply is added on the server side before the records list opens, so the conversation
        // has a message to load.
        server.consultChats().get(latest().id).reply("多喝水");

        Activity list = AppHost.start(AppHost.openRecordsEntry("专家图文咨询"));
        AppHost.settle();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_videointerrogation_list)).getRefreshableView();
        // The name looked for comes from the stub server's data, not from this test's card.
        assertNotNull(AppHost.findText(rows, "王建国"));
        // Position 1 is the first data row, because the pull-to-refresh list puts its header at
        // position 0.
        rows.performItemClick(null, 1, 0);
        Intent chatIntent = AppHost.nextStarted();
        assertEquals(latest().id, chatIntent.getStringExtra("interrogationId"));

        Activity chat = AppHost.start(chatIntent);
        ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.lv_netcousult_details_lsit)).getRefreshableView();
        // Robolectric does not lay views out by itself, so each poll measures and lays out the
        // list to make it create row views for findText; polling stops once the reply appears.
        AppHost.waitUntil(() -> {
            messages.measure(0, 0);
            messages.layout(0, 0, 1000, 5000);
            return AppHost.findText(messages, "多喝水") != null;
        });
        assertNotNull(AppHost.findText(messages, ILLNESS));
    }

    @Test
    public void theFormRefusesAShortIllnessAndAMissingPatient() {
        int before = server.consults.consults.size();
        ApplyServiceActivity form = openForm("图文问诊", 3009, "d-101", null);
        form.findViewById(R.id.rb_button_no).performClick();
        form.findViewById(R.id.btn_seedoctor_yes).performClick();
        illnessEdit(form).setText(ILLNESS);
        submit(form);
        // With no patient chosen, the form refuses before it checks the illness length.
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

        // fillIn now adds the patient, so only the 19-character illness is left to fail.
        fillIn(form, ILLNESS.substring(0, 19));
        submit(form);
        assertEquals("病情信息至少填写20个字", ShadowToast.getTextOfLatestToast());
        // Neither refusal stores a consult, and the form stays open.
        assertEquals(before, server.consults.consults.size());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void rapidConsultGoesToTheRapidConsultScreen() {
        // Source 3012 with no doctor and no team is the rapid consult.
        ApplyServiceActivity form = openForm("快速问诊", 3012, null, null);
        fillIn(form, ILLNESS);
        // Answering no to the sick-leave question is stored as isSickLeave "0".
        form.findViewById(R.id.btn_jiatiao_no).performClick();
        submit(form);

        ConsultEndpoints.Request consult = latest();
        assertEquals(ConsultEndpoints.KIND_RAPID, consult.kind);
        assertEquals("0", consult.fields.get("isSickLeave"));
        Intent next = AppHost.nextStarted();
        assertEquals(RapidConsultDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(consult.id, next.getStringExtra("bizId"));
        // The rapid consult screen is opened with bizType "19" and the consult id as bizId.
        assertEquals("19", next.getStringExtra("bizType"));
    }

    @Test
    public void videoConsultBooksASlotThatIsThenTaken() {
        ApplyServiceActivity form = openForm("视频问诊", 3010, "d-202", null);
        fillIn(form, ILLNESS);
        form.findViewById(R.id.btn_jiatiao_yes).performClick();
        submit(form);
        // A video consult without a picked time is refused before anything is sent.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ll_time).performClick();
        Intent pick = AppHost.nextStarted();
        GridView slots = openSchedule(pick);
        // Today's slots: a slot whose start time (the first five characters, as in 09:00) is not
        // after now is "0", taken, and the rest are "1"; at 09:30 a 09:00-10:00 slot is "0".
        for (int i = 0; i < slots.getCount(); i++) { // today's slots that have begun are taken
            TimePart part = (TimePart) slots.getAdapter().getItem(i);
            boolean begun = !LocalTime.parse(part.getTime().substring(0, 5)).isAfter(LocalTime.now());
            assertEquals(part.getTime(), begun ? "0" : "1", part.getStatus());
        }
        ((Activity) slots.getContext()).findViewById(R.id.iv_top_right).performClick(); // tomorrow
        // Switches to tomorrow, where no slot has begun yet, and picks the slot at index 1.
        slots.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Activity schedule = (Activity) slots.getContext();
        // Confirming the slot ends the time screen; its result intent is then handed to the form
        // as the picker's answer.
        assertTrue(schedule.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(schedule).getResultIntent());
        submit(form);

        ConsultEndpoints.Request consult = latest();
        assertEquals(ConsultEndpoints.KIND_VIDEO, consult.kind);
        assertEquals("d-202", consult.fields.get("doctorId"));
        assertEquals("p-7", consult.fields.get("id"));
        TimePart booked = (TimePart) slots.getAdapter().getItem(1);
        // seeDoctorTime ends with a space followed by the booked slot's time text.
        assertTrue(consult.fields.get("seeDoctorTime").endsWith(" " + booked.getTime()));
        Intent next = AppHost.nextStarted();
        assertEquals(VideoPatientDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(consult.id, next.getStringExtra("interrogationId"));

        GridView again = openSchedule(pick);
        ((Activity) again.getContext()).findViewById(R.id.iv_top_right).performClick();
        // After the booking, tomorrow's slot 1 reads "0", taken, while slot 0 stays "1".
        assertEquals("0", ((TimePart) again.getAdapter().getItem(1)).getStatus());
        assertEquals("1", ((TimePart) again.getAdapter().getItem(0)).getStatus());
    }

    @Test
    public void theSlotBookedAfterACancelledOneIsMarkedWhenTheTimesReopen() {
        ApplyServiceActivity form = openForm("视频问诊", 3010, "d-202", null);
        form.findViewById(R.id.ll_time).performClick();
        Intent pick = AppHost.nextStarted();
        GridView slots = openSchedule(pick);
        Activity schedule = (Activity) slots.getContext();
        schedule.findViewById(R.id.iv_top_right).performClick(); // tomorrow
        // The first pick, slot 1, is cancelled through the negative button; slot 3 is then picked
        // and confirmed.
        slots.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        slots.performItemClick(null, 3, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(schedule).getResultIntent());

        // Nothing is submitted here, so reopening the times shows how the form hands back its last
        // pick: slot 3 is marked selected and slot 1 is not.
        form.findViewById(R.id.ll_time).performClick();
        GridView again = openSchedule(AppHost.nextStarted());
        assertTrue(((TimePart) again.getAdapter().getItem(3)).getIsSelecter());
        assertFalse(((TimePart) again.getAdapter().getItem(1)).getIsSelecter());
    }

    @Test
    public void videoConsultRefusesASlotThatHasBegunSinceItWasPicked() {
        ApplyServiceActivity form = openForm("视频问诊", 3010, "d-202", null);
        fillIn(form, ILLNESS);
        form.findViewById(R.id.btn_jiatiao_yes).performClick();
        form.findViewById(R.id.ll_time).performClick();
        // A date in the past, as if the time screen had been left open since a slot was picked.
        String yesterday = LocalDate.now().minusDays(1).toString(); // the time screen was left open since
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra("time", yesterday + "16:00-17:00").putExtra("date", yesterday).putExtra("timelast", "16:00-17:00"));
        int consults = server.consults.consults.size();
        submit(form);

        // Submitting with a slot that has begun shows the slot-full toast, stores nothing and
        // keeps the form open.
        assertEquals("该时间段已约满，请选择其他时间", ShadowToast.getTextOfLatestToast());
        assertEquals(consults, server.consults.consults.size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void teamConsultIsSentToTheTeam() {
        // Source 3014 with a team id sends the consult to the team; the fourth question's label
        // names the team.
        ApplyServiceActivity form = openForm("图文咨询", 3014, null, "t-9");
        assertEquals("是否需要团队开具假条？", ((TextView) form.findViewById(R.id.tv_question4)).getText().toString());
        fillIn(form, ILLNESS);
        submit(form);

        ConsultEndpoints.Request consult = latest();
        assertEquals(ConsultEndpoints.KIND_CONSULT, consult.kind);
        assertEquals("t-9", consult.fields.get("teamId"));
        // A team consult carries teamId and no doctorId field at all.
        assertFalse(consult.fields.containsKey("doctorId"));
        assertEquals(NetImageTextInfoActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlineConsultWithoutADoctorKeepsItsSourceAndOffersTheNewestTwoCases() {
        ApplyServiceActivity form = openForm("在线咨询", 3014, null, "t-9");
        fillIn(form, ILLNESS);
        submit(form);
        assertEquals(NetImageTextInfoActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // The same form opened with a source value "2"; it shows the user's earlier case in its
        // first case slot.
        ApplyServiceActivity.startWithSource(form, "在线咨询", 3011, "2");
        ApplyServiceActivity advisory = (ApplyServiceActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        assertEquals(ILLNESS, ((TextView) advisory.findViewById(R.id.tv_listview_item_content)).getText().toString());
        fillIn(advisory, ILLNESS + "，今天更严重了");
        submit(advisory);

        ConsultEndpoints.Request consult = latest();
        // The source is stored as given, and a consult with neither doctor nor team carries
        // neither field.
        assertEquals("2", consult.fields.get("source"));
        assertFalse(consult.fields.containsKey("doctorId"));
        assertFalse(consult.fields.containsKey("teamId"));
        Intent next = AppHost.nextStarted();
        assertEquals(consult.id, next.getStringExtra("interrogationId"));
        assertEquals(10001, next.getIntExtra("from", 0));

        // a third case: the form offers the newest two
        ApplyServiceActivity.startWithSource(advisory, "在线咨询", 3011, "2");
        ApplyServiceActivity third = (ApplyServiceActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        fillIn(third, STOMACH);
        submit(third);
        AppHost.nextStarted();
        ApplyServiceActivity.startWithSource(third, "在线咨询", 3011, "2");
        ApplyServiceActivity fourth = (ApplyServiceActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        // The newest case comes first: STOMACH in the first slot, the second consult in the
        // second, while the first ILLNESS consult is no longer offered.
        assertEquals(STOMACH, ((TextView) fourth.findViewById(R.id.tv_listview_item_content)).getText().toString());
        assertEquals(ILLNESS + "，今天更严重了", ((TextView) fourth.findViewById(R.id.tv_listview_item_content2)).getText().toString());
    }

    @Test
    public void questionnaireThenTextForm() throws InterruptedException {
        // The older flow starts from the questionnaire screen with the source, doctor and title as
        // extras.
        Intent intent = new Intent(AppHost.app(), DiseaseInformationActivity.class);
        intent.putExtra("from", 3009);
        intent.putExtra("doctorId", "d-303");
        intent.putExtra("title", "图文问诊");
        Activity questions = AppHost.start(intent);
        AppHost.settle();
        assertEquals("患病多久了？", ((TextView) questions.findViewById(R.id.tv_question2)).getText().toString());
        questions.findViewById(R.id.btn_no).performClick();
        questions.findViewById(R.id.btn_title_bar_right).performClick();
        // Pressing next without choosing how long the illness has lasted is refused with a toast.
        assertEquals("请选择病情持续多久", ShadowToast.getTextOfLatestToast());
        questions.findViewById(R.id.btn_one_month).performClick();
        questions.findViewById(R.id.btn_seedoctor_yes).performClick();
        questions.findViewById(R.id.btn_title_bar_right).performClick();

        Intent next = AppHost.nextStarted();
        // Once all three questions are answered, the questionnaire starts
        // InterrogationAddActivity.
        assertEquals(InterrogationAddActivity.class.getName(), next.getComponent().getClassName());
        Activity form = AppHost.start(next);
        AppHost.settle();
        form.findViewById(R.id.btn_interrogationadd_patient).performClick();
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("clinicCard", card()));
        ((EditText) form.findViewById(R.id.et_interrogationadd_content)).setText(STOMACH);
        Thread.sleep(1100); // the submit button ignores taps in the first second (wall clock)
        // The right button is looked up inside the title bar's root layout, so the button of that
        // title bar is the one clicked.
        form.findViewById(R.id.layout_titlebar_rootlayout).findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();

        ConsultEndpoints.Request consult = latest();
        assertEquals(user.userId, consult.userId);
        // These are the values stored for the questionnaire's one-month and yes answers.
        assertEquals("2", consult.fields.get("illnessConditionType"));
        assertEquals("1", consult.fields.get("isCured"));
        assertEquals("d-303", consult.fields.get("doctorId"));
        assertEquals("p-7", consult.patientId());
        Intent chat = AppHost.nextStarted();
        assertEquals(NetImageTextInfoActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(consult.id, chat.getStringExtra("interrogationId"));
    }

    /** Opens the describe screen the row starts, fills it (typed, or by voice) and hands it back. */
    private static void describe(NetConsultActivity consult, int row, String text, boolean byVoice) {
        consult.findViewById(row).performClick();
        Intent intent = AppHost.nextStarted();
        Activity describe = AppHost.start(intent);
        if (byVoice) {
            // The voice path needs RECORD_AUDIO before the voice button opens its dialog.
            shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            describe.findViewById(R.id.btn_voice).performClick();
            AppHost.settle();
            Dialog voice = ShadowDialog.getLatestDialog();
            // The dialog's content holds a group whose child 0 is the text box and child 1 the
            // button that accepts the text.
            ViewGroup content = (ViewGroup) ((ViewGroup) voice.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) content.getChildAt(0)).setText(text);
            content.getChildAt(1).performClick();
        } else {
            ((EditText) describe.findViewById(R.id.et_describe)).setText(text);
        }
        describe.findViewById(R.id.tv_netcousult_commit).performClick();
        shadowOf(consult).receiveResult(intent, Activity.RESULT_OK, shadowOf(describe).getResultIntent());
    }

    @Test
    public void threeStepNetConsultation() {
        Intent intent = new Intent(AppHost.app(), NetConsultActivity.class);
        intent.putExtra("doctorId", "d-404");
        NetConsultActivity consult = (NetConsultActivity) AppHost.start(intent);
        AppHost.settle();
        // Calls the card callback directly instead of going through the patient picker.
        consult.onClinicCardSelected(card()); // as the patient picker hands the card back
        describe(consult, R.id.rl_netcousult_describe, STOMACH, false);
        describe(consult, R.id.rl_netcousult_condition, "社区医院诊断为胃炎", true);
        consult.findViewById(R.id.tv_netcousult_nextbutton).performClick();
        // Description and conditions alone are not enough; the next step also needs the symptom
        // start time.
        assertEquals("请选择症状开始时间", ShadowToast.getTextOfLatestToast());

        consult.findViewById(R.id.rl_netcousult_time).performClick();
        AppHost.settle();
        // Choosing item 1 of the time dialog shows its label on the row and is later stored as
        // addTime "2".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("一个月以内", ((TextView) consult.findViewById(R.id.tv_netcousult_time)).getText().toString());
        consult.findViewById(R.id.tv_netcousult_nextbutton).performClick();

        // The second step screen takes the question text and submits the whole consult.
        Activity next = AppHost.start(AppHost.nextStarted());
        ((EditText) next.findViewById(R.id.et_netcousult_content)).setText("需要做胃镜吗？");
        next.findViewById(R.id.tv_netcousult_commit).performClick();
        AppHost.settle();

        ConsultEndpoints.Request stored = latest();
        assertEquals("d-404", stored.fields.get("doctorId"));
        assertEquals("p-7", stored.patientId());
        assertEquals(STOMACH, stored.fields.get("symptomDescribe"));
        assertEquals("社区医院诊断为胃炎", stored.fields.get("conditions"));
        assertEquals("2", stored.fields.get("addTime"));
        assertEquals("需要做胃镜吗？", stored.fields.get("askContent"));
        assertEquals("咨询提交成功", ShadowToast.getTextOfLatestToast());
        // A successful submit finishes both the question screen and the first step screen.
        assertTrue(next.isFinishing());
        assertTrue(consult.isFinishing());
    }
}

/*
 * Drives the consult screens through the after-sales actions and checks the outcome on the shared
 * stub server. Each test creates a consult on the stub, opens its chat screen with an intent, and
 * triggers actions the way a user would: it taps the right span of the feedback notice, picks an
 * item from the list dialog that opens, or clicks buttons and confirms alerts. Afterwards it reads
 * back status, refund, reminder or doctor-change fields that the app's requests wrote into the
 * Consult object. Screens launched from the chat are taken from AppHost.nextStarted and started
 * explicitly.
 */
package com.rendaro.nethospital.activity.netconsult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.ChangeDoctorActivity;
import com.rendaro.nethospital.activity.RefundActivity;
import com.rendaro.nethospital.activity.finddoctor.FindDoctorActivity;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.Consult;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Remind the doctor and cancel an unpaid order, apply for a refund, apply for another doctor. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {

    /**
     * Fetched once for the whole class; tests change and read its Consult objects directly to set
     * up the case and then check what the app sent.
     */
    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        // The app state is reset before logging in, so each test starts with no earlier session or
        // cached data.
        AppHost.freshInstall();
        // The number changes with the clock, so each test most likely gets its own account and
        // sees only its own consults. For example, nanoTime 5123456789012 gives 56789012 and the
        // number "13756789012"; shorter remainders are not padded.
        user = AppHost.login("137" + System.nanoTime() % 100000000);
    }

    /**
     * Opens a text consult's chat screen and returns it once the detail has loaded, so callers can
     * tap the service link straight away.
     */
    private Activity openTextConsult(Consult consult) {
        // Set on the stub before the screen starts, so the first detail request already returns
        // them.
        consult.doctorName = "李医生";
        consult.askContent = "头痛";
        Intent intent = new Intent(AppHost.app(), NetImageTextInfoActivity.class);
        intent.putExtra("interrogationId", consult.id);
        final Activity chat = AppHost.start(intent);
        // findViewById on the list finds the first content view inside it. Once that reads the
        // question, the detail has been shown.
        AppHost.waitUntil(() -> "头痛".contentEquals(((TextView) chat.findViewById(R.id.lv_netcousult_details_lsit)
                .findViewById(R.id.tv_netcousult_details_content)).getText()));
        return chat;
    }

    /** Taps the link of the text view that reads label. */
    private static void tapLink(TextView text, String label) {
        // Throws ClassCastException while the view still holds plain text, which is why the rapid
        // test waits for a Spanned first.
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Compares only the text covered by each span, so the label must match that span's
            // text exactly.
            if (label.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                // Calls the span's handler directly, as a tap on that part of the text would.
                span.onClick(text);
                return;
            }
        }
        throw new AssertionError("no link " + label + " in " + spanned);
    }

    /** Picks the item of the list dialog shown last. */
    private static void pick(String item) {
        // Uses the newest alert dialog Robolectric recorded, so it must be called right after the
        // action that opens the menu.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int index = Arrays.asList(dialog.getItems()).indexOf(item);
        // indexOf gives -1 for a missing item; the failure message lists the items the dialog
        // actually offered.
        assertEquals(item + " in " + Arrays.toString(dialog.getItems()), true, index >= 0);
        dialog.clickOnItem(index);
    }

    @Test
    public void serviceMenuRemindsTheDoctorAndOpensTheRefund() {
        // Picking "催医生回复" (remind the doctor) must raise the stub's reminder count from 0 to 1.
        Consult consult = server.consultChats().add(user.userId, Consult.TEXT);
        Activity chat = openTextConsult(consult);

        tapLink((TextView) chat.findViewById(R.id.tv_imagetext_detail_feedback), "申请服务");
        pick("催医生回复");
        AppHost.waitUntil(() -> consult.reminders == 1);

        // The menu is opened again for the second choice, "申请退款" (apply for a refund).
        tapLink((TextView) chat.findViewById(R.id.tv_imagetext_detail_feedback), "申请服务");
        pick("申请退款");
        // The chat only asks for the refund screen; the test checks that intent and then starts it
        // itself.
        Intent refundIntent = AppHost.nextStarted();
        assertEquals(RefundActivity.class.getName(), refundIntent.getComponent().getClassName());
        assertEquals(consult.id, refundIntent.getStringExtra("bizId"));
        AppHost.close(chat); // its voice button refreshes every 100 ms until then

        // The refund screen is built from the intent the chat produced, so it gets the consult id
        // through "bizId".
        Activity refund = AppHost.start(refundIntent);
        AppHost.settle();
        refund.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        assertEquals("1", consult.status); // no reason typed: the server refuses, the screen stays
        assertEquals(false, refund.isFinishing());

        ((EditText) refund.findViewById(R.id.et_refund_cause)).setText("医生一直没有回复");
        refund.findViewById(R.id.btn_title_bar_right).performClick();
        // The screen finishes only after the server accepts the refund, so this waits on that
        // instead of a fixed delay.
        AppHost.waitUntil(refund::isFinishing);
        // The stub records the accepted refund as status "12" and keeps the typed reason.
        assertEquals("12", consult.status);
        assertEquals("医生一直没有回复", consult.refundDesc);
    }

    @Test
    public void unpaidOrderIsCancelledAndClosed() {
        Consult consult = server.consultChats().add(user.userId, Consult.TEXT);
        // The status is set before the screen opens, so its first load shows the pay bar with the
        // cancel button.
        consult.status = "10";
        Activity chat = openTextConsult(consult);
        View cancel = chat.findViewById(R.id.btn_indent_cancle);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_netcousult_topay_bar).getVisibility());

        cancel.performClick();
        // Cancelling asks for confirmation first; the positive button sends the cancel request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stub stores status "15" for the cancelled order, and the footer then reports the
        // question as closed.
        assertEquals("15", consult.status);
        AppHost.waitUntil(() -> "您的问题已经关闭".contentEquals(((TextView) chat.findViewById(R.id.tv_netcousult_foot_textstatus)).getText()));

        // Checked after the footer update, so the pay bar has been hidden by the same refresh.
        assertEquals(View.GONE, chat.findViewById(R.id.ll_netcousult_topay_bar).getVisibility());
    }
    @Test
    public void changeOfDoctorIsAppliedFor() {
        Consult consult = server.consultChats().add(user.userId, Consult.TEXT);
        Activity chat = openTextConsult(consult);
        tapLink((TextView) chat.findViewById(R.id.tv_imagetext_detail_feedback), "申请服务");
        pick("申请更换医生");
        Intent findDoctor = AppHost.nextStarted();
        assertEquals(FindDoctorActivity.class.getName(), findDoctor.getComponent().getClassName());
        // The find-doctor screen receives the code 3008, and the test passes the same code on to
        // the application form below.
        assertEquals(3008, findDoctor.getIntExtra("from", 0));

        // the doctor list's change button (FindDoctorChangeAdapter) opens the application form
        ChangeDoctorActivity.start(chat, 3008, "d2", findDoctor.getStringExtra("bizType"),
                findDoctor.getStringExtra("bizId"), findDoctor.getStringExtra("videoSeeFee"));
        // The form is taken from the intent that ChangeDoctorActivity.start issued and is launched
        // explicitly. "d2" is the chosen doctor's id.
        Activity change = AppHost.start(AppHost.nextStarted());
        change.findViewById(R.id.btn_title_bar_right).performClick();
        // Asserted right after the click with no wait: an empty reason is refused on the device
        // with a toast, before any request.
        assertEquals("请输入更换医生原因", ShadowToast.getTextOfLatestToast());

        ((EditText) change.findViewById(R.id.et_change_doctor_cause)).setText("想换个专科医生");
        change.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.waitUntil(change::isFinishing);
        // After the accepted application the stub holds status "11", the new doctor's id and the
        // reason.
        assertEquals("11", consult.status);
        assertEquals("d2", consult.changeTo);
        assertEquals("想换个专科医生", consult.changeReason);
    }

    @Test
    public void rapidConsultsServiceMenuOpensTheDoctorChange() {
        Consult consult = server.consultChats().add(user.userId, Consult.RAPID);
        Intent intent = new Intent(AppHost.app(), RapidConsultDetailActivity.class);
        // The rapid detail screen takes "bizId" and "bizType" instead of the "interrogationId"
        // that text consults use.
        intent.putExtra("bizId", consult.id);
        intent.putExtra("bizType", Consult.RAPID);
        Activity chat = AppHost.start(intent);
        TextView notice = (TextView) chat.findViewById(R.id.tv_imagetext_detail_feedback);
        // The notice starts as plain text and only gains its clickable spans once the detail has
        // loaded, and tapLink needs those spans.
        AppHost.waitUntil(() -> notice.getText() instanceof Spanned);
        tapLink(notice, "申请服务");
        pick("申请更换医生");
        Intent findDoctor = AppHost.nextStarted();
        assertEquals(FindDoctorActivity.class.getName(), findDoctor.getComponent().getClassName());
        assertEquals(3008, findDoctor.getIntExtra("from", 0));
        // The id and type of the rapid consult must reach the find-doctor screen unchanged.
        assertEquals(consult.id, findDoctor.getStringExtra("bizId"));
        assertEquals(Consult.RAPID, findDoctor.getStringExtra("bizType"));
        // Closed at the end so its periodic voice-button refresh does not keep running after the
        // test.
        AppHost.close(chat);
    }
}

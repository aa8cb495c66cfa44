package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.NetConsultActivity;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.net.AppApi;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J55, J56: the older consult forms (questionnaire first; the 3-step net consultation). */
@RunWith(RobolectricTestRunner.class)
public class OldConsultFormsTest {

    private static final String ILLNESS = "胃痛一周，饭后明显，偶尔反酸，自行吃过胃药没有好转";

    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        user = server.createUser("86", "1370000" + (1000 + server.consults.consults.size()));
        MyApplication.setSessionId(server.openSession(user.userId).id);
        AppApi.fetchUserInfo(null);
        AppHost.settle();
    }

    private static ClinicCard card() {
        ClinicCard card = new ClinicCard();
        card.setId("p-8");
        card.setName("李华");
        card.setSex("2");
        card.setAge("41");
        return card;
    }

    private static ConsultEndpoints.Consult latest() {
        return server.consults.consults.get(server.consults.consults.size() - 1);
    }

    @Test
    public void questionnaireThenTextForm() throws InterruptedException {
        Intent intent = new Intent(AppHost.app(), DiseaseInformationActivity.class);
        intent.putExtra("from", 3009);
        intent.putExtra("doctorId", "d-303");
        intent.putExtra("title", "图文问诊");
        Activity questions = AppHost.start(intent);
        AppHost.settle();
        assertEquals("患病多久了？", ((TextView) questions.findViewById(R.id.tv_question2)).getText().toString());
        questions.findViewById(R.id.btn_no).performClick();
        questions.findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals("请选择病情持续多久", ShadowToast.getTextOfLatestToast());
        questions.findViewById(R.id.btn_one_month).performClick();
        questions.findViewById(R.id.btn_seedoctor_yes).performClick();
        questions.findViewById(R.id.btn_title_bar_right).performClick();

        Intent next = AppHost.nextStarted();
        assertEquals(InterrogationAddActivity.class.getName(), next.getComponent().getClassName());
        Activity form = AppHost.start(next);
        AppHost.settle();
        form.findViewById(R.id.btn_interrogationadd_patient).performClick();
        shadowOf(form).receiveResult(AppHost.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("clinicCard", card()));
        ((EditText) form.findViewById(R.id.et_interrogationadd_content)).setText(ILLNESS);
        Thread.sleep(1100); // the submit button ignores taps in the first second (wall clock)
        form.findViewById(R.id.layout_titlebar_rootlayout).findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();

        ConsultEndpoints.Consult consult = latest();
        assertEquals(user.userId, consult.userId);
        assertEquals("2", consult.fields.get("illnessConditionType"));
        assertEquals("1", consult.fields.get("isCured"));
        assertEquals("d-303", consult.fields.get("doctorId"));
        assertEquals("p-8", consult.patientId());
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
            shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            describe.findViewById(R.id.btn_voice).performClick();
            AppHost.settle();
            Dialog voice = ShadowDialog.getLatestDialog();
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
        consult.onClinicCardSelected(card()); // as the patient picker hands the card back
        describe(consult, R.id.rl_netcousult_describe, ILLNESS, false);
        describe(consult, R.id.rl_netcousult_condition, "社区医院诊断为胃炎", true);
        consult.findViewById(R.id.tv_netcousult_nextbutton).performClick();
        assertEquals("请选择症状开始时间", ShadowToast.getTextOfLatestToast());

        consult.findViewById(R.id.rl_netcousult_time).performClick();
        AppHost.settle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("一个月以内", ((TextView) consult.findViewById(R.id.tv_netcousult_time)).getText().toString());
        consult.findViewById(R.id.tv_netcousult_nextbutton).performClick();

        Activity next = AppHost.start(AppHost.nextStarted());
        ((EditText) next.findViewById(R.id.et_netcousult_content)).setText("需要做胃镜吗？");
        next.findViewById(R.id.tv_netcousult_commit).performClick();
        AppHost.settle();

        ConsultEndpoints.Consult stored = latest();
        assertEquals("d-404", stored.fields.get("doctorId"));
        assertEquals("p-8", stored.patientId());
        assertEquals(ILLNESS, stored.fields.get("symptomDescribe"));
        assertEquals("社区医院诊断为胃炎", stored.fields.get("conditions"));
        assertEquals("2", stored.fields.get("addTime"));
        assertEquals("需要做胃镜吗？", stored.fields.get("askContent"));
        assertEquals("咨询提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(next.isFinishing());
        assertTrue(consult.isFinishing());
    }
}

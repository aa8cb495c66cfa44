package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.NetImageTextInfoActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.PhotoSelectModel;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J42: the consultation request form (ApplyServiceActivity with ApplyAddFragment). */
@RunWith(RobolectricTestRunner.class)
public class ConsultRequestTest {

    private static final String ILLNESS = "咳嗽三天，夜间加重，伴有低烧和喉咙痛，想请医生看看";

    private static StubServer server;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void logIn() {
        AppHost.freshInstall();
        user = server.createUser("86", "1390000" + (1000 + server.consults.consults.size()));
        MyApplication.setSessionId(server.openSession(user.userId).id);
        AppApi.fetchUserInfo(null);
        AppHost.settle();
    }

    /** Opens the form from the main screen the way its pages do, and waits for what it loads. */
    private ApplyServiceActivity openForm(String title, int from, String doctorId, String teamId) {
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        while (AppHost.nextStarted() != null) {
            // what the main screen opened on its own
        }
        ApplyServiceActivity.startFromActivity(main, title, from, doctorId, teamId);
        ApplyServiceActivity form = (ApplyServiceActivity) AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        return form;
    }

    /** Answers the yes/no questions, picks a patient through the picker and types the illness. */
    private void fillIn(ApplyServiceActivity form, String illness) {
        form.findViewById(R.id.rb_button_no).performClick();
        form.findViewById(R.id.btn_seedoctor_yes).performClick();
        form.findViewById(R.id.layout_fragment_patient).performClick();
        Intent picker = AppHost.nextStarted();
        ClinicCard card = new ClinicCard();
        card.setId("p-7");
        card.setName("王小明");
        card.setSex("1");
        card.setAge("30");
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("clinicCard", card));
        illnessEdit(form).setText(illness);
    }

    private static EditText illnessEdit(Activity form) {
        return (EditText) form.findViewById(R.id.vet_apply_disease_info).findViewById(R.id.et_view_voice_edittext);
    }

    /** Adds a photo through the chooser's album item, as the photo picker hands it back. */
    private void addPhoto(ApplyServiceActivity form) throws IOException {
        form.findViewById(R.id.btn_interrogationadd_addimage).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent picker = AppHost.nextStarted();
        assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(AppHost.app().getFilesDir(), "throat.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }

    private static void submit(Activity form) {
        form.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
    }

    @Test
    public void askADoctorByTextAndPhotoStoresTheConsultAndOpensIt() throws IOException {
        ApplyServiceActivity form = openForm("图文问诊", 3009, "d-101", null);
        assertEquals("是否到医院就诊过？", ((TextView) form.findViewById(R.id.tv_question3)).getText().toString());
        fillIn(form, ILLNESS);
        addPhoto(form);
        submit(form);

        ConsultEndpoints.Consult consult = server.consults.consults.get(server.consults.consults.size() - 1);
        assertEquals(ConsultEndpoints.KIND_CONSULT, consult.kind);
        assertEquals(user.userId, consult.userId);
        assertEquals("d-101", consult.fields.get("doctorId"));
        assertEquals("p-7", consult.patientId());
        assertEquals(ILLNESS, consult.fields.get("askContent"));
        assertEquals(1, consult.images.size());
        assertNotNull(server.getFile(consult.images.get(0)));
        Intent next = AppHost.nextStarted();
        assertEquals(NetImageTextInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(consult.id, next.getStringExtra("interrogationId"));
        assertEquals(10002, next.getIntExtra("from", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void theFormRefusesAShortIllnessAndAMissingPatient() {
        int before = server.consults.consults.size();
        ApplyServiceActivity form = openForm("图文问诊", 3009, "d-101", null);
        form.findViewById(R.id.rb_button_no).performClick();
        form.findViewById(R.id.btn_seedoctor_yes).performClick();
        illnessEdit(form).setText(ILLNESS);
        submit(form);
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

        fillIn(form, ILLNESS.substring(0, 19));
        submit(form);
        assertEquals("病情信息至少填写20个字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.consults.consults.size());
        assertTrue(!form.isFinishing());
    }
}

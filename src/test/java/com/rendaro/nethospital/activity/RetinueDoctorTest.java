/*
 * Tests of the follow-up doctor flows, each on a fresh install with its own phone number. One
 * walks from the main screen's personal tab to the my-doctors list, opens the scanner, feeds it a
 * preview frame holding a doctor's QR code and waits until the server lists that doctor for the
 * user, then reopens the list. One builds a message link with IntentRouter and checks that it
 * needs both a doctor and a patient id before the detail screen shows the doctor's answer. The
 * last checks that an application is refused without a default patient and, once one is stored,
 * reaches the server with that patient and the shown visit date.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.helper.IntentRouter;
import com.rendaro.nethospital.helper.PreferenceHelper;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My (follow-up) doctors from "me", scan a doctor's QR code, apply for follow-up, read the doctor's answers. */
@RunWith(RobolectricTestRunner.class)
public class RetinueDoctorTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    @Test
    public void myDoctorsListsTheDoctorWhoseCodeWasScanned() throws Exception {
        Account user = AppHost.login("13800000804");
        // Sets the guide key to the running version code before the main screen starts.
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        AppHost.advance(300);
        // The existing comment records the tab's jump type; a click on it leads to the personal
        // screen, whose my-doctors button is clicked next.
        main.findViewById(R.id.layout_home_tab4).performClick(); // jumpType "userCenter"
        AppHost.settle();
        main.findViewById(R.id.btn_fragment_myinfo_mydoctor).performClick();
        Intent open = AppHost.nextStarted();
        assertEquals(RetinueDoctorActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is kept so the same list can be started again after the scan.
        Activity mine = AppHost.start(open);
        AppHost.settle();
        // A new user has no doctors yet, so the empty-list text shows.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.emptyListText).getVisibility());

        mine.findViewById(R.id.retinue_btn_scan).performClick();
        Activity scan = AppHost.start(AppHost.nextStarted());
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The fake surface holder keeps the scanner's callbacks, and the test fires surfaceCreated
        // on each one itself so the scanner can go on as if its preview surface existed.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The QR content is whatever the server stores for D1002, so the test does not depend on
        // its format.
        String code = server.doctors().doctor("D1002").get("qrCode").getAsString();
        showToCamera(code, 300);
        // Waits on server state rather than on the UI, since the scan only counts once the server
        // lists D1002 for this user.
        AppHost.waitUntil(() -> server.doctors().retinues(user.userId).containsKey("D1002"));
        AppHost.settle();

        Activity again = AppHost.start(open);
        AppHost.settle();
        // A second instance is started from the same intent so the list loads again and shows a
        // count of one.
        assertEquals("(1)", ((TextView) again.findViewById(R.id.retinue_count)).getText().toString());
        assertNotNull(AppHost.findText(again.getWindow().getDecorView(), "李秀英/副主任"));
    }

    @Test
    public void retinueDetailFromAMessageShowsTheDoctorsAnswers() {
        Account user = AppHost.login("13800000805");
        server.doctors().addRetinueAnswer(user.userId, "D1005", "术后两周可以开始康复训练。");
        // The trailing comma leaves the patient part empty, so the router returns null instead of
        // an intent.
        Intent intent = IntentRouter.createIntent(AppHost.app(), "retinueDetail", "D1005,");
        assertEquals(null, intent); // "doctorId,patientId" both needed
        // With both parts given, the router's intent opens the detail, which loads D1005 and the
        // answer stored above.
        Activity detail = AppHost.start(IntentRouter.createIntent(AppHost.app(), "retinueDetail", "D1005,P1"));
        AppHost.settle();
        assertEquals("陈明", ((TextView) detail.findViewById(R.id.tv_layout_doctor_info_doctorname)).getText().toString());
        assertNotNull(AppHost.findText(detail.getWindow().getDecorView(), "术后两周可以开始康复训练。"));
    }

    @Test
    public void applicationForFollowUpReachesTheServerOnlyWithAPatient() {
        Account user = AppHost.login("13800000806");
        Intent intent = new Intent(AppHost.app(), ApplyForRenitueActivity.class);
        intent.putExtra("doctorId", "D1009");
        intent.putExtra("doctorName", "周杰");
        intent.putExtra("doctorLevel", "1");
        intent.putExtra("hospitalName", "深圳市人民医院");
        intent.putExtra("sectionName", "骨科");
        Activity apply = AppHost.start(intent);
        apply.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        // A fresh install has no default patient: the screen only shows a toast and D1009 is not
        // on the server.
        assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.doctors().retinues(user.userId).containsKey("D1009"));

        // commit() writes the default card name and id at once, before the screen is started
        // again.
        PreferenceHelper.getPreferences().edit().putString("default_clinicCard_name", "张三")
                .putString("default_clinicCard_id", "P77").commit();
        // A new instance is started after the default is stored; the earlier one is left as it
        // was.
        apply = AppHost.start(intent);
        // doctorLevel "1" is shown as the chief physician title.
        assertEquals("主任医师", ((TextView) apply.findViewById(R.id.tv_applyforretinue_doctorlevel)).getText().toString());
        // The visit date shown on screen is captured so it can be matched with the server's
        // visTime.
        String visit = ((TextView) apply.findViewById(R.id.tv_applyforretinue_visitdate)).getText().toString();
        apply.findViewById(R.id.btn_title_bar_right).performClick();
        // Submission is asynchronous; the screen finishing marks that the server has answered.
        AppHost.waitUntil(apply::isFinishing);
        assertEquals("申请已经提交，请等待医生审核。", ShadowToast.getTextOfLatestToast());
        JsonObject retinue = server.doctors().retinues(user.userId).get("D1009");
        assertEquals("P77", retinue.get("patientId").getAsString());
        assertEquals(visit, retinue.get("visTime").getAsString());
    }

    /** The camera's next preview frame shows a QR code of text (a size x size grey frame). */
    private static void showToCamera(String text, int size) throws WriterException, ReflectiveOperationException {
        // Each module of the matrix becomes one pixel, so a 300 size gives a 300 by 300 code.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // A YUV 4:2:0 frame needs size*size luma bytes plus half as many for chroma: for 300 that
        // is 90000 + 45000 = 135000 bytes.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Only the luma plane is written, 0 for a dark module and 255 for a light one; the
                // chroma bytes stay 0.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // The camera sits in a private field of the CameraManager singleton, so reflection is
        // needed to reach it.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the frame's size so that the frame is read with the same
        // width and height it was written with.
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        // Hands the frame to the preview callback the scanner registered on the shadow camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}

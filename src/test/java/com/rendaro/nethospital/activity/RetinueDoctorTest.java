package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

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

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J35 my (follow-up) doctors from "me", J36 scan a doctor's QR code and read the doctor's answers. */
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
        PreferenceHelper.setInt("key_new_function_guide", AppConfig.getInstance().versionCode);
        Activity main = AppHost.start(new Intent(AppHost.app(), MainDrawerActivity.class));
        AppHost.settle();
        AppHost.advance(300);
        main.findViewById(R.id.layout_home_tab4).performClick(); // jumpType "userCenter"
        AppHost.settle();
        main.findViewById(R.id.btn_fragment_myinfo_mydoctor).performClick();
        Intent open = AppHost.nextStarted();
        assertEquals(RetinueDoctorActivity.class.getName(), open.getComponent().getClassName());
        Activity mine = AppHost.start(open);
        AppHost.settle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.emptyListText).getVisibility());

        mine.findViewById(R.id.retinue_btn_scan).performClick();
        Activity scan = AppHost.start(AppHost.nextStarted());
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        String code = server.doctors().doctor("D1002").get("qrCode").getAsString();
        showToCamera(code, 300);
        AppHost.waitUntil(() -> server.doctors().retinues(user.userId).containsKey("D1002"));
        AppHost.settle();

        Activity again = AppHost.start(open);
        AppHost.settle();
        assertEquals("(1)", ((TextView) again.findViewById(R.id.retinue_count)).getText().toString());
        assertNotNull(AppHost.findText(again.getWindow().getDecorView(), "李秀英/副主任"));
    }

    @Test
    public void retinueDetailFromAMessageShowsTheDoctorsAnswers() {
        Account user = AppHost.login("13800000805");
        server.doctors().addRetinueAnswer(user.userId, "D1005", "术后两周可以开始康复训练。");
        Intent intent = IntentRouter.createIntent(AppHost.app(), "retinueDetail", "D1005,");
        assertEquals(null, intent); // "doctorId,patientId" both needed
        Activity detail = AppHost.start(IntentRouter.createIntent(AppHost.app(), "retinueDetail", "D1005,P1"));
        AppHost.settle();
        assertEquals("陈明", ((TextView) detail.findViewById(R.id.tv_layout_doctor_info_doctorname)).getText().toString());
        assertNotNull(AppHost.findText(detail.getWindow().getDecorView(), "术后两周可以开始康复训练。"));
    }

    /** The camera's next preview frame shows a QR code of text (a size x size grey frame). */
    private static void showToCamera(String text, int size) throws WriterException, ReflectiveOperationException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame);
    }
}

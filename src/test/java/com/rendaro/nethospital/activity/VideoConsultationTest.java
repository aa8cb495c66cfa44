/*
 * Tests of the patient's video consultations against the stub server: the list that confirms or
 * changes a doctor's proposed time, the detail screen's payment, photo upload, call start and
 * refund, and calls in both directions. Before each test a new user is created and given a session
 * directly on the server, with family card "1" for the consultations and the camera, audio, phone
 * and storage permissions. addConsult seeds consultations in a given status and consult reads them
 * back, so tests check server fields after each screen action. Calls use joinAsDoctor to play the
 * doctor's side of the room and deliverCall to push an incoming call.
 */
package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hpplay.link.LinkControl;
import com.igexin.sdk.PushManager;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.netconsult.SettingVisitDoctorActivity;
import com.rendaro.nethospital.activity.netconsult.VideoSessionActivity;
import com.rendaro.nethospital.data.PhotoSelectModel;
import com.rendaro.nethospital.helper.AvSdkHelper;
import com.rendaro.nethospital.net.AppApi;
import com.rendaro.nethospital.service.GetuiIntentService;
import com.rendaro.nethospital.service.GetuiPushService;
import com.rendaro.nethospital.stubserver.Account;
import com.rendaro.nethospital.stubserver.ConsultEndpoints;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My video consultations from the records hub, their detail, payment, photos and refund, the call both ways, the TV. */
@RunWith(RobolectricTestRunner.class)
public class VideoConsultationTest {

    private static StubServer server;
    /**
     * A counter across tests so each gets its own number: the first is "13900001000", the next
     * "13900001001".
     */
    private static int users;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void login() {
        AppHost.freshInstall();
        // The user and session are made on the server and the session id handed to the app, after
        // which the user info is fetched.
        user = server.createUser("86", "1390000" + (1000 + users++));
        MyApplication.setSessionId(server.openSession(user.userId).id);
        AppApi.fetchUserInfo(null);
        AppHost.settle();
        JsonObject card = new JsonObject(); // the family member the bookings are for
        card.addProperty("name", "张三");
        card.addProperty("sex", "2");
        card.addProperty("age", "30");
        // The card is stored under key "1", the patientId that addConsult gives every
        // consultation.
        server.visitors(user.userId).put("1", card);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A consultation in status "10" gets an empty seeDoctorTime and only the doctor's proposed
     * applysSeeDoctorTime; other statuses get both set to the slot. A null status leaves the
     * consultation unpaid.
     */
    private String addConsult(String status, String doctorId, String seeDoctorTime) {
        Map<String, String> fields = new HashMap<>();
        fields.put("doctorId", doctorId);
        fields.put("patientId", "1");
        fields.put("askContent", "头痛三天");
        fields.put("isCured", "1");
        fields.put("registerStatus", status);
        fields.put("isExpired", "0");
        fields.put("seeDoctorTime", "10".equals(status) ? "" : seeDoctorTime);
        fields.put("applysSeeDoctorTime", seeDoctorTime);
        return server.consults.add(ConsultEndpoints.KIND_VIDEO, user.userId, fields).id;
    }

    /**
     * Looks a consultation up by kind, id and user, returning the server's current request.
     */
    private ConsultEndpoints.Request consult(String id) {
        return server.consults.find(ConsultEndpoints.KIND_VIDEO, id, user.userId);
    }

    /**
     * Builds a date a number of days from today in the form yyyy-MM-dd followed by a time part:
     * slot(1, "10:00-11:00") gives tomorrow's date plus " 10:00-11:00".
     */
    private static String slot(int days, String part) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()) + " " + part;
    }

    private static void clickRow(ListView list, int position) {
        // The row view is built from the adapter so the click listener gets a real view; the
        // position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int which) {
        // Always acts on the latest dialog, so it must be called right after the click that opens
        // one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        AppHost.settle();
    }

    @Test
    public void listConfirmsTheDoctorsTimeAndAsksForAnotherThatIsFree() {
        String booked = addConsult("2", "D1001", slot(1, "10:00-11:00"));
        String waiting = addConsult("10", "D1001", slot(1, "09:00-10:00"));
        String proposed = slot(2, "09:00-10:00");
        String confirming = addConsult("10", "D1001", proposed);
        // With no doctor this consultation must not appear in the list.
        addConsult("2", null, slot(1, "08:00-09:00")); // the duty doctors', not of the hub's type "2"
        Activity list = AppHost.start(AppHost.openRecordsEntry("专家视频咨询"));
        AppHost.settle();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_videointerrogation_list)).getRefreshableView();
        assertEquals(4, rows.getCount()); // the pull header and the doctor's three consultations, newest first

        // Row 1, the newest of the three, is the confirming consultation; the positive button
        // accepts the doctor's time.
        clickRow(rows, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 确认时间
        assertEquals("2", consult(confirming).fields.get("registerStatus"));
        // Confirming copies the proposed time into seeDoctorTime and sets the status back to
        // booked.
        assertEquals(proposed, consult(confirming).fields.get("seeDoctorTime"));

        // Row 2 is the waiting consultation; the negative button asks for another time.
        clickRow(rows, 2);
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // 变更时间
        Intent change = AppHost.nextStarted();
        assertEquals(SettingVisitDoctorActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(waiting, change.getStringExtra("id"));
        SettingVisitDoctorActivity setting = (SettingVisitDoctorActivity) AppHost.start(change);
        AppHost.settle();
        setting.findViewById(R.id.iv_top_right).performClick(); // tomorrow
        GridView grid = (GridView) setting.findViewById(R.id.lv_time_list_list);
        // Tomorrow offers six slots.
        assertEquals(6, grid.getCount());
        assertFalse("the other consultation's slot is taken", grid.getAdapter().isEnabled(2));
        assertTrue(grid.getAdapter().isEnabled(3));
        // Slot 3 is free and gives 14:00-15:00 tomorrow, as the assertion below shows.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(slot(1, "14:00-15:00"), consult(waiting).fields.get("applysSeeDoctorTime"));
        // Asking for a new time puts the consultation in status "9" and leaves the booked one
        // unchanged.
        assertEquals("9", consult(waiting).fields.get("registerStatus"));
        assertEquals("2", consult(booked).fields.get("registerStatus"));
        assertTrue(setting.isFinishing());

        // the list still shows the doctor's old time, which the server no longer offers
        ShadowToast.reset();
        // Confirming the stale row again must leave status "9" and must not bring the success
        // toast.
        clickRow(rows, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("9", consult(waiting).fields.get("registerStatus"));
        assertFalse("确认预约时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailIsPaidUploadsAPhotoStartsTheCallAndAsksForARefund() throws Exception {
        // The unpaid consultation's fee comes from D1001.
        String id = addConsult(null, "D1001", slot(1, "09:00-10:00")); // unpaid, at the doctor's fee
        Intent open = new Intent(AppHost.app(), VideoPatientDetailActivity.class).putExtra("interrogationId", id);
        Activity detail = AppHost.start(open);
        AppHost.settle();
        assertNotNull(AppHost.findText(detail.getWindow().getDecorView(), "王建国"));
        // The label joins name, sex "2", age and the isCured flag.
        assertEquals("张三 女 30岁 已就诊过", text(detail, R.id.tv_netcousult_details_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_cancle).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_doctor_home_jiezhen).getVisibility());
        assertEquals("100.00", text(detail, R.id.tv_money));

        // 去支付: the pay screen, paid from the wallet
        server.payments().credit(user.userId, "100.00");
        detail.findViewById(R.id.tv_to_pay).performClick();
        Intent payIntent = AppHost.nextStarted();
        assertEquals(ToPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("100.00", payIntent.getStringExtra("orderAmount"));
        Activity pay = AppHost.start(payIntent);
        AppHost.settle();
        pay.findViewById(R.id.btn_topay_ok).performClick();
        AppHost.settle();
        // The result page's intent is taken off the queue so later nextStarted calls see what
        // comes after it.
        AppHost.nextStarted(); // the pay result page
        // The detail is started again to load the paid state, and the pay section is then hidden.
        detail = AppHost.start(open);
        AppHost.settle();
        assertEquals(View.GONE, detail.findViewById(R.id.layout_doctor_home_jiezhen).getVisibility());

        // photos from the album, uploaded one by one
        File photo = new File(AppHost.app().getCacheDir(), "photo.jpg");
        // A 40 by 30 JPEG in the cache dir serves as the chosen photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent upload = new Intent(AppHost.app(), VideoUploadPhotoActivity.class).putExtra("bizId", id).putExtra("from", 1001);
        Activity uploader = AppHost.start(upload);
        // With nothing chosen the upload fails with a toast and the server has no images.
        uploader.findViewById(R.id.btn_title_bar_right).performClick(); // nothing chosen yet
        AppHost.settle();
        assertEquals("处理图片失败，请重新选择图片。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, consult(id).images.size());
        uploader.findViewById(R.id.btn_video_upload_image_big).performClick();
        // The album is started for a result; the test fills the PhotoSelectModel singleton before
        // answering RESULT_OK with no data, so the screen takes the selection from the model.
        Intent album = shadowOf(uploader).getNextStartedActivityForResult().intent;
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        shadowOf(uploader).receiveResult(album, Activity.RESULT_OK, null);
        uploader.findViewById(R.id.btn_title_bar_right).performClick();
        // Uploads run asynchronously, so the test waits until the server holds one image.
        AppHost.waitUntil(() -> consult(id).images.size() == 1);

        // start video: the server accepts the application, the call screen dials the doctor
        detail.findViewById(R.id.btn_videointerrogation_detail_vedio).performClick();
        AppHost.settle();
        assertEquals(1, server.getRecords("/api/video_interrogation/applyVideoForPatient").size());
        Intent call = AppHost.nextStarted();
        assertEquals(VideoSessionActivity.class.getName(), call.getComponent().getClassName());
        RoomInfo room = call.getParcelableExtra("roomInfo");
        // Room ids put "d_" before the doctor id and "p_" before the user id.
        assertEquals("d_D1001", room.getToId());
        assertEquals("p_" + user.userId, room.getFromId());

        // The service menu's refund; a consultation that is no longer waiting for its call is refused it
        detail.findViewById(R.id.ll_netcousult_after_service).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf("申请退款"));
        Activity refund = AppHost.start(AppHost.nextStarted());
        ((EditText) refund.findViewById(R.id.et_refund_cause)).setText("时间不合适");
        refund.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.settle();
        // After the refund request the status is "12".
        assertEquals("12", consult(id).fields.get("registerStatus"));
        detail.findViewById(R.id.btn_videointerrogation_detail_vedio).performClick();
        AppHost.settle();
        // The apply count stays at one: the second start is refused once the status is "12".
        assertEquals(1, server.getRecords("/api/video_interrogation/applyVideoForPatient").size());
    }

    @Test
    public void patientCallsTheDoctorWhoAnswersThenHangsUp() {
        String id = addConsult("2", "D1003", slot(1, "09:00-10:00"));
        // The "from" code 2009 and the doctor's room info make the session call out to D1003.
        Intent open = new Intent(AppHost.app(), VideoSessionActivity.class)
                .putExtra("roomInfo", AvSdkHelper.buildRoomInfo(true, "D1003"))
                .putExtra("regnoId", id).putExtra("doctorName", "张伟").putExtra("from", 2009);
        VideoSessionActivity session = (VideoSessionActivity) AppHost.start(open);
        AppHost.settle();
        // The server lists one room for the consultation, opened from the patient's id.
        JsonArray rooms = server.video.videoList(consult(id));
        assertEquals(1, rooms.size());
        String roomId = rooms.get(0).getAsJsonObject().get("roomid").getAsString();
        assertEquals("p_" + user.userId, server.video.room(roomId).get("from_uid").getAsString());

        // Room ids travel as strings but the call SDK takes an int.
        AVContext doctor = joinAsDoctor("d_D1003", Integer.parseInt(roomId));
        AppHost.settle();
        assertEquals("正在与张伟通话", ((TextView) session.findViewById(R.id.tv_video_name)).getText().toString());

        // The cast SDK refuses the app's placeholder key, so no TV is looked for and nothing is cast
        Button cast = (Button) session.findViewById(R.id.btn_videosession_mirror);
        cast.performClick();
        AppHost.settle();
        assertNull(LinkControl.getInstance().getDevices());
        assertEquals("投屏", cast.getText().toString());

        session.findViewById(R.id.iv_video_hangup).performClick();
        AppHost.settle();
        assertTrue(server.video.room(roomId).get("ended").getAsBoolean());
        // rooms was fetched before the hang-up and is read again here, so the check expects that
        // array to show the server's later update.
        assertEquals("1", rooms.get(0).getAsJsonObject().get("ishangup").getAsString());
        assertTrue(session.isFinishing());
        // The doctor's context leaves the room at the end of the test.
        doctor.exitRoom();
    }

    @Test
    public void theDoctorHangingUpAnOutgoingCallIsToldOnce() {
        String id = addConsult("2", "D1003", slot(1, "09:00-10:00"));
        VideoSessionActivity session = (VideoSessionActivity) AppHost.start(new Intent(AppHost.app(), VideoSessionActivity.class)
                .putExtra("roomInfo", AvSdkHelper.buildRoomInfo(true, "D1003")).putExtra("regnoId", id)
                .putExtra("doctorName", "张伟").putExtra("from", 2009));
        // waitUntil polls until the room exists, since the session creates it after starting.
        AppHost.waitUntil(() -> server.video.videoList(consult(id)).size() == 1);
        String roomId = server.video.videoList(consult(id)).get(0).getAsJsonObject().get("roomid").getAsString();
        AVContext doctor = joinAsDoctor("d_D1003", Integer.parseInt(roomId));
        AppHost.waitUntil(() -> "正在与张伟通话".equals(text(session, R.id.tv_video_name)));
        // Toasts are reset once the call is up, so the count below covers only what follows the
        // doctor leaving, which must be exactly one.
        ShadowToast.reset();
        doctor.exitRoom();
        AppHost.waitUntil(session::isFinishing);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("对方已挂断，通话结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingCallPushRingsAndIsRejected() {
        String id = addConsult("2", "11", slot(1, "09:00-10:00"));
        // The room is created on the server with the doctor as caller before any push.
        String roomId = server.video.createRoom("d_11", "p_" + user.userId);
        // The push manager must be set up with both services before messages are delivered, or no
        // service handles them.
        PushManager.getInstance().initialize(AppHost.app(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        deliverCall(roomId, "王医生11", id, "11");
        // Runs the services the push started; they start the ringing screen.
        AppHost.runStartedServices();
        Intent ring = AppHost.nextStarted();
        assertEquals(VideoConsultReceiveActivity.class.getName(), ring.getComponent().getClassName());
        Activity receive = AppHost.start(ring);
        // The text joins the push's section, doctor name and level.
        assertEquals("内科王医生11 主任医师\n邀请您进行视频通话",
                ((TextView) receive.findViewById(R.id.tv_videoconsult_receive_info)).getText().toString());

        receive.findViewById(R.id.btn_videoconsult_reject).performClick();
        AppHost.settle();
        assertTrue(receive.isFinishing());
        assertTrue(server.video.room(roomId).get("ended").getAsBoolean());
        // The hang-up request carries the room id as its serial.
        assertEquals(roomId, server.getRecords("/api/video_interrogation/videoHangUp").get(0).get("serial"));

        // the doctor calls again and hangs up before the patient answers: the ringing stops
        String again = server.video.createRoom("d_11", "p_" + user.userId);
        deliverCall(again, "王医生11", id, "11");
        AppHost.runStartedServices();
        Activity ringing = AppHost.start(AppHost.nextStarted());
        // A hang-up push whose third extInfo element names the ringing room closes that screen.
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoHangUp\",\"extInfo\":[\"videoHangUp\",\"\",\"" + again + "\"]}");
        AppHost.settle();
        assertTrue(ringing.isFinishing());
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        // the first push again: that call is over, nothing rings
        deliverCall(roomId, "王医生11", id, "11");
        AppHost.runStartedServices();
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void incomingCallIsAnsweredAndTheDoctorHangsUp() {
        String id = addConsult("2", "12", slot(1, "09:00-10:00"));
        String roomId = server.video.createRoom("d_12", "p_" + user.userId);
        // The doctor joins before the push, so the room already has the doctor when the patient
        // answers.
        AVContext doctor = joinAsDoctor("d_12", Integer.parseInt(roomId));
        AppHost.settle();
        PushManager.getInstance().initialize(AppHost.app(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        deliverCall(roomId, "王医生12", id, "12");
        AppHost.runStartedServices();
        Activity receive = AppHost.start(AppHost.nextStarted());
        receive.findViewById(R.id.btn_videoconsult_accept).performClick();
        AppHost.settle();
        Intent call = AppHost.nextStarted();
        assertEquals(VideoSessionActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(receive.isFinishing());

        VideoSessionActivity session = (VideoSessionActivity) AppHost.start(call);
        AppHost.settle();
        assertEquals("正在与王医生12通话", ((TextView) session.findViewById(R.id.tv_video_name)).getText().toString());
        JsonObject row = server.video.videoList(consult(id)).get(0).getAsJsonObject();
        assertEquals(roomId, row.get("roomid").getAsString());
        assertEquals("2", row.get("dialType").getAsString()); // the doctor called

        doctor.exitRoom();
        AppHost.settle();
        assertEquals("对方已挂断，通话结束", ShadowToast.getTextOfLatestToast());
        assertTrue(session.isFinishing());
    }

    /** The push of a doctor's call (extInfo: type, -, room, doctor, section, level, patient, consultation, doctor id). */
    private static void deliverCall(String roomId, String doctorName, String regnoId, String doctorId) {
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoRoom\",\"title\":\"视频来电\",\"extInfo\":[\"videoRoom\",\"\",\""
                + roomId + "\",\"" + doctorName + "\",\"内科\",\"主任医师\",\"张三\",\"" + regnoId + "\",\"" + doctorId + "\"]}");
    }

    /** The doctor's side of the call service, as the doctor's app would join the room. */
    private static AVContext joinAsDoctor(String identifier, int roomId) {
        final AVContext doctor = AVContext.createInstance(AppHost.app());
        AVContext.StartParam param = new AVContext.StartParam();
        param.identifier = identifier;
        doctor.start(param, new AVCallback() {
            @Override
            public void onComplete(int result, String error) {
            }
        });
        AppHost.idle();
        AVRoomMulti.EventListener listener = (AVRoomMulti.EventListener) Proxy.newProxyInstance(
                AVRoomMulti.EventListener.class.getClassLoader(), new Class<?>[]{AVRoomMulti.EventListener.class},
                (proxy, method, args) -> null);
        doctor.enterRoom(listener, new AVRoomMulti.EnterParam.Builder(roomId).autoCreateRoom(true).build());
        return doctor;
    }
}

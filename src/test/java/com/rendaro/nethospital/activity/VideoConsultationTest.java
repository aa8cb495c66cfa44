package com.rendaro.nethospital.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J50-J54: my video consultations, their detail and photos, the call both ways, the TV. */
@RunWith(RobolectricTestRunner.class)
public class VideoConsultationTest {

    private static StubServer server;
    private static int users;
    private Account user;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void login() {
        AppHost.freshInstall();
        user = server.createUser("86", "1390000" + (1000 + users++));
        MyApplication.setSessionId(server.openSession(user.userId).id);
        AppApi.fetchUserInfo(null);
        AppHost.settle();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private String addConsult(String status, String doctorId, String seeDoctorTime) {
        JsonObject fields = new JsonObject();
        fields.addProperty("doctorId", doctorId);
        fields.addProperty("doctorName", "王医生" + doctorId);
        fields.addProperty("doctorLevel", "主任医师");
        fields.addProperty("sectionName", "内科");
        fields.addProperty("patientName", "张三");
        fields.addProperty("registerStatus", status);
        fields.addProperty("isExpired", "0");
        fields.addProperty("seeDoctorTime", "10".equals(status) ? "" : seeDoctorTime);
        fields.addProperty("applysSeeDoctorTime", seeDoctorTime);
        fields.addProperty("bizType", "3");
        return server.video.addConsult(user.userId, fields);
    }

    private static String slot(int days, String part) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()) + " " + part;
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    private static void clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        AppHost.settle();
    }

    @Test
    public void listConfirmsTheDoctorsTimeAndAsksForAnotherThatIsFree() {
        String booked = addConsult("2", "7", slot(1, "10:00-11:00"));
        String waiting = addConsult("10", "7", slot(1, "09:00-10:00"));
        String proposed = slot(2, "09:00-10:00");
        String confirming = addConsult("10", "7", proposed);
        Intent open = new Intent(AppHost.app(), VideoInterrogationListActivity.class).putExtra("title", "视频问诊");
        VideoInterrogationListActivity list = (VideoInterrogationListActivity) AppHost.start(open);
        AppHost.settle();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_videointerrogation_list)).getRefreshableView();
        assertEquals(4, rows.getCount()); // the pull header and the three consultations, newest first

        clickRow(rows, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE); // 确认时间
        assertEquals("2", server.video.consult(confirming).get("registerStatus").getAsString());
        assertEquals(proposed, server.video.consult(confirming).get("seeDoctorTime").getAsString());

        clickRow(rows, 2);
        clickDialog(DialogInterface.BUTTON_NEGATIVE); // 变更时间
        Intent change = AppHost.nextStarted();
        assertEquals(SettingVisitDoctorActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(waiting, change.getStringExtra("id"));
        SettingVisitDoctorActivity setting = (SettingVisitDoctorActivity) AppHost.start(change);
        AppHost.settle();
        GridView grid = (GridView) setting.findViewById(R.id.lv_time_list_list);
        assertEquals(4, grid.getCount());
        assertFalse("its own slot is taken", grid.getAdapter().isEnabled(0));
        assertFalse("the other consultation's slot is taken", grid.getAdapter().isEnabled(1));
        assertTrue(grid.getAdapter().isEnabled(2));
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(slot(1, "14:00-15:00"), server.video.consult(waiting).get("applysSeeDoctorTime").getAsString());
        assertEquals("9", server.video.consult(waiting).get("registerStatus").getAsString());
        assertEquals("2", server.video.consult(booked).get("registerStatus").getAsString());
        assertTrue(setting.isFinishing());

        // the list still shows the doctor's old time, which the server no longer offers
        ShadowToast.reset();
        clickRow(rows, 2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("9", server.video.consult(waiting).get("registerStatus").getAsString());
        assertFalse("确认预约时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailUploadsAPhotoAndStartsTheCall() throws Exception {
        String id = addConsult("2", "8", slot(1, "09:00-10:00"));
        Intent open = new Intent(AppHost.app(), VideoPatientDetailActivity.class).putExtra("interrogationId", id);
        Activity detail = AppHost.start(open);
        AppHost.settle();
        assertNotNull(AppHost.findText(detail.getWindow().getDecorView(), "王医生8"));

        // photos from the album, uploaded one by one
        File photo = new File(AppHost.app().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent upload = new Intent(AppHost.app(), VideoUploadPhotoActivity.class).putExtra("bizId", id).putExtra("from", 1001);
        Activity uploader = AppHost.start(upload);
        uploader.findViewById(R.id.btn_title_bar_right).performClick(); // nothing chosen yet
        AppHost.settle();
        assertEquals("处理图片失败，请重新选择图片。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.video.consult(id).getAsJsonArray("imgfile").size());
        uploader.findViewById(R.id.btn_video_upload_image_big).performClick();
        Intent album = shadowOf(uploader).getNextStartedActivityForResult().intent;
        PhotoSelectModel.getInstance().clear();
        PhotoSelectModel.getInstance().addPhoto("1", photo.getPath());
        shadowOf(uploader).receiveResult(album, Activity.RESULT_OK, null);
        uploader.findViewById(R.id.btn_title_bar_right).performClick();
        AppHost.waitUntil(() -> server.video.consult(id).getAsJsonArray("imgfile").size() == 1);

        // start video: the server accepts the application, the call screen dials the doctor
        detail.findViewById(R.id.btn_videointerrogation_detail_vedio).performClick();
        AppHost.settle();
        assertEquals(1, server.getRecords("/api/video_interrogation/applyVideoForPatient").size());
        Intent call = AppHost.nextStarted();
        assertEquals(VideoSessionActivity.class.getName(), call.getComponent().getClassName());
        RoomInfo room = call.getParcelableExtra("roomInfo");
        assertEquals("d_8", room.getToId());
        assertEquals("p_" + user.userId, room.getFromId());

        // a consultation that is not waiting for its call is refused
        server.video.consult(id).addProperty("registerStatus", "3");
        detail.findViewById(R.id.btn_videointerrogation_detail_vedio).performClick();
        AppHost.settle();
        assertEquals(1, server.getRecords("/api/video_interrogation/applyVideoForPatient").size());
    }

    @Test
    public void patientCallsTheDoctorWhoAnswersThenHangsUp() {
        String id = addConsult("2", "9", slot(1, "09:00-10:00"));
        Intent open = new Intent(AppHost.app(), VideoSessionActivity.class)
                .putExtra("roomInfo", AvSdkHelper.buildRoomInfo(true, "9"))
                .putExtra("regnoId", id).putExtra("doctorName", "王医生9").putExtra("from", 2009);
        VideoSessionActivity session = (VideoSessionActivity) AppHost.start(open);
        AppHost.settle();
        JsonObject consult = server.video.consult(id);
        JsonArray rooms = consult.getAsJsonArray("videoList");
        assertEquals(1, rooms.size());
        String roomId = rooms.get(0).getAsJsonObject().get("roomid").getAsString();
        assertEquals("p_" + user.userId, server.video.room(roomId).get("from_uid").getAsString());

        AVContext doctor = joinAsDoctor("d_9", Integer.parseInt(roomId));
        AppHost.settle();
        assertEquals("正在与王医生9通话", ((TextView) session.findViewById(R.id.tv_video_name)).getText().toString());

        // J54: the call to the TV found on the network, and back
        Button cast = (Button) session.findViewById(R.id.btn_videosession_mirror);
        cast.performClick();
        AppHost.settle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AppHost.settle();
        Intent capture = shadowOf(session).getNextStartedActivityForResult().intent;
        shadowOf(session).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        assertEquals("关闭投屏", cast.getText().toString());
        cast.performClick();
        AppHost.settle();
        assertEquals("投屏", cast.getText().toString());

        session.findViewById(R.id.iv_video_hangup).performClick();
        AppHost.settle();
        assertTrue(server.video.room(roomId).get("ended").getAsBoolean());
        assertEquals("1", rooms.get(0).getAsJsonObject().get("ishangup").getAsString());
        assertTrue(session.isFinishing());
        doctor.exitRoom();
    }

    @Test
    public void incomingCallPushRingsAndIsRejected() {
        String id = addConsult("2", "11", slot(1, "09:00-10:00"));
        String roomId = server.video.createRoom("d_11", "p_" + user.userId);
        PushManager.getInstance().initialize(AppHost.app(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoRoom\",\"title\":\"视频来电\",\"extInfo\":"
                + "[\"videoRoom\",\"\",\"" + roomId + "\",\"王医生11\",\"内科\",\"主任医师\",\"张三\",\"" + id + "\",\"11\"]}");
        AppHost.runStartedServices();
        Intent ring = AppHost.nextStarted();
        assertEquals(VideoConsultReceiveActivity.class.getName(), ring.getComponent().getClassName());
        Activity receive = AppHost.start(ring);
        assertEquals("内科王医生11 主任医师\n邀请您进行视频通话",
                ((TextView) receive.findViewById(R.id.tv_videoconsult_receive_info)).getText().toString());

        receive.findViewById(R.id.btn_videoconsult_reject).performClick();
        AppHost.settle();
        assertTrue(receive.isFinishing());
        assertTrue(server.video.room(roomId).get("ended").getAsBoolean());
        assertEquals(roomId, server.getRecords("/api/video_interrogation/videoHangUp").get(0).get("serial"));

        // the doctor calls again and hangs up before the patient answers: the ringing stops
        String again = server.video.createRoom("d_11", "p_" + user.userId);
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoRoom\",\"title\":\"视频来电\",\"extInfo\":"
                + "[\"videoRoom\",\"\",\"" + again + "\",\"王医生11\",\"内科\",\"主任医师\",\"张三\",\"" + id + "\",\"11\"]}");
        AppHost.runStartedServices();
        Activity ringing = AppHost.start(AppHost.nextStarted());
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoHangUp\",\"extInfo\":[\"videoHangUp\",\"\",\"" + again + "\"]}");
        AppHost.settle();
        assertTrue(ringing.isFinishing());
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        // the first push again: that call is over, nothing rings
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoRoom\",\"title\":\"视频来电\",\"extInfo\":"
                + "[\"videoRoom\",\"\",\"" + roomId + "\",\"王医生11\",\"内科\",\"主任医师\",\"张三\",\"" + id + "\",\"11\"]}");
        AppHost.runStartedServices();
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void incomingCallIsAnsweredAndTheDoctorHangsUp() {
        String id = addConsult("2", "12", slot(1, "09:00-10:00"));
        String roomId = server.video.createRoom("d_12", "p_" + user.userId);
        AVContext doctor = joinAsDoctor("d_12", Integer.parseInt(roomId));
        AppHost.settle();
        PushManager.getInstance().initialize(AppHost.app(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(AppHost.app(), GetuiIntentService.class);
        PushManager.getInstance().deliverMessage("{\"pushType\":\"videoRoom\",\"title\":\"视频来电\",\"extInfo\":"
                + "[\"videoRoom\",\"\",\"" + roomId + "\",\"王医生12\",\"内科\",\"主任医师\",\"张三\",\"" + id + "\",\"12\"]}");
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
        JsonObject row = server.video.consult(id).getAsJsonArray("videoList").get(0).getAsJsonObject();
        assertEquals(roomId, row.get("roomid").getAsString());
        assertEquals("2", row.get("dialType").getAsString()); // the doctor called

        doctor.exitRoom();
        AppHost.settle();
        assertEquals("对方已挂断，通话结束", ShadowToast.getTextOfLatestToast());
        assertTrue(session.isFinishing());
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

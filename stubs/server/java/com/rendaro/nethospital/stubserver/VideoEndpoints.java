package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of the server stand-in for video consultations and calls: the patient's video
 * consultations (video_interrogation: list, detail, appointment times, photos, rooms entered and
 * hung up), the rapid consults' video rooms, and the video-call host's rooms (/api/avideo/* under
 * StubServer.AVIDEO_PREFIX). A consultation is a JSON object with the app's VideoInterrogation /
 * VideoPatient fields plus userId, patientId, imgfile and videoList; addConsult stores one.
 */
public final class VideoEndpoints {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final StubServer server;
    /** Video consultations by id, in the order written. */
    private final Map<String, JsonObject> consults = new LinkedHashMap<>();
    /** Rooms of the video-call host by avideo_id. */
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** Rapid consults' photos and rooms by bizId. */
    private final Map<String, JsonObject> rapid = new LinkedHashMap<>();
    private int nextId = 1;
    private int nextRoomId = 10001;

    private VideoEndpoints(StubServer server) {
        this.server = server;
    }

    /** Stores a video consultation of the user (fields as the app's VideoInterrogation) and returns its id. */
    public synchronized String addConsult(String userId, JsonObject fields) {
        JsonObject consult = fields.deepCopy();
        String id = String.valueOf(nextId++);
        consult.addProperty("id", id);
        consult.addProperty("userId", userId);
        if (!consult.has("imgfile")) {
            consult.add("imgfile", new JsonArray());
        }
        consult.add("videoList", new JsonArray());
        consults.put(id, consult);
        return id;
    }

    /** The stored consultation (the live object), or null. */
    public synchronized JsonObject consult(String id) {
        return consults.get(id);
    }

    /** The video-call host's room (from, to, ended, events), or null. */
    public synchronized JsonObject room(String avideoId) {
        return rooms.get(avideoId);
    }

    /** Opens a room of the video-call host from one party to another, as createAvideo does. */
    public synchronized String createRoom(String fromUid, String toUid) {
        String id = String.valueOf(nextRoomId++);
        JsonObject room = new JsonObject();
        room.addProperty("from_uid", fromUid);
        room.addProperty("to_uid", toUid);
        room.addProperty("ended", false);
        room.add("events", new JsonArray());
        rooms.put(id, room);
        return id;
    }

    static VideoEndpoints register(final StubServer server) {
        final VideoEndpoints video = new VideoEndpoints(server);
        server.register("/api/video_interrogation/getVideoList", call -> {
            Account user = call.requireUser();
            JsonArray mine = new JsonArray();
            synchronized (video) {
                List<JsonObject> all = new ArrayList<>(video.consults.values());
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (user.userId.equals(text(all.get(i), "userId"))) {
                        mine.add(all.get(i));
                    }
                }
            }
            mine = Lists.filter(mine, "patientId", call.param("patientId"));
            mine = Lists.filter(mine, "type", call.param("type"));
            JsonObject data = new JsonObject();
            data.add("list", call.page(mine, 10));
            return data;
        });
        server.register("/api/video_interrogation/getVideoInfo", call -> {
            JsonObject consult = video.mine(call, call.requireParam("regnoId"));
            synchronized (video) {
                String status = text(consult, "registerStatus");
                JsonObject data = new JsonObject();
                JsonObject detail = consult.deepCopy();
                detail.addProperty("bizId", text(consult, "id"));
                data.add("detail", detail);
                data.add("videoList", consult.get("videoList").deepCopy());
                data.addProperty("startVideoButton", flag("2".equals(status)));
                data.addProperty("uploadPhotoButton", flag("2".equals(status) || "3".equals(status)));
                data.addProperty("chgSeeDocTimeButton", flag("2".equals(status)));
                for (String button : new String[]{"applyChgDocButton", "applyRefundButton", "applyServiceButton",
                        "remindDoctorButton", "showReviewButton", "showCompleteButton", "cancelOrderButton"}) {
                    data.addProperty(button, "0");
                }
                return data;
            }
        });
        server.register("/api/video_interrogation/applyVideoForPatient", call -> {
            JsonObject consult = video.mine(call, call.requireParam("regnoId"));
            if (!"2".equals(text(consult, "registerStatus"))) {
                throw new ApiFailure("videoNotAllowed", "当前状态不能发起视频");
            }
            server.record(call);
            return null;
        });
        server.register("/api/video_interrogation/getDocSchedual", call -> {
            call.requireUser();
            JsonObject data = new JsonObject();
            data.add("list", video.schedule(call.param("doctorId"), call.param("teamId")));
            return data;
        });
        server.register("/api/video_interrogation/changPreRegisterTime", call -> {
            JsonObject consult = video.mine(call, call.requireParam("id"));
            String time = call.requireParam("applysSeeDoctorTime");
            synchronized (video) {
                if (!video.isFree(text(consult, "doctorId"), text(consult, "teamId"), time)) {
                    throw new ApiFailure("timeNotAvailable", "该时间不可预约");
                }
                consult.addProperty("applysSeeDoctorTime", time);
                consult.addProperty("registerStatus", "9");
                consult.addProperty("isExpired", "0");
            }
            return null;
        });
        server.register("/api/video_interrogation/confirmPreRegisterTime", call -> {
            JsonObject consult = video.mine(call, call.requireParam("id"));
            String time = call.requireParam("applysSeeDoctorTime");
            synchronized (video) {
                if (!"10".equals(text(consult, "registerStatus")) || !time.equals(text(consult, "applysSeeDoctorTime"))) {
                    throw new ApiFailure("timeChanged", "预约时间已变更");
                }
                consult.addProperty("seeDoctorTime", time);
                consult.addProperty("registerStatus", "2");
            }
            return null;
        });
        server.register("/api/video_interrogation/uploadImgFile", call -> {
            JsonObject consult = video.mine(call, call.requireParam("bizId"));
            video.addPhoto(call, consult);
            return null;
        });
        server.register("/api/rapid_consult/uploadImgFile", call -> {
            call.requireUser();
            video.addPhoto(call, video.rapid(call.requireParam("bizId")));
            return null;
        });
        server.register("/api/video_interrogation/accessVideoRoom", call -> {
            JsonObject consult = video.mine(call, call.requireParam("regnoId"));
            video.enter(consult, call.user(), video.openRoom(call.requireParam("roomId")));
            return null;
        });
        server.register("/api/rapid_consult/accessVideoRoom", call -> {
            Account user = call.requireUser();
            video.enter(video.rapid(call.requireParam("bizId")), user, video.openRoom(call.requireParam("roomId")));
            return null;
        });
        server.register("/api/video_interrogation/getVideoRoomInfoForPatient", call -> {
            JsonObject consult = video.mine(call, call.requireParam("regnoId"));
            JsonObject room = video.room(call.requireParam("roomId"));
            if (room == null || room.get("ended").getAsBoolean()) {
                throw new ApiFailure("videoAlreadyHangUp", "对方已挂断");
            }
            video.enter(consult, call.user(), room);
            return null;
        });
        server.register("/api/video_interrogation/videoHangUp", call -> {
            JsonObject consult = video.mine(call, call.requireParam("regnoId"));
            video.hangUp(consult, call.requireParam("serial"));
            server.record(call);
            return null;
        });
        server.register("/api/rapid_consult/videoHangUp", call -> {
            call.requireUser();
            video.hangUp(video.rapid(call.requireParam("bizId")), call.requireParam("roomId"));
            server.record(call);
            return null;
        });
        // The consult's medical record, a page of this server.
        server.register("/api/drug/getEMR", call -> {
            String id = video.mine(call, call.requireParam("regnoId")).get("id").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("url", call.url("/emr.html?regnoId=" + id));
            return data;
        });
        server.register("/api/drug/getRapidEMR", call -> {
            call.requireUser();
            JsonObject data = new JsonObject();
            data.addProperty("url", call.url("/emr.html?bizId=" + call.requireParam("bizId")));
            return data;
        });

        // The video-call host: no session, the parties are "p_<userId>" and "d_<doctorId>".
        server.registerAvideo("/api/avideo/getQAVSig", call -> {
            JsonObject data = new JsonObject();
            String uid = call.requireParam("uid");
            data.addProperty("uid", uid);
            data.addProperty("user_sig", Token.of(uid));
            return data;
        });
        server.registerAvideo("/api/avideo/createAvideo", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("avideo_id", video.createRoom(call.requireParam("from_uid"), call.requireParam("to_uid")));
            return data;
        });
        server.registerAvideo("/api/avideo/isAvideoValid", call -> {
            JsonObject room = video.openRoom(call.requireParam("avideo_id"));
            synchronized (video) {
                JsonObject data = new JsonObject();
                data.addProperty("avideo_user_num", String.valueOf(answered(room) ? 2 : 1));
                data.addProperty("is_available", flag(!room.get("ended").getAsBoolean()));
                return data;
            }
        });
        server.registerAvideo("/api/avideo/saveAvideoCall", call -> {
            JsonObject room = video.openRoom(call.requireParam("avideo_id"));
            String type = call.requireParam("call_type");
            synchronized (video) {
                JsonObject event = new JsonObject();
                event.addProperty("uid", call.requireParam("uid"));
                event.addProperty("call_type", type);
                room.getAsJsonArray("events").add(event);
                // 2 hang-up, 4 rejected, 6 both left: the call is over
                if ("2".equals(type) || "4".equals(type) || "6".equals(type)) {
                    room.addProperty("ended", true);
                }
            }
            return null;
        });
        server.registerAvideo("/api/avideo/heartbreak", call -> {
            JsonObject room = video.openRoom(call.requireParam("avideo_id"));
            synchronized (video) {
                room.addProperty("heartbeat", System.currentTimeMillis());
            }
            return null;
        });
        return video;
    }

    /** The caller's consultation by id; loginFail without a user, notFound for another's or none. */
    private JsonObject mine(ApiCall call, String id) throws ApiFailure {
        Account user = call.requireUser();
        JsonObject consult = consult(id);
        if (consult == null || !user.userId.equals(text(consult, "userId"))) {
            throw new ApiFailure("notFound", "问诊不存在");
        }
        return consult;
    }

    private synchronized JsonObject rapid(String bizId) {
        JsonObject consult = rapid.get(bizId);
        if (consult == null) {
            consult = new JsonObject();
            consult.addProperty("id", bizId);
            consult.add("imgfile", new JsonArray());
            consult.add("videoList", new JsonArray());
            rapid.put(bizId, consult);
        }
        return consult;
    }

    private JsonObject openRoom(String avideoId) throws ApiFailure {
        JsonObject room = room(avideoId);
        if (room == null) {
            throw new ApiFailure("roomNotExist", "房间不存在");
        }
        return room;
    }

    private void addPhoto(ApiCall call, JsonObject consult) throws ApiFailure {
        Upload file = call.file("userfile0");
        if (file == null || file.size() == 0) {
            throw new ApiFailure("fileEmpty", "请选择图片");
        }
        String url = server.storeFile(file);
        synchronized (this) {
            JsonArray photos = consult.getAsJsonArray("imgfile");
            if (photos.size() >= 8) {
                throw new ApiFailure("tooManyImages", "最多上传8张图片");
            }
            photos.add(url);
        }
    }

    /** The patient entered the room: one row of the consult's videoList per room. */
    private synchronized void enter(JsonObject consult, Account user, JsonObject room) {
        String roomId = null;
        for (Map.Entry<String, JsonObject> entry : rooms.entrySet()) {
            if (entry.getValue() == room) {
                roomId = entry.getKey();
            }
        }
        if (videoRow(consult, roomId) != null) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        boolean patientCalled = text(room, "from_uid").startsWith("p_");
        JsonObject row = new JsonObject();
        row.addProperty("id", roomId);
        row.addProperty("roomid", roomId);
        row.addProperty("regnoid", text(consult, "id"));
        row.addProperty("doctorid", text(consult, "doctorId"));
        row.addProperty("patientid", text(consult, "patientId"));
        row.addProperty("userid", user == null ? "" : user.userId);
        row.addProperty("createtime", now);
        row.addProperty("createtimeCn", now);
        row.addProperty("connectVideoTime", now);
        row.addProperty("dialType", patientCalled ? "1" : "2");
        row.addProperty("dialTypeCn", patientCalled ? "患者呼叫" : "医生呼叫");
        row.addProperty("ishangup", "0");
        row.addProperty("endtime", "");
        consult.getAsJsonArray("videoList").add(row);
    }

    /** Ends the room on the video-call host and in the consult's videoList. */
    private synchronized void hangUp(JsonObject consult, String roomId) throws ApiFailure {
        JsonObject room = openRoom(roomId);
        room.addProperty("ended", true);
        JsonObject row = videoRow(consult, roomId);
        if (row != null) {
            row.addProperty("ishangup", "1");
            row.addProperty("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        }
    }

    private static JsonObject videoRow(JsonObject consult, String roomId) {
        for (JsonElement row : consult.getAsJsonArray("videoList")) {
            if (text(row.getAsJsonObject(), "roomid").equals(roomId)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The next days of the schedule (video-schedule.json's days and time parts); a part is taken
     * ("0") when a consultation of the same doctor or team is booked or asked for at that time.
     */
    private synchronized JsonArray schedule(String doctorId, String teamId) {
        JsonObject plan = server.data("video-schedule.json").getAsJsonObject();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        JsonArray days = new JsonArray();
        for (int i = 0; i < plan.get("days").getAsInt(); i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String date = day.format(calendar.getTime());
            JsonArray parts = new JsonArray();
            for (JsonElement time : plan.getAsJsonArray("timeparts")) {
                JsonObject part = new JsonObject();
                part.addProperty("time", time.getAsString());
                part.addProperty("status", flag(!taken(doctorId, teamId, date + " " + time.getAsString())));
                part.addProperty("isSelecter", false);
                parts.add(part);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("date", date);
            detail.addProperty("week", WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            detail.add("timeparts", parts);
            days.add(detail);
        }
        return days;
    }

    private boolean isFree(String doctorId, String teamId, String time) {
        for (JsonElement day : schedule(doctorId, teamId)) {
            for (JsonElement part : day.getAsJsonObject().getAsJsonArray("timeparts")) {
                String at = text(day.getAsJsonObject(), "date") + " " + text(part.getAsJsonObject(), "time");
                if (at.equals(time)) {
                    return "1".equals(text(part.getAsJsonObject(), "status"));
                }
            }
        }
        return false;
    }

    private boolean taken(String doctorId, String teamId, String time) {
        for (JsonObject consult : consults.values()) {
            boolean same = doctorId != null && !doctorId.isEmpty() ? doctorId.equals(text(consult, "doctorId"))
                    : teamId != null && teamId.equals(text(consult, "teamId"));
            if (same && (time.equals(text(consult, "seeDoctorTime")) || time.equals(text(consult, "applysSeeDoctorTime")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean answered(JsonObject room) {
        for (JsonElement event : room.getAsJsonArray("events")) {
            String type = text(event.getAsJsonObject(), "call_type");
            if ("3".equals(type) || "5".equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of the server stand-in for video consultations and calls: the patient's video
 * consultations (video_interrogation: list, detail, appointment times, photos, rooms entered and
 * hung up), the rapid consults' video rooms, and the video-call host's rooms (/api/avideo/* under
 * StubServer.AVIDEO_PREFIX). The consultations are ConsultEndpoints' (server.consults, kind video or
 * rapid); their state here is kept in their fields (registerStatus, seeDoctorTime,
 * applysSeeDoctorTime), their photos in their images, and the rooms entered in videoLists.
 */
public final class VideoEndpoints {
    private final StubServer server;
    /** Rooms of the video-call host by avideo_id. */
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    /** The rooms entered per consultation (kind/id), as the app's VideoRoom rows. */
    private final Map<String, JsonArray> videoLists = new LinkedHashMap<>();
    private int nextRoomId = 10001;

    private VideoEndpoints(StubServer server) {
        this.server = server;
    }

    /** The rooms entered for a consultation, as getVideoInfo shows them (the live array). */
    public synchronized JsonArray videoList(ConsultEndpoints.Request consult) {
        String key = consult.kind + "/" + consult.id;
        JsonArray list = videoLists.get(key);
        if (list == null) {
            list = new JsonArray();
            videoLists.put(key, list);
        }
        return list;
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
            synchronized (server.consults) {
                List<ConsultEndpoints.Request> all = server.consults.consults;
                for (int i = all.size() - 1; i >= 0; i--) {
                    ConsultEndpoints.Request consult = all.get(i);
                    if (ConsultEndpoints.KIND_VIDEO.equals(consult.kind) && consult.userId.equals(user.userId)) {
                        mine.add(video.row(consult));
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
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("regnoId"));
            JsonObject detail = video.row(consult);
            String status = detail.get("registerStatus").getAsString();
            JsonObject data = new JsonObject();
            data.add("detail", detail);
            data.add("videoList", video.videoList(consult).deepCopy());
            data.addProperty("startVideoButton", flag("2".equals(status)));
            data.addProperty("uploadPhotoButton", flag("2".equals(status) || "3".equals(status)));
            data.addProperty("chgSeeDocTimeButton", flag("2".equals(status)));
            for (String button : new String[]{"applyChgDocButton", "applyRefundButton", "applyServiceButton",
                    "remindDoctorButton", "showReviewButton", "showCompleteButton", "cancelOrderButton"}) {
                data.addProperty(button, "0");
            }
            return data;
        });
        server.register("/api/user_video_interrogation/addVideoInterrogationByDoc", call -> {
            ConsultEndpoints.Request consult = server.consults.add(call, ConsultEndpoints.KIND_VIDEO);
            JsonObject data = new JsonObject();
            data.addProperty("id", consult.id);
            return data;
        });
        server.register("/api/user_video_interrogation/getVideoInfo", call -> {
            JsonObject data = new JsonObject();
            data.add("detail", video.row(video.mine(call, call.requireParam("id"))));
            return data;
        });
        server.register("/api/user_video_interrogation/cancelVideo", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("id"));
            synchronized (server.consults) {
                if (!"2".equals(status(consult))) {
                    throw new ApiFailure("cancelNotAllowed", "当前状态不能取消");
                }
                consult.fields.put("registerStatus", "4");
            }
            return null;
        });
        server.register("/api/video_interrogation/applyVideoForPatient", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("regnoId"));
            if (!"2".equals(status(consult))) {
                throw new ApiFailure("videoNotAllowed", "当前状态不能发起视频");
            }
            server.record(call);
            return null;
        });
        server.register("/api/video_interrogation/changPreRegisterTime", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("id"));
            String time = call.requireParam("applysSeeDoctorTime");
            synchronized (server.consults) {
                if (!video.isFree(consult, time)) {
                    throw new ApiFailure("timeNotAvailable", "该时间不可预约");
                }
                consult.fields.put("applysSeeDoctorTime", time);
                consult.fields.put("registerStatus", "9");
                consult.fields.put("isExpired", "0");
            }
            return null;
        });
        server.register("/api/video_interrogation/confirmPreRegisterTime", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("id"));
            String time = call.requireParam("applysSeeDoctorTime");
            synchronized (server.consults) {
                if (!"10".equals(status(consult)) || !time.equals(consult.fields.get("applysSeeDoctorTime"))) {
                    throw new ApiFailure("timeChanged", "预约时间已变更");
                }
                consult.fields.put("seeDoctorTime", time);
                consult.fields.put("registerStatus", "2");
            }
            return null;
        });
        server.register("/api/video_interrogation/uploadImgFile", call -> {
            video.addPhoto(call, video.mine(call, call.requireParam("bizId")));
            return null;
        });
        server.register("/api/rapid_consult/uploadImgFile", call -> {
            video.addPhoto(call, video.rapid(call, call.requireParam("bizId")));
            return null;
        });
        server.register("/api/video_interrogation/accessVideoRoom", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("regnoId"));
            String roomId = call.requireParam("roomId");
            video.enter(consult, call.user(), roomId, video.openRoom(roomId));
            return null;
        });
        server.register("/api/rapid_consult/accessVideoRoom", call -> {
            ConsultEndpoints.Request consult = video.rapid(call, call.requireParam("bizId"));
            String roomId = call.requireParam("roomId");
            video.enter(consult, call.user(), roomId, video.openRoom(roomId));
            return null;
        });
        server.register("/api/video_interrogation/getVideoRoomInfoForPatient", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("regnoId"));
            String roomId = call.requireParam("roomId");
            JsonObject room = video.room(roomId);
            if (room == null || room.get("ended").getAsBoolean()) {
                throw new ApiFailure("videoAlreadyHangUp", "对方已挂断");
            }
            video.enter(consult, call.user(), roomId, room);
            return null;
        });
        server.register("/api/video_interrogation/videoHangUp", call -> {
            video.hangUp(video.mine(call, call.requireParam("regnoId")), call.requireParam("serial"));
            server.record(call);
            return null;
        });
        server.register("/api/rapid_consult/videoHangUp", call -> {
            video.hangUp(video.rapid(call, call.requireParam("bizId")), call.requireParam("roomId"));
            server.record(call);
            return null;
        });
        // The consult's medical record, a page of this server.
        server.register("/api/drug/getEMR", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", call.url("/emr.html?regnoId=" + video.mine(call, call.requireParam("regnoId")).id));
            return data;
        });
        server.register("/api/drug/getRapidEMR", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", call.url("/emr.html?bizId=" + video.rapid(call, call.requireParam("bizId")).id));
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

    /** The caller's video consultation by id; loginFail without a user, notFound for another's or none. */
    private ConsultEndpoints.Request mine(ApiCall call, String id) throws ApiFailure {
        ConsultEndpoints.Request consult = server.consults.find(ConsultEndpoints.KIND_VIDEO, id, call.requireUser().userId);
        if (consult == null) {
            throw new ApiFailure("notFound", "问诊不存在");
        }
        return consult;
    }

    private ConsultEndpoints.Request rapid(ApiCall call, String bizId) throws ApiFailure {
        ConsultEndpoints.Request consult = server.consults.find(ConsultEndpoints.KIND_RAPID, bizId, call.requireUser().userId);
        if (consult == null) {
            throw new ApiFailure("notFound", "问诊不存在");
        }
        return consult;
    }

    /** Unpaid ("1") until the consultation's status is written. */
    private static String status(ConsultEndpoints.Request consult) {
        String status = consult.fields.get("registerStatus");
        return status == null ? "1" : status;
    }

    /** The consultation as the app's VideoInterrogation / VideoPatient, with its doctor's names. */
    private JsonObject row(ConsultEndpoints.Request consult) {
        JsonObject row = new JsonObject();
        JsonObject doctor = consult.fields.get("doctorId") == null ? null : server.doctors().doctor(consult.fields.get("doctorId"));
        if (doctor != null) {
            row.addProperty("doctorName", text(doctor, "doctorName"));
            row.addProperty("doctorLevel", text(doctor, "levelCn"));
            row.addProperty("sectionName", text(doctor, "sectionName"));
            row.addProperty("hospitalName", text(doctor, "hospitalName"));
        }
        synchronized (server.consults) {
            for (Map.Entry<String, String> field : consult.fields.entrySet()) {
                row.addProperty(field.getKey(), field.getValue());
            }
            row.addProperty("id", consult.id);
            row.addProperty("bizId", consult.id);
            row.addProperty("patientId", consult.patientId());
            row.addProperty("registerStatus", status(consult));
            JsonArray photos = new JsonArray();
            for (String url : consult.images) {
                photos.add(url);
            }
            row.add("imgfile", photos);
        }
        return row;
    }

    private JsonObject openRoom(String avideoId) throws ApiFailure {
        JsonObject room = room(avideoId);
        if (room == null) {
            throw new ApiFailure("roomNotExist", "房间不存在");
        }
        return room;
    }

    private void addPhoto(ApiCall call, ConsultEndpoints.Request consult) throws ApiFailure {
        Upload file = call.file("userfile0");
        if (file == null || file.size() == 0) {
            throw new ApiFailure("fileEmpty", "请选择图片");
        }
        synchronized (server.consults) {
            if (consult.images.size() >= 8) {
                throw new ApiFailure("tooManyImages", "最多上传8张图片");
            }
            consult.images.add(server.storeFile(file));
        }
    }

    /** The patient entered the room: one row of the consult's videoList per room. */
    private synchronized void enter(ConsultEndpoints.Request consult, Account user, String roomId, JsonObject room) {
        if (videoRow(consult, roomId) != null) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        boolean patientCalled = text(room, "from_uid").startsWith("p_");
        JsonObject row = new JsonObject();
        row.addProperty("id", roomId);
        row.addProperty("roomid", roomId);
        row.addProperty("regnoid", consult.id);
        row.addProperty("doctorid", consult.fields.get("doctorId"));
        row.addProperty("patientid", consult.patientId());
        row.addProperty("userid", user == null ? "" : user.userId);
        row.addProperty("createtime", now);
        row.addProperty("createtimeCn", now);
        row.addProperty("connectVideoTime", now);
        row.addProperty("dialType", patientCalled ? "1" : "2");
        row.addProperty("dialTypeCn", patientCalled ? "患者呼叫" : "医生呼叫");
        row.addProperty("ishangup", "0");
        row.addProperty("endtime", "");
        videoList(consult).add(row);
    }

    /** Ends the room on the video-call host and in the consult's videoList. */
    private synchronized void hangUp(ConsultEndpoints.Request consult, String roomId) throws ApiFailure {
        JsonObject room = openRoom(roomId);
        room.addProperty("ended", true);
        JsonObject row = videoRow(consult, roomId);
        if (row != null) {
            row.addProperty("ishangup", "1");
            row.addProperty("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        }
    }

    private JsonObject videoRow(ConsultEndpoints.Request consult, String roomId) {
        for (JsonElement row : videoList(consult)) {
            if (text(row.getAsJsonObject(), "roomid").equals(roomId)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** A slot of the doctor's or team's schedule (ConsultEndpoints') that no booking holds. */
    private boolean isFree(ConsultEndpoints.Request consult, String time) {
        JsonArray days = server.consults.schedule(consult.fields.get("doctorId"), consult.fields.get("teamId"), LocalDate.now());
        for (JsonElement day : days) {
            for (JsonElement part : day.getAsJsonObject().getAsJsonArray("timeparts")) {
                String at = text(day.getAsJsonObject(), "date") + " " + text(part.getAsJsonObject(), "time");
                if (at.equals(time)) {
                    return "1".equals(text(part.getAsJsonObject(), "status"));
                }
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

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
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
 * rapid); their state here is kept in their fields (type, orderId, registerStatus, seeDoctorTime,
 * applysSeeDoctorTime, review), their photos in their images, and the rooms entered in videoLists.
 * A video booking's order (bizType 6) is made at booking; its after-sales calls (remind, cancel,
 * refund, change of doctor or team, review) come here from ConsultChatEndpoints.
 */
public final class VideoEndpoints {
    /** The bizType of a video booking's order and after-sales calls (the app's 视频问诊). */
    static final String BIZ_TYPE = "6";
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
            // as Consult.toDetail: unpaid ("1") can be cancelled, waiting for the call ("2") has the
            // service menu, a finished call can be completed, a finished consultation ("3") reviewed
            for (String button : new String[]{"applyChgDocButton", "applyRefundButton", "applyServiceButton", "serviceCanHit", "remindDoctorButton"}) {
                data.addProperty(button, flag("2".equals(status)));
            }
            data.addProperty("applyServiceMsg", "申请服务");
            data.addProperty("cancelOrderMsg", "取消订单");
            data.addProperty("showCompleteButton", flag(video.completable(consult, status)));
            data.addProperty("showReviewButton", flag("3".equals(status) && !detail.has("review")));
            data.addProperty("cancelOrderButton", flag("1".equals(status)));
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
                if (!"2".equals(video.status(consult))) {
                    throw new ApiFailure("cancelNotAllowed", "当前状态不能取消");
                }
                consult.fields.put("registerStatus", "4");
            }
            return null;
        });
        server.register("/api/video_interrogation/applyVideoForPatient", call -> {
            ConsultEndpoints.Request consult = video.mine(call, call.requireParam("regnoId"));
            if (!"2".equals(video.status(consult))) {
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
                if (!"10".equals(video.status(consult)) || !time.equals(consult.fields.get("applysSeeDoctorTime"))) {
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

    /** Unpaid ("1") until its order is paid ("2", waiting for the call) or its status is written. */
    private String status(ConsultEndpoints.Request consult) {
        String status = consult.fields.get("registerStatus");
        JsonObject order = server.getOrder(consult.fields.get("orderId"));
        return status != null ? status : order != null && "1".equals(text(order, "payStatus")) ? "2" : "1";
    }

    /** Waiting for the call ("2") after a call that has ended: the patient can complete it by a review. */
    private boolean completable(ConsultEndpoints.Request consult, String status) {
        boolean called = false;
        for (JsonElement row : videoList(consult)) {
            called |= "1".equals(text(row.getAsJsonObject(), "ishangup"));
        }
        return "2".equals(status) && called;
    }

    /**
     * A new booking: its type (a doctor's or team's "2", the duty doctors' "1", as the lists ask
     * for them) and its unpaid order of the doctor's or team's video fee.
     */
    void book(ConsultEndpoints.Request consult) {
        String doctorId = consult.fields.get("doctorId");
        String teamId = consult.fields.get("teamId");
        JsonObject payee = doctorId != null ? server.doctors().doctor(doctorId) : teamId != null ? server.doctors().team(teamId) : null;
        String fee = payee == null || !payee.has("videoSeeFee") ? "0" : text(payee, "videoSeeFee");
        JsonObject order = server.createOrder(consult.userId, BIZ_TYPE, consult.id, "视频问诊", PharmacyEndpoints.format(new BigDecimal(fee)));
        if (doctorId != null) {
            order.addProperty("doctorId", doctorId); // a follow-up service of the doctor may pay it
        }
        synchronized (server.consults) {
            consult.fields.put("type", doctorId != null || teamId != null ? "2" : "1");
            consult.fields.put("orderId", order.get("orderId").getAsString());
        }
    }

    /** Whether an after-sales call (ConsultChatEndpoints') names a video booking. */
    boolean isBooking(ApiCall call) {
        return BIZ_TYPE.equals(call.param("bizType")) || "2".equals(call.param("interrogationType"));
    }

    /** Remind, cancel, refund, change of doctor or team, or review of the caller's video booking, as its status allows. */
    JsonElement afterSales(ApiCall call) throws ApiFailure {
        ConsultEndpoints.Request consult = mine(call, call.param("interrogationId", call.param("bizId")));
        String status = status(consult);
        synchronized (server.consults) {
            Map<String, String> fields = consult.fields;
            switch (call.path()) {
                case "/api/diagnosis/cancelOrder":
                    requireStatus("1".equals(status), "cancelOrderFail", "订单已支付或已取消");
                    fields.put("registerStatus", "4");
                    return null;
                case "/api/diagnosis/remindDoc":
                    requireStatus("2".equals(status), "remindFail", "当前状态不能催医生视频");
                    fields.put("reminders", String.valueOf(Integer.parseInt(fields.getOrDefault("reminders", "0")) + 1));
                    return null;
                case "/api/refund/applyRefund":
                    requireStatus("2".equals(status), "applyRefundFail", "当前状态不能申请退款");
                    fields.put("refundDesc", call.requireParam("applyDesc"));
                    fields.put("registerStatus", "12");
                    return null;
                case "/api/diagnosis/applyChgDoc":
                    requireStatus("2".equals(status), "applyChgDocFail", "当前状态不能申请更换");
                    fields.put("changeTo", call.param("teamId") != null ? call.param("teamId") : call.requireParam("doctorId"));
                    fields.put("changeReason", call.requireParam("applyReason"));
                    fields.put("registerStatus", "11");
                    return null;
                default:
                    requireStatus(!fields.containsKey("review") && ("3".equals(status) || completable(consult, status)),
                            "reviewFail", "问诊结束后才能评价");
                    fields.put("review", call.param("reviewLabel", "") + " " + call.param("review", ""));
                    fields.put("isAppraised", "1");
                    fields.put("appraisedText", "已评价");
                    fields.put("registerStatus", "3");
                    JsonObject rating = new JsonObject();
                    rating.addProperty("res", "1");
                    rating.addProperty("showCoupon", "0");
                    rating.addProperty("showDoctorInfo", "0");
                    rating.addProperty("patientId", consult.patientId());
                    return rating;
            }
        }
    }

    private static void requireStatus(boolean allowed, String code, String error) throws ApiFailure {
        if (!allowed) {
            throw new ApiFailure(code, error);
        }
    }

    /**
     * The consultation as the app's VideoInterrogation / VideoPatient, with its doctor's names, its
     * patient's card (name, sex, age) and its order (unpaid: toPay "1" with the money to pay).
     */
    private JsonObject row(ConsultEndpoints.Request consult) {
        JsonObject row = new JsonObject();
        JsonObject doctor = consult.fields.get("doctorId") == null ? null : server.doctors().doctor(consult.fields.get("doctorId"));
        if (doctor != null) {
            row.addProperty("doctorName", text(doctor, "doctorName"));
            row.addProperty("doctorLevel", text(doctor, "levelCn"));
            row.addProperty("sectionName", text(doctor, "sectionName"));
            row.addProperty("hospitalName", text(doctor, "hospitalName"));
        }
        JsonObject card = server.visitors(consult.userId).get(consult.patientId());
        if (card != null) {
            JsonObject patient = new JsonObject();
            patient.addProperty("patientName", text(card, "name"));
            patient.addProperty("sexCn", "2".equals(text(card, "sex")) ? "女" : "男");
            patient.addProperty("age", text(card, "age"));
            row.add("patientInfo", patient);
            row.addProperty("patientName", text(card, "name"));
        }
        String status = status(consult);
        JsonObject order = server.getOrder(consult.fields.get("orderId"));
        if (order != null) {
            row.add("bizType", order.get("bizType"));
            row.add("orderAmount", order.get("orderAmount"));
            row.add("money", order.get("orderAmount"));
        }
        row.addProperty("toPay", flag("1".equals(status)));
        if (consult.fields.containsKey("isCured")) {
            // the form's answer to 是否到医院就诊过？
            row.addProperty("isCuredCn", "1".equals(consult.fields.get("isCured")) ? "已就诊过" : "未就诊过");
        }
        synchronized (server.consults) {
            for (Map.Entry<String, String> field : consult.fields.entrySet()) {
                row.addProperty(field.getKey(), field.getValue());
            }
            row.addProperty("id", consult.id);
            row.addProperty("bizId", consult.id);
            row.addProperty("patientId", consult.patientId());
            row.addProperty("registerStatus", status);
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

    /** A slot that the doctor's or team's schedule (ConsultEndpoints') offers: none holds it and it has not begun. */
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

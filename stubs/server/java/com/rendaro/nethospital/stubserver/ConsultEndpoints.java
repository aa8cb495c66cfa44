package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the server stand-in for consultation requests: the forms that create a text
 * consultation, a rapid consultation or a video consultation (with their photos), and what those
 * forms read (question texts, the user's earlier cases, a doctor's or team's appointment slots,
 * consult durations). The requests are kept here, in {@link #consults}; a text or rapid one becomes a
 * {@link Consult} of {@link ConsultChatEndpoints} under the same id, where it is listed and continued.
 */
public final class ConsultEndpoints {
    public static final String KIND_CONSULT = "consult";
    public static final String KIND_RAPID = "rapid";
    public static final String KIND_VIDEO = "video";

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final int SCHEDULE_DAYS = 7;

    /** A consultation request as its form posted it. */
    public static final class Request {
        /** KIND_CONSULT (id: interrogationId), KIND_RAPID (bizId, bizType 19) or KIND_VIDEO (regnoId). */
        public final String kind;
        public final String id;
        public final String userId;
        /** The form's fields as posted (patientId or id, doctorId, teamId, askContent, seeDoctorTime, ...). */
        public final Map<String, String> fields;
        /** URLs of its photos: those reused from an earlier case first, then the uploaded ones. */
        public final List<String> images;
        public final long addTime;

        Request(String kind, String id, String userId, Map<String, String> fields, List<String> images, long addTime) {
            this.kind = kind;
            this.id = id;
            this.userId = userId;
            this.fields = fields;
            this.images = images;
            this.addTime = addTime;
        }

        /** The patient (clinic card) id: the forms send it as patientId or as id. */
        public String patientId() {
            return fields.containsKey("patientId") ? fields.get("patientId") : fields.get("id");
        }

        public String addTimeCn() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(addTime));
        }
    }

    /** Every consultation request, oldest first. */
    public final List<Request> consults = new ArrayList<>();
    private final StubServer server;
    private int nextId = 30001;

    private ConsultEndpoints(StubServer server) {
        this.server = server;
    }

    static ConsultEndpoints register(final StubServer server) {
        final ConsultEndpoints endpoints = new ConsultEndpoints(server);
        server.register("/api/consult/addConsult", call -> {
            Request consult = endpoints.add(call, KIND_CONSULT);
            JsonObject data = new JsonObject();
            data.addProperty("interrogationId", consult.id);
            return data;
        });
        server.register("/api/rapid_consult/addRapidConsult", call -> {
            Request consult = endpoints.add(call, KIND_RAPID);
            JsonObject data = new JsonObject();
            data.addProperty("bizId", consult.id);
            data.addProperty("bizType", Consult.RAPID);
            return data;
        });
        server.register("/api/video_interrogation/addVideoInterrogation", call -> {
            Request consult = endpoints.add(call, KIND_VIDEO);
            JsonObject data = new JsonObject();
            data.addProperty("id", consult.id);
            data.addProperty("doctorId", consult.fields.get("doctorId"));
            data.addProperty("askContent", consult.fields.get("askContent"));
            return data;
        });
        server.register("/api/diagnosis/getHistoricalInterrogationList", call -> {
            Account user = call.requireUser();
            JsonArray list = new JsonArray();
            // the newest two: the form has a row for each
            for (int i = endpoints.consults.size() - 1; i >= 0 && list.size() < 2; i--) {
                Request consult = endpoints.consults.get(i);
                if (consult.userId.equals(user.userId)) {
                    list.add(history(consult));
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.register("/api/common/getQuestionListBeforeCounsel", call -> {
            // the general questions (type 1) when the form names no type
            JsonElement questions = server.data("consult-questions.json").getAsJsonObject().get(call.param("type", "1"));
            if (questions == null) {
                throw new ApiFailure("paramError", "问诊类型错误");
            }
            return questions;
        });
        server.register("/api/video_interrogation/getDocSchedual", call -> {
            if (call.param("doctorId") == null && call.param("teamId") == null) {
                throw new ApiFailure("paramError", "缺少参数：doctorId");
            }
            JsonObject data = new JsonObject();
            data.add("list", endpoints.schedule(call.param("doctorId"), call.param("teamId"), LocalDate.now()));
            return data;
        });
        server.register("/api/interrogation/addTime", call -> server.data("consult-add-time.json"));
        return endpoints;
    }

    /** The user's consultation of the kind with the id, or null. */
    public synchronized Request find(String kind, String id, String userId) {
        for (Request consult : consults) {
            if (consult.kind.equals(kind) && consult.id.equals(id) && consult.userId.equals(userId)) {
                return consult;
            }
        }
        return null;
    }

    /** Keeps a consultation that a host or a test writes, with the fields a form would post (a video one is booked). */
    public Request add(String kind, String userId, Map<String, String> fields) {
        Request consult;
        synchronized (this) {
            consult = new Request(kind, String.valueOf(nextId++), userId, fields, new ArrayList<String>(), System.currentTimeMillis());
            consults.add(consult);
        }
        if (KIND_VIDEO.equals(kind)) {
            server.video.book(consult);
        }
        return consult;
    }

    /** Keeps a consultation from the call's form: a user, a patient and the illness are required. */
    synchronized Request add(ApiCall call, String kind) throws ApiFailure {
        Account user = call.requireUser();
        if (call.param("patientId") == null && call.param("id") == null) {
            throw new ApiFailure("paramError", "请选择就诊人");
        }
        call.requireParam("askContent");
        String seeDoctorTime = call.param("seeDoctorTime");
        if (KIND_VIDEO.equals(kind) && seeDoctorTime != null
                && isTaken(call.param("doctorId"), call.param("teamId"), seeDoctorTime)) {
            throw new ApiFailure("timeFull", "该时间段已约满，请选择其他时间");
        }
        List<String> images = new ArrayList<>();
        if (call.param("imgfile") != null) {
            images.addAll(Arrays.asList(call.param("imgfile").split("\\|")));
        }
        for (Upload upload : call.files()) {
            if (upload.field.startsWith("userfile")) {
                images.add(server.storeFile(upload));
            }
        }
        Request consult = new Request(kind, String.valueOf(nextId++), user.userId, call.params(), images, System.currentTimeMillis());
        consult.fields.remove("imgfile");
        consult.fields.remove("sessionId");
        consult.fields.remove("time");
        consult.fields.remove("token");
        consults.add(consult);
        if (KIND_VIDEO.equals(kind)) {
            server.video.book(consult);
        } else {
            server.consultChats().add(server, consult);
        }
        return consult;
    }

    private boolean isBooked(String doctorId, String teamId, String seeDoctorTime) {
        for (Request consult : consults) {
            if (KIND_VIDEO.equals(consult.kind) && seeDoctorTime.equals(consult.fields.get("seeDoctorTime"))
                    && same(doctorId, consult.fields.get("doctorId")) && same(teamId, consult.fields.get("teamId"))) {
                return true;
            }
        }
        return false;
    }

    /** A slot ("yyyy-MM-dd HH:mm-HH:mm") is taken when a video consultation holds it or it has begun. */
    private boolean isTaken(String doctorId, String teamId, String seeDoctorTime) {
        LocalDateTime begins = LocalDateTime.parse(seeDoctorTime.substring(0, 10) + "T" + seeDoctorTime.substring(11, 16));
        return isBooked(doctorId, teamId, seeDoctorTime) || !begins.isAfter(LocalDateTime.now());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The days from today on, each with the slots of consult-schedule.json; a taken slot has status "0". */
    synchronized JsonArray schedule(String doctorId, String teamId, LocalDate today) {
        JsonArray days = new JsonArray();
        JsonArray slots = server.data("consult-schedule.json").getAsJsonObject().getAsJsonArray("timeparts");
        for (int i = 0; i < SCHEDULE_DAYS; i++) {
            LocalDate day = today.plusDays(i);
            JsonArray parts = new JsonArray();
            for (JsonElement slot : slots) {
                String time = slot.getAsString();
                JsonObject part = new JsonObject();
                part.addProperty("time", time);
                part.addProperty("status", isTaken(doctorId, teamId, day + " " + time) ? "0" : "1");
                part.addProperty("isSelecter", false);
                parts.add(part);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("date", day.toString());
            detail.addProperty("week", WEEKDAYS[day.getDayOfWeek().getValue() - 1]);
            detail.add("timeparts", parts);
            days.add(detail);
        }
        return days;
    }

    /** An earlier case as the forms reuse it (HistoryList). */
    private static JsonObject history(Request consult) {
        JsonObject item = new JsonObject();
        item.addProperty("addTimeCn", consult.addTimeCn());
        item.addProperty("patientId", consult.patientId());
        for (String field : new String[]{"askContent", "isSickLeave", "isCured", "illnessConditionType",
                "treatmentExperience", "medication", "otherTreatment"}) {
            item.addProperty(field, consult.fields.get(field));
        }
        JsonArray images = new JsonArray();
        for (String image : consult.images) {
            images.add(image);
        }
        item.add("imgfile", images);
        return item;
    }
}

package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the server stand-in for the consultations a user holds: the lists, the
 * conversation of an image-text or rapid consult (answers by text, photo and voice, read flags,
 * images), and what follows it (remind, cancel, refund, change doctor or team, end, review), with
 * the records hubs and the app-rating check. The consultations live in {@link #add} / {@link #get}; the
 * request forms (ConsultEndpoints) add theirs here under the request's id.
 */
public final class ConsultChatEndpoints {
    private final Map<String, Consult> consults = new LinkedHashMap<>();
    private final Set<String> askedForAppReview = new HashSet<>();
    private int nextId = 1001;

    ConsultChatEndpoints() {
    }

    /** Adds a paid consultation (bizType Consult.TEXT or Consult.RAPID) of the user, answering. */
    public synchronized Consult add(String userId, String bizType) {
        Consult consult = new Consult(String.valueOf(nextId++), bizType, userId);
        consults.put(consult.id, consult);
        return consult;
    }

    /** Adds the text or rapid consultation a request form created, answering, with the request's id and photos. */
    synchronized void add(StubServer server, ConsultEndpoints.Request request) {
        Consult consult = new Consult(request.id, ConsultEndpoints.KIND_RAPID.equals(request.kind) ? Consult.RAPID : Consult.TEXT, request.userId);
        consult.patientId = request.patientId();
        consult.askContent = request.fields.get("askContent");
        consult.askTimeCn = request.addTimeCn();
        consult.imgfile = request.images;
        consult.doctorId = request.fields.getOrDefault("doctorId", "");
        consult.teamId = request.fields.getOrDefault("teamId", "");
        JsonObject card = server.visitors(request.userId).get(consult.patientId);
        consult.patientName = card == null ? "" : card.get("name").getAsString();
        JsonObject doctor = server.doctors().doctor(consult.doctorId);
        if (doctor != null) {
            consult.doctorName = doctor.get("doctorName").getAsString();
            consult.doctorLevelCn = doctor.get("levelCn").getAsString();
            consult.hospitalName = doctor.get("hospitalName").getAsString();
            consult.sectionName = doctor.get("sectionName").getAsString();
        }
        consults.put(consult.id, consult);
    }

    public synchronized Consult get(String id) {
        return id == null ? null : consults.get(id);
    }

    /** The user's consultations of one kind, newest first. */
    synchronized List<Consult> of(String userId, boolean rapid) {
        List<Consult> out = new ArrayList<>();
        for (Consult consult : consults.values()) {
            if (consult.userId.equals(userId) && consult.isRapid() == rapid) {
                out.add(0, consult);
            }
        }
        return out;
    }

    private Consult open(String id) throws ApiFailure {
        Consult consult = get(id);
        if (consult == null) {
            throw new ApiFailure("consultNotExist", "问诊不存在");
        }
        return consult;
    }

    /** The caller's consultation named by the field, or a failure. */
    private Consult mine(ApiCall call, String field) throws ApiFailure {
        Account user = call.requireUser();
        Consult consult = get(call.requireParam(field));
        if (consult == null || !consult.userId.equals(user.userId)) {
            throw new ApiFailure("consultNotExist", "问诊不存在");
        }
        return consult;
    }

    static void register(final StubServer server, final ConsultChatEndpoints store) {
        server.register("/api/consult/getConsultList", call -> store.list(call, false, "interrogationId"));
        server.register("/api/rapid_consult/getRapidConsultList", call -> store.list(call, true, "bizId"));
        server.register("/api/consult/getConsultDetail", call -> store.mine(call, "interrogationId").toDetail());
        server.register("/api/rapid_consult/getRapidConsultDetail", call -> store.mine(call, "bizId").toDetail());
        // type "open": a reviewed consultation's questions and answers, as a doctor's comments show them
        server.register("/api/interrogation/getReversionList", call -> reversions("open".equals(call.param("type"))
                ? store.open(call.requireParam("interrogationId")) : store.mine(call, "interrogationId"), call));
        server.register("/api/rapid_consult/getReversionList", call -> reversions(store.mine(call, "bizId"), call));
        server.register("/api/interrogation/answer", call -> answer(server, store.mine(call, "interrogationId"), call));
        server.register("/api/rapid_consult/answer", call -> answer(server, store.mine(call, "bizId"), call));
        server.register("/api/interrogation/getInterrogationInfo", call -> {
            Consult consult = store.mine(call, "interrogationId");
            JsonObject data = new JsonObject();
            data.add("detail", consult.toInfo());
            data.add("list", consult.messagesAfter(null));
            return data;
        });
        server.register("/api/interrogation/getInterrogationImages", call -> images(store.mine(call, "interrogationId")));
        server.register("/api/rapid_consult/getInterrogationImages", call -> images(store.mine(call, "bizId")));
        server.register("/api/interrogation/updateReadStatus", call -> store.markRead(call, null));
        server.register("/api/rapid_consult/updateReadStatus", call -> store.markRead(call, store.mine(call, "bizId")));

        // the after-sales calls on a video booking (bizType 6; a review: interrogationType 2) go to VideoEndpoints
        server.register("/api/diagnosis/remindDoc", call -> {
            if (server.video.isBooking(call)) {
                return server.video.afterSales(call);
            }
            Consult consult = store.mine(call, "bizId");
            requireStatus(consult, "1", "remindFail", "当前状态不能催医生回复");
            consult.reminders++;
            return null;
        });
        server.register("/api/diagnosis/cancelOrder", call -> {
            if (server.video.isBooking(call)) {
                return server.video.afterSales(call);
            }
            Consult consult = store.mine(call, "bizId");
            requireStatus(consult, "10", "cancelOrderFail", "订单已支付或已取消");
            consult.status = "15";
            return null;
        });
        server.register("/api/rapid_consult/endConsult", call -> {
            Consult consult = store.mine(call, "bizId");
            requireStatus(consult, "1", "endConsultFail", "问诊已结束");
            consult.status = "4";
            return null;
        });
        server.register("/api/refund/applyRefund", call -> {
            if (server.video.isBooking(call)) {
                return server.video.afterSales(call);
            }
            Consult consult = store.mine(call, "bizId");
            requireStatus(consult, "1", "applyRefundFail", "当前状态不能申请退款");
            consult.refundDesc = call.requireParam("applyDesc");
            consult.refundId = "R" + consult.id;
            consult.status = "12";
            return null;
        });
        server.register("/api/diagnosis/applyChgDoc", call -> {
            if (server.video.isBooking(call)) {
                return server.video.afterSales(call);
            }
            Consult consult = store.mine(call, "bizId");
            requireStatus(consult, "1", "applyChgDocFail", "当前状态不能申请更换");
            String teamId = call.param("teamId");
            consult.changeTo = teamId != null ? teamId : call.requireParam("doctorId");
            consult.changeReason = call.requireParam("applyReason");
            consult.status = teamId != null ? "101" : "11";
            return null;
        });
        server.register("/api/review/addReview", call -> {
            if (server.video.isBooking(call)) {
                return server.video.afterSales(call);
            }
            // the text consult names it by interrogationId, the rapid one by bizId
            Consult consult = store.mine(call, call.param("interrogationId") != null ? "interrogationId" : "bizId");
            if (consult.review != null || !"4".equals(consult.status)) {
                throw new ApiFailure("reviewFail", consult.review != null ? "您已评价过" : "问诊结束后才能评价");
            }
            consult.review = call.param("reviewLabel", "") + " " + call.param("review", "");
            JsonObject rating = new JsonObject();
            rating.addProperty("res", "1");
            rating.addProperty("showCoupon", "0");
            rating.addProperty("showDoctorInfo", "0");
            rating.addProperty("patientId", consult.patientId);
            rating.addProperty("patientName", consult.patientName);
            return rating;
        });

        // the app asks each user once for a rating of the app
        server.register("/api/common/checkNeedReview", call -> {
            Account user = call.user();
            JsonObject data = new JsonObject();
            data.addProperty("needReview", user != null && store.askedForAppReview.add(user.userId) ? "1" : "0");
            return data;
        });
        server.register("/api/common/getConsultReportList", call -> {
            Account user = call.requireUser();
            JsonArray records = server.data("consult-records.json").getAsJsonArray();
            for (JsonElement record : records) {
                JsonObject row = record.getAsJsonObject();
                String type = row.get("reportType").getAsString();
                boolean consults = "rapidConsult".equals(type) || "expertInterrogation".equals(type);
                row.addProperty("redFlagNum", String.valueOf(consults ? unread(store.of(user.userId, "rapidConsult".equals(type))) : 0));
            }
            return records;
        });
        // unread doctor replies per kind (the old records hub); video consultations are not kept here
        server.register("/api/index_app/getNum", call -> {
            Account user = call.requireUser();
            JsonObject nums = new JsonObject();
            nums.addProperty("triageInterrogationNum", String.valueOf(unread(store.of(user.userId, true))));
            nums.addProperty("doctorInterrogationNum", String.valueOf(unread(store.of(user.userId, false))));
            nums.addProperty("triageVideoNum", "0");
            nums.addProperty("doctorVideoNum", "0");
            return nums;
        });
    }

    private JsonObject list(ApiCall call, boolean rapid, String idField) throws ApiFailure {
        Account user = call.requireUser();
        JsonArray rows = new JsonArray();
        for (Consult consult : of(user.userId, rapid)) {
            rows.add(consult.toRow());
        }
        rows = Lists.filter(rows, "interrogationId", call.param(idField));
        rows = Lists.filter(rows, "patientId", call.param("patientId"));
        JsonObject data = new JsonObject();
        data.add("list", call.param(idField) != null ? rows : call.page(rows, 10));
        return data;
    }

    private JsonObject markRead(ApiCall call, Consult only) throws ApiFailure {
        Account user = call.requireUser();
        String reversionId = call.requireParam("reversionId");
        for (Consult consult : only != null ? Collections.singletonList(only) : of(user.userId, false)) {
            for (JsonObject message : consult.messages) {
                if (reversionId.equals(message.get("id").getAsString())) {
                    message.addProperty("readStatus", "1");
                    return null;
                }
            }
        }
        throw new ApiFailure("reversionNotExist", "消息不存在");
    }

    /** The doctors' replies the user has not read, over all their text and rapid consultations. */
    synchronized int unread(String userId) {
        return unread(of(userId, true)) + unread(of(userId, false));
    }

    private static int unread(List<Consult> consults) {
        int unread = 0;
        for (Consult consult : consults) {
            unread += consult.unread();
        }
        return unread;
    }

    private static void requireStatus(Consult consult, String status, String code, String error) throws ApiFailure {
        if (!status.equals(consult.status)) {
            throw new ApiFailure(code, error);
        }
    }

    /** The messages after lastUpdateTime; the doctor's text and photo replies are read once fetched, voice once played. */
    private static JsonObject reversions(Consult consult, ApiCall call) {
        JsonArray list = consult.messagesAfter(call.param("lastUpdateTime"));
        for (JsonElement message : list) {
            if (!"3".equals(message.getAsJsonObject().get("msgType").getAsString())) {
                message.getAsJsonObject().addProperty("readStatus", "1");
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("lastUpdateTime", cursor(consult, call.param("lastUpdateTime")));
        data.addProperty("leftAnswerTimes", String.valueOf(consult.leftAnswerTimes));
        data.addProperty("leftAnswerTimesPrompt", "");
        return data;
    }

    /** Adds the patient's message (once per uuid) and answers the messages after lastUpdateTime. */
    private static JsonObject answer(StubServer server, Consult consult, ApiCall call) throws ApiFailure {
        if (!consult.isAnswering()) {
            throw new ApiFailure("answerFail", "当前状态不能回复");
        }
        String msgType = call.requireParam("msgType");
        // the older consult-info screen sends no uuid, and its photos as userfile0..N
        String uuid = call.param("uuid");
        boolean known = false;
        for (JsonObject message : consult.messages) {
            known |= uuid != null && message.has("uuid") && uuid.equals(message.get("uuid").getAsString());
        }
        if (!known) {
            List<String> contents = new ArrayList<>();
            if ("1".equals(msgType)) {
                contents.add(call.requireParam("requestContent"));
            } else if ("2".equals(msgType) || "3".equals(msgType)) {
                for (Upload file : call.files()) {
                    if (file.field.startsWith("userfile")) {
                        contents.add(server.storeFile(file));
                    }
                }
                if (contents.isEmpty()) {
                    throw new ApiFailure("paramError", "缺少文件：userfile0");
                }
            } else {
                throw new ApiFailure("paramError", "消息类型错误：" + msgType);
            }
            if (!"2".equals(msgType)) {
                if (consult.leftAnswerTimes < 1) {
                    throw new ApiFailure("answerTimesOver", "回复机会已用完");
                }
                consult.leftAnswerTimes--;
            }
            for (String content : contents) {
                JsonObject message = consult.message("2", msgType, content);
                message.addProperty("uuid", uuid);
                if ("3".equals(msgType)) {
                    message.addProperty("audioDuration", call.param("audioDuration", "1"));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", consult.messagesAfter(call.param("lastUpdateTime")));
        data.addProperty("flag", cursor(consult, call.param("lastUpdateTime")));
        data.addProperty("leftAnswerTimes", String.valueOf(consult.leftAnswerTimes));
        data.addProperty("leftAnswerTimesPrompt", "");
        return data;
    }

    private static String cursor(Consult consult, String after) {
        List<JsonObject> messages = consult.messages;
        return messages.isEmpty() ? (after == null ? "0" : after) : messages.get(messages.size() - 1).get("id").getAsString();
    }

    private static JsonObject images(Consult consult) {
        JsonArray list = new JsonArray();
        for (String image : consult.imgfile) {
            list.add(image);
        }
        for (JsonObject message : consult.messages) {
            if ("2".equals(message.get("msgType").getAsString())) {
                list.add(message.get("requestContent"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("num", String.valueOf(list.size()));
        data.add("list", list);
        return data;
    }
}

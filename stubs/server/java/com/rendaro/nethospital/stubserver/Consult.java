package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A consultation kept by the server stand-in: an image-text consult (bizType "1", its id is both
 * interrogationId and bizId) or a rapid consult (bizType "19"), with its order, its status and its
 * conversation. Status codes as the app's detail screens read them: "10" unpaid, "1" answering,
 * "4" closed, "11"/"101" doctor/team change under review, "12" refund under review, "15" cancelled.
 */
public class Consult {
    public static final String TEXT = "1";
    public static final String RAPID = "19";
    private static final AtomicInteger NEXT_MESSAGE_ID = new AtomicInteger();

    public final String id;
    public final String bizType;
    public final String userId;
    public String patientId = "";
    public String patientName = "";
    public String sexCn = "";
    public String age = "";
    public String askContent = "";
    public String askTime = String.valueOf(System.currentTimeMillis() / 1000);
    public String askTimeCn = "";
    public List<String> imgfile = new ArrayList<>();
    public String doctorId = "";
    public String doctorName = "";
    public String doctorLevelCn = "";
    public String hospitalName = "";
    public String sectionName = "";
    public String teamId = "";
    public String orderId;
    public String orderAmount = "0";
    public String payChannel = "";
    public String status = "1";
    public String refundId = "";
    public String refundDesc;
    public String changeReason;
    public String changeTo;
    public String review;
    public int leftAnswerTimes = 3;
    public int reminders;
    /** The conversation in the order written; a message's "id" grows over all consults and is the cursor. */
    public final List<JsonObject> messages = new ArrayList<>();

    Consult(String id, String bizType, String userId) {
        this.id = id;
        this.bizType = bizType;
        this.userId = userId;
        this.orderId = "O" + id;
    }

    public boolean isRapid() {
        return RAPID.equals(bizType);
    }

    boolean isAnswering() {
        return "1".equals(status);
    }

    boolean isClosed() {
        return "4".equals(status) || "15".equals(status) || "13".equals(status);
    }

    /** A doctor's text reply, unread until the app marks it (updateReadStatus). */
    public synchronized JsonObject reply(String text) {
        JsonObject message = message("1", "1", text);
        message.addProperty("doctorId", doctorId);
        return message;
    }

    synchronized JsonObject message(String type, String msgType, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(NEXT_MESSAGE_ID.incrementAndGet()));
        message.addProperty(isRapid() ? "bizId" : "interrogationId", id);
        message.addProperty("type", type);
        message.addProperty("msgType", msgType);
        message.addProperty("requestContent", content);
        long now = System.currentTimeMillis() / 1000;
        message.addProperty("requestTime", String.valueOf(now));
        message.addProperty("requestTimeFormat", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now * 1000));
        message.addProperty("readStatus", "2".equals(type) ? "1" : "0");
        messages.add(message);
        return message;
    }

    /** The messages after the cursor (a message id; "0" or absent for all). */
    synchronized JsonArray messagesAfter(String cursor) {
        int after;
        try {
            after = cursor == null ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            after = 0;
        }
        JsonArray out = new JsonArray();
        for (JsonObject message : messages) {
            if (message.get("id").getAsInt() > after) {
                out.add(message);
            }
        }
        return out;
    }

    synchronized int unread() {
        int count = 0;
        for (JsonObject message : messages) {
            if ("0".equals(message.get("readStatus").getAsString())) {
                count++;
            }
        }
        return count;
    }

    String statusCn() {
        switch (status) {
            case "10": return "待付款";
            case "1": return "咨询中";
            case "4": return "已关闭";
            case "11": return "更换医生审核中";
            case "101": return "更换医生集团审核中";
            case "12": return "退款审核中";
            case "13": return "已退款";
            case "15": return "已取消";
            default: return "";
        }
    }

    /** A row of the consult lists (the app's Interrogation). */
    JsonObject toRow() {
        JsonObject row = new JsonObject();
        row.addProperty("interrogationId", id);
        row.addProperty("bizId", id);
        row.addProperty("bizType", bizType);
        row.addProperty("doctorName", doctorName);
        row.addProperty("doctorLevelCn", doctorLevelCn);
        row.addProperty("sectionName", sectionName);
        row.addProperty("patientId", patientId);
        row.addProperty("patientName", patientName);
        row.addProperty("sexCn", sexCn);
        row.addProperty("askContent", askContent);
        row.addProperty("askTimeCn", askTimeCn);
        row.addProperty("orderAmount", orderAmount);
        row.addProperty("statusCn", statusCn());
        row.addProperty("isRepiedByPat", unread() > 0 ? "1" : "0");
        row.addProperty("reviewStatusText", review == null ? "" : "已评价");
        return row;
    }

    /** The detail of the older consult-info screen (NetConsultDetail). */
    JsonObject toInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("interrogationId", id);
        info.addProperty("doctorId", doctorId);
        info.addProperty("zdDoctor", "2");
        info.addProperty("status", status);
        info.addProperty("patientName", patientName);
        info.addProperty("sexCn", sexCn);
        info.addProperty("age", age);
        info.addProperty("askContent", askContent);
        info.addProperty("askTime", askTime);
        info.addProperty("addTimeCn", askTimeCn);
        info.addProperty("symptomDescribe", askContent);
        info.addProperty("conditions", "");
        JsonArray files = new JsonArray();
        for (String image : imgfile) {
            files.add(image);
        }
        info.add("filePath", files);
        return info;
    }

    /** The detail both consult screens read (InterrogationDetail / RapidConsultDetail). */
    JsonObject toDetail() {
        JsonObject detail = new JsonObject();
        detail.addProperty("interrogationId", id);
        detail.addProperty("bizId", id);
        detail.addProperty("bizType", bizType);
        detail.addProperty("status", status);
        detail.addProperty("statusCn", statusCn());
        detail.addProperty("isClosed", isClosed() ? "1" : "0");
        detail.addProperty("askContent", askContent);
        detail.addProperty("askTimeCn", askTimeCn);
        JsonArray images = new JsonArray();
        for (String image : imgfile) {
            images.add(image);
        }
        detail.add("imgfile", images);
        detail.addProperty("zdDoctor", "2");

        JsonObject doctor = new JsonObject();
        doctor.addProperty("doctorId", doctorId);
        doctor.addProperty("doctorName", doctorName);
        doctor.addProperty("doctorImage", "");
        doctor.addProperty("doctorLevelCn", doctorLevelCn);
        doctor.addProperty("sectionName", sectionName);
        doctor.addProperty("hospitalName", hospitalName);
        detail.add("doctorInfo", doctor);

        JsonObject patient = new JsonObject();
        patient.addProperty("patientName", patientName);
        patient.addProperty("sexCn", sexCn);
        patient.addProperty("age", age);
        detail.add("patientInfo", patient);

        JsonObject medical = new JsonObject();
        medical.add("bloodPressure", new JsonObject());
        detail.add("medicalInformation", medical);

        JsonObject team = new JsonObject();
        team.addProperty("teamId", teamId);
        team.addProperty("teamInter", teamId.isEmpty() ? "0" : "1");
        detail.add("teamInfo", team);

        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("orderAmount", orderAmount);
        order.addProperty("realAmount", orderAmount);
        order.addProperty("couponAmount", "0");
        order.addProperty("freeMoney", "0");
        order.addProperty("payChannel", payChannel);
        order.addProperty("toPay", "10".equals(status) ? "1" : "0");
        order.addProperty("refundId", refundId);
        detail.add("orderInfo", order);

        boolean paid = !"10".equals(status) && !"15".equals(status);
        JsonObject buttons = new JsonObject();
        buttons.addProperty("leftAnswerTimes", String.valueOf(leftAnswerTimes));
        buttons.addProperty("voiceButton", "1");
        buttons.addProperty("answerButton", isAnswering() ? "1" : "0");
        buttons.addProperty("cancelOrderButton", "10".equals(status) ? "1" : "0");
        buttons.addProperty("cancelOrderMsg", "取消订单");
        buttons.addProperty("applyServiceButton", isAnswering() ? "1" : "0");
        buttons.addProperty("applyServiceButtonName", "申请服务");
        buttons.addProperty("applyServiceMsg", "对服务不满意？");
        buttons.addProperty("contactPlatformButton", "1");
        buttons.addProperty("remindDoctorButton", isAnswering() ? "1" : "0");
        buttons.addProperty("applyChgDocButton", isAnswering() ? "1" : "0");
        buttons.addProperty("applyRefundButton", isAnswering() && paid ? "1" : "0");
        buttons.addProperty("closeRapidConsultButton", isRapid() && isAnswering() ? "1" : "0");
        buttons.addProperty("closeButtonStatus", "0");
        buttons.addProperty("isClosed", isClosed() ? "1" : "0");
        buttons.addProperty("showReviewButton", "4".equals(status) && review == null ? "1" : "0");
        if (isAnswering()) {
            // the rapid consult screen opens its service menu from this link
            JsonObject link = new JsonObject();
            link.addProperty("jumpType", "applyService");
            link.addProperty("jumpKey", "申请服务");
            JsonArray links = new JsonArray();
            links.add(link);
            JsonObject notices = new JsonObject();
            notices.addProperty("content", "对服务不满意？申请服务");
            notices.add("extInfo", links);
            buttons.add("topNotices", notices);
        }
        detail.add("buttonInfo", buttons);
        return detail;
    }
}

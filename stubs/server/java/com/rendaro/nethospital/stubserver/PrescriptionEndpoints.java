package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints of the server stand-in for buying what a prescription names and for mailing a paper
 * sick-leave note: the delivery address per user, the orders they make (bizType 13, a
 * prescription's medicine; 15, a note's mailing; the server's orders, so they can be paid) with
 * their state, and the note mailing (the pharmacy's note fee). Prescriptions and notes are the
 * user's MedicalRecords.
 */
final class PrescriptionEndpoints {
    static final String MEDICINE = "13";
    static final String NOTE_MAILING = "15";
    private static final String[] ADDRESS = {"receiver", "receiverPhone", "address", "region", "regionId"};

    private final StubServer server;
    /** userId -> bizType -> the address last used for it. */
    private final Map<String, Map<String, JsonObject>> addresses = new HashMap<>();
    /** The orders made here (live server orders) by orderId. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();

    private PrescriptionEndpoints(StubServer server) {
        this.server = server;
    }

    static void register(final StubServer server) {
        final PrescriptionEndpoints endpoints = new PrescriptionEndpoints(server);
        server.register("/api/drug/getPDD", call -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("totalPrice", endpoints.prescription(call, call.param("id")).get("retailPrice").getAsString());
            JsonObject data = new JsonObject();
            data.add("detail", detail);
            return data;
        });
        server.register("/api/drug/getRecAddressInfo",
                call -> endpoints.address(call.requireUser().userId, MEDICINE));
        // Saving the delivery address orders the prescription's medicine, or changes the address
        // of the order still waiting for payment.
        server.register("/api/drug/saveRecAddressInfo", call -> {
            JsonObject prescription = endpoints.prescription(call, call.requireParam("prescriptiondisposalId"));
            // the medicine and the shipping fee of the region, as getShippingFeeWithArea reckons it
            BigDecimal medicine = new BigDecimal(prescription.get("retailPrice").getAsString());
            String amount = PharmacyEndpoints.format(medicine.add(PharmacyEndpoints.shippingFee(server, call.requireParam("regionId"), "0", medicine)));
            JsonObject address = endpoints.saveAddress(call, MEDICINE);
            address.addProperty("billType", "1".equals(call.param("billType")) ? "1" : "0");
            String bizId = prescription.get("id").getAsString();
            JsonObject order = endpoints.order(call.user().userId, MEDICINE, bizId);
            if (order == null || !"waitPay".equals(status(order))) {
                order = endpoints.newOrder(call.user().userId, MEDICINE, bizId, "处方购药", amount);
            }
            order.addProperty("orderAmount", amount);
            order.addProperty("realPrice", amount);
            order.add("receiverAddress", address.deepCopy());
            JsonObject data = new JsonObject();
            data.addProperty("bizId", bizId);
            data.addProperty("bizType", MEDICINE);
            data.addProperty("orderId", order.get("orderId").getAsString());
            data.addProperty("orderUrl", call.url("/h5/medicineOrder.html?orderId=" + order.get("orderId").getAsString()));
            return data;
        });
        // The prescription's latest order, or [] before one.
        server.register("/api/order/getOrderDetail", call -> {
            JsonObject order = endpoints.order(call.requireUser().userId, call.requireParam("bizType"), call.requireParam("bizId"));
            if (order != null && !status(order).equals(order.get("orderStatus").getAsString())) {
                endpoints.setStatus(order, "waitShipping", "已支付，待发货");
            }
            return order == null ? new JsonArray() : order;
        });
        server.register("/api/order/cancelOrder", call -> {
            JsonObject order = server.getOrder(call.requireParam("orderId"));
            if (order != null && !order.has("orderStatusName")) { // a mall order
                MallEndpoints.cancelOrder(order, call.requireUser());
                return null;
            }
            if (order == null || !order.get("userId").getAsString().equals(call.requireUser().userId)) {
                throw new ApiFailure("noOrder", "订单不存在");
            }
            if (!"waitPay".equals(status(order))) {
                throw new ApiFailure("statusError", "订单" + order.get("orderStatusName").getAsString() + "，不能取消");
            }
            endpoints.setStatus(order, "buyerCancel", "已取消");
            return null;
        });
        // The note mailing form: the address last used (empty before one) and what mailing costs.
        server.register("/api/address/recentAddress", call -> {
            JsonObject data = new JsonObject();
            data.add("address", endpoints.address(call.requireUser().userId, call.param("bizType", NOTE_MAILING)));
            data.add("shippingFee", noteFee(server));
            data.add("shippingFeeName", server.data("records-mailing.json").getAsJsonObject().get("shippingFeeName"));
            data.add("totalPrice", noteFee(server));
            return data;
        });
        // With a sick-leave note: keeps the address and orders the note's mailing (note fee and
        // postage), answered as the order to pay.
        server.register("/api/address/saveAddress", call -> {
            if (call.param("sickLeaveId") == null) {
                return MallEndpoints.saveAddress(server, call);
            }
            JsonObject note = endpoints.record(call, MedicalRecords.SICK_LEAVE, call.requireParam("sickLeaveId"));
            endpoints.saveAddress(call, NOTE_MAILING);
            BigDecimal amount = new BigDecimal(note.get("price").getAsString()).add(new BigDecimal(noteFee(server).getAsString()));
            JsonObject order = endpoints.newOrder(call.user().userId, NOTE_MAILING, note.get("id").getAsString(),
                    "纸质假条邮寄", amount.setScale(2).toPlainString());
            JsonObject data = new JsonObject();
            for (String field : new String[]{"bizId", "bizType", "orderId", "orderAmount"}) {
                data.add(field, order.get(field));
            }
            data.add("productName", order.get("orderName"));
            return data;
        });
    }

    /** What mailing a note costs (the pharmacy's shipping rates). */
    private static JsonElement noteFee(StubServer server) {
        return server.data("pharmacy-catalogue.json").getAsJsonObject().getAsJsonObject("shipping").get("noteFee");
    }

    private JsonObject prescription(ApiCall call, String id) throws ApiFailure {
        return record(call, MedicalRecords.PRESCRIPTION, id);
    }

    private JsonObject record(ApiCall call, String kind, String id) throws ApiFailure {
        JsonObject record = server.medicalRecords().find(call.requireUser().userId, kind, id);
        if (record == null) {
            throw new ApiFailure("noData", MedicalRecords.SICK_LEAVE.equals(kind) ? "假条不存在" : "处方不存在");
        }
        return record;
    }

    /** The address the user last used for the bizType; {} before one. */
    private JsonObject address(String userId, String bizType) {
        Map<String, JsonObject> byType = addresses.get(userId);
        JsonObject address = byType == null ? null : byType.get(bizType);
        return address == null ? new JsonObject() : address;
    }

    private JsonObject saveAddress(ApiCall call, String bizType) throws ApiFailure {
        JsonObject address = new JsonObject();
        for (String field : ADDRESS) {
            address.addProperty(field, call.requireParam(field).trim());
        }
        if (!call.param("receiverPhone").matches("[0-9+\\- ]{5,20}")) {
            throw new ApiFailure("paramError", "电话号码有误");
        }
        Map<String, JsonObject> byType = addresses.get(call.user().userId);
        if (byType == null) {
            byType = new HashMap<>();
            addresses.put(call.user().userId, byType);
        }
        byType.put(bizType, address);
        return address;
    }

    /** The user's latest order of the bizType for bizId, or null. */
    private JsonObject order(String userId, String bizType, String bizId) {
        JsonObject latest = null;
        for (JsonObject order : orders.values()) {
            if (order.get("userId").getAsString().equals(userId) && order.get("bizType").getAsString().equals(bizType)
                    && order.get("bizId").getAsString().equals(bizId)) {
                latest = order;
            }
        }
        return latest;
    }

    /**
     * A new order of the server's waiting for payment, with what getOrderDetail shows of it (the
     * app's OrderStatus).
     */
    private JsonObject newOrder(String userId, String bizType, String bizId, String name, String amount) {
        JsonObject order = server.createOrder(userId, bizType, bizId, name, amount);
        String orderId = order.get("orderId").getAsString();
        order.addProperty("realOrderId", orderId);
        order.addProperty("realPrice", amount);
        order.addProperty("couponAvailable", 0);
        order.addProperty("couponPrice", "0");
        order.addProperty("payChannel", 0);
        order.add("orderProcess", new JsonArray());
        setStatus(order, "waitPay", "待支付");
        orders.put(orderId, order);
        return order;
    }

    /** The order's state, "waitShipping" once it is paid. */
    private static String status(JsonObject order) {
        return "1".equals(order.get("payStatus").getAsString()) && "waitPay".equals(order.get("orderStatus").getAsString())
                ? "waitShipping" : order.get("orderStatus").getAsString();
    }

    private void setStatus(JsonObject order, String status, String name) {
        order.addProperty("orderStatus", status);
        order.addProperty("orderStatusName", name);
        JsonObject step = new JsonObject();
        step.addProperty("title", name);
        step.addProperty("detail", order.get("orderName").getAsString());
        step.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        step.addProperty("flag", 1);
        order.getAsJsonArray("orderProcess").add(step);
    }
}

/*
 * Third-party payment instruction: actionType names the kind, content holds an untyped Gson
 * payload, and the other fields identify the order. Callers read actionType and then convert
 * content themselves, for example into WXPayParams, because this class never parses it.
 */
package com.rendaro.nethospital.model;

import com.google.gson.JsonElement;

/**
 * 第三方支付参数（toPay 返回，或由 H5 传入）：actionType 决定 content 的含义。
 */
public class ThirdPayParams {
    private String actionType;
    /**
     * A JsonElement, so payloads of different shapes fit one field; it may be an object, an array,
     * a primitive or JSON null.
     */
    private JsonElement content;
    private String bizId;
    private OrderInfo orderInfo;
    private String orderDetailUrl;
    private String memberProductFlag;

    public String getActionType() {
        return actionType;
    }

    public JsonElement getContent() {
        return content;
    }

    public String getBizId() {
        return bizId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getOrderDetailUrl() {
        return orderDetailUrl;
    }

    public String getMemberProductFlag() {
        return memberProductFlag;
    }

    /**
     * 订单信息：id 为订单号，orderId 为商品订单号。
     */
    public static class OrderInfo {
        private String id;
        private String orderId;
        private String bizType;

        public String getId() {
            return id;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getBizType() {
            return bizType;
        }
    }
}

/*
 * Read-only order summary: business id and type, order id, product name and amount, all as
 * strings, so the amount is never parsed here.
 */
package com.rendaro.nethospital.data;

/**
 * 订单信息（病假条邮寄下单等返回）。
 */
public class OrderDetail {
    private String bizId;
    private String bizType;
    private String orderId;
    private String productName;
    private String orderAmount;

    public String getBizId() {
        return bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}

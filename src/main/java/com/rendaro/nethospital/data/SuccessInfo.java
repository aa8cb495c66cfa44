/*
 * Read-only payment result from React Native: the order info, typed as the same nested
 * ThirdPayParams.OrderInfo that ThirdPayParams holds, plus the business id, business type and
 * order detail page address.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.model.ThirdPayParams;

/**
 * React Native 支付成功时传回的订单信息。
 */
public class SuccessInfo {
    private ThirdPayParams.OrderInfo orderInfo;
    private String bizId;
    private String bizType;
    private String orderDetailUrl;

    public ThirdPayParams.OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getBizId() {
        return bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public String getOrderDetailUrl() {
        return orderDetailUrl;
    }
}

/*
 * Read-only order row with id, jump type, page address and an overseas flag turned into a boolean
 * by CommonUtils.isTrueValue.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;

/**
 * 会员商城订单（getOrdersList 的 list 元素）：jumpType "1" 药品订单，"2" 商城订单。
 */
public class MallOrders {
    private String orderId;
    /**
     * Left as a raw string; callers compare it with the codes to choose the page.
     */
    private String jumpType;
    private String url;
    private String isOverseaOrder;

    public String getOrderId() {
        return orderId;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getUrl() {
        return url;
    }

    /** 海外医院订单（isOverseaOrder 为 "1"） */
    public boolean isOverseaOrder() {
        return CommonUtils.isTrueValue(isOverseaOrder);
    }
}

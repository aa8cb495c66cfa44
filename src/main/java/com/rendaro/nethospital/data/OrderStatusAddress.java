/*
 * Address used only for display through toString.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

/**
 * 订单的收货地址，按“收货人 电话 地区地址”显示。
 */
public class OrderStatusAddress {
    private String receiver;
    private String receiverPhone;
    private String region;
    private String address;

    @Override
    public String toString() {
        // Null parts become empty, and region and address join with no space: receiver A, phone B,
        // region C, address D give "A B CD".
        return AppUtils.nullToEmpty(receiver) + " " + AppUtils.nullToEmpty(receiverPhone) + " "
                + AppUtils.nullToEmpty(region) + AppUtils.nullToEmpty(address);
    }
}

/*
 * Carries only the order's total price, kept as the string received.
 */
package com.rendaro.nethospital.data;

/**
 * 处方购药订单详情（getOrderDetail 的 detail）。
 */
public class ChuFangDetail {
    private String totalPrice;

    public String getTotalPrice() {
        return totalPrice;
    }
}

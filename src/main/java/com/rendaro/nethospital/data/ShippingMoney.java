/*
 * Read-only amounts for a delivery order, all kept as Strings: the shipping fee, the goods price,
 * the total and a second total; no arithmetic or parsing happens in this class.
 */
package com.rendaro.nethospital.data;

/**
 * 运费及金额（getShippingFeeWithArea）。
 */
public class ShippingMoney {
    private String shippingFee;
    private String goodsPrice;
    private String totalPrice;
    private String newTotalPrice;

    public String getShippingFee() {
        return shippingFee;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getNewTotalPrice() {
        return newTotalPrice;
    }
}

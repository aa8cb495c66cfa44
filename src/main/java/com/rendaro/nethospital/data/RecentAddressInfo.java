/*
 * Bundles the latest RecentAddress with shipping fee, its label and the total price; apart from
 * the address object, all values are read-only strings.
 */
package com.rendaro.nethospital.data;

/**
 * 病假条邮寄的最近地址及运费（address/recentAddress）。
 */
public class RecentAddressInfo {
    /**
     * Null when not set, so check it before calling isValid.
     */
    private RecentAddress address;
    private String shippingFee;
    private String shippingFeeName;
    private String totalPrice;

    public RecentAddress getAddress() {
        return address;
    }

    public String getShippingFee() {
        return shippingFee;
    }

    public String getShippingFeeName() {
        return shippingFeeName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}

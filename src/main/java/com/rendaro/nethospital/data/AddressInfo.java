/*
 * Extends the recent address with one more field, the invoice flag, kept as text.
 */
package com.rendaro.nethospital.data;

/**
 * 开方购药的收货地址（getRecAddressInfo），多一项发票开关 billType（"1" 为开发票）。
 */
public class AddressInfo extends RecentAddress {
    private String billType;

    public String getBillType() {
        return billType;
    }
}

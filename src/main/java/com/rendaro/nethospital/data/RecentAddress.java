/*
 * Serializable, fully mutable shipping address with getters and setters for every field. isValid
 * is the one check: it requires all five text fields, including regionId, to be non-empty, while
 * addrId is never tested.
 */
package com.rendaro.nethospital.data;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * 收货地址。
 */
public class RecentAddress implements Serializable {
    private String addrId;
    private String receiver;
    private String receiverPhone;
    private String region;
    private String regionId;
    private String address;

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** 收货人、电话、地区及街道地址都已填写 */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an address with region text but a null
        // regionId still fails; a receiver of a single space counts as filled.
        return !TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(receiverPhone)
                && !TextUtils.isEmpty(region) && !TextUtils.isEmpty(regionId)
                && !TextUtils.isEmpty(address);
    }
}

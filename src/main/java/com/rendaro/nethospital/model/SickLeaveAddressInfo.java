/*
 * Extends RecentAddress with a sick-leave id and a business type, both strings returned as stored
 * and possibly null.
 */
package com.rendaro.nethospital.model;

import com.rendaro.nethospital.data.RecentAddress;

public class SickLeaveAddressInfo extends RecentAddress {
    private String sickLeaveId;
    private String bizType;

    public String getSickLeaveId() {
        return sickLeaveId;
    }

    public void setSickLeaveId(String sickLeaveId) {
        this.sickLeaveId = sickLeaveId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}

/*
 * A coupon as listed, kept as strings and read through a few helpers. Money is parsed on each
 * read, to a float for display or to a BigDecimal for exact sums, and the use and transfer flags
 * become booleans. Serializable, so a whole coupon can be passed between screens.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 优惠券（getCouponList 的 list 元素）。金额 money 为十进制字符串。
 */
public class Coupon implements Serializable {
    private String couponCode;
    private String activityName;
    private String money;
    private String lowerLimitString;
    private String scope;
    private String validTimeStartString;
    private String validTimeEndString;
    private String status;
    private String statusString;
    private String isUseAble;
    private String isSendAble;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public float getMoney() {
        return CommonUtils.parseFloat(money);
    }

    /**
     * Stores the float's text form, so setMoney(12.5f) leaves "12.5" and both money getters parse
     * that back.
     */
    public void setMoney(float money) {
        this.money = String.valueOf(money);
    }

    /**
     * Parses the same string as getMoney but keeps decimal digits exact, so "0.1" stays 0.1 rather
     * than a nearby float.
     */
    public BigDecimal getMoneyNum() {
        return CommonUtils.parseDecimal(money);
    }

    public String getActivityName() {
        return activityName;
    }

    /** 使用门槛的说明文字 */
    public String getLowerLimitString() {
        return lowerLimitString;
    }

    public String getScope() {
        return scope;
    }

    public String getValidTimeStartString() {
        return validTimeStartString;
    }

    public String getValidTimeEndString() {
        return validTimeEndString;
    }

    /** 状态，"3" 时显示状态文字 statusString */
    public String getStatus() {
        return status;
    }

    public String getStatusString() {
        return statusString;
    }

    /** 当前订单可用（isUseAble 为 "1"） */
    public boolean isUseAble() {
        return CommonUtils.isTrueValue(isUseAble);
    }

    /** 可转赠（isSendAble 为 "1"） */
    public boolean isSendAble() {
        return CommonUtils.isTrueValue(isSendAble);
    }
}

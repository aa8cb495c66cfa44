/*
 * Carries a follow-up visit offer as strings: days, price, description, and the switches and count
 * for text and video consultation. Every getter except getId turns null into an empty string, and
 * the two is...Open methods read their switch through those getters before testing it with
 * CommonUtils.isTrueValue.
 */
package com.rendaro.nethospital.model;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.util.AppUtils;

/**
 * 复诊业务基础信息。
 */
public class FollowupService extends BaseModel{
    /**
     * 复诊业务ID。
     */
    private String id;
    /**
     * 天数。
     */
    private String days;
    /**
     * 支付金额。
     */
    private String price;
    /**
     * 介绍。
     */
    private String content;
    /**
     * 图文咨询是否开启。
     */
    private String consultStatus;
    /**
     * 视频咨询是否开启。
     */
    private String videoStatus;
    /**
     * 视频咨询次数。
     */
    private String videoCount;

    /**
     * Unlike the other getters, returns the raw id, which may be null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDays() {
        return AppUtils.nullToEmpty(days);
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPrice() {
        return AppUtils.nullToEmpty(price);
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContent() {
        return AppUtils.nullToEmpty(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Going through getConsultStatus means a never-set status reaches isTrueValue as an empty
     * string, not null.
     */
    public boolean isConsultOpen() {
        return CommonUtils.isTrueValue(getConsultStatus());
    }

    public String getConsultStatus() {
        return AppUtils.nullToEmpty(consultStatus);
    }

    public void setConsultStatus(String consultStatus) {
        this.consultStatus = consultStatus;
    }

    public boolean isVideoOpen() {
        return CommonUtils.isTrueValue(getVideoStatus());
    }

    public String getVideoStatus() {
        return AppUtils.nullToEmpty(videoStatus);
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    /**
     * The count is kept and returned as text, empty when unset, not as a number.
     */
    public String getVideoCount() {
        return AppUtils.nullToEmpty(videoCount);
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }
}

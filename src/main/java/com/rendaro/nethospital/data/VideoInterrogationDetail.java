/*
 * Read-only details of a video consultation request: record id, business id, doctor id, question
 * text, an address, the waiting count and image entries. waittingNum stays a String, so any
 * arithmetic on it needs parsing first.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 视频问诊申请结果及详情。
 */
public class VideoInterrogationDetail {
    private String id;
    private String bizId;
    private String doctorId;
    private String askContent;
    private String url;
    private String waittingNum;
    /**
     * Stays null unless assigned; getImgfile does not substitute an empty list.
     */
    private List<String> imgfile;

    public String getId() {
        return id;
    }

    public String getBizId() {
        return bizId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getAskContent() {
        return askContent;
    }

    public String getUrl() {
        return url;
    }

    public String getWaittingNum() {
        return waittingNum;
    }

    public List<String> getImgfile() {
        return imgfile;
    }
}

/*
 * Read-only doctor row for list screens: identity, photo, full and short title level, hospital,
 * department and two service status strings. Only showNotice is interpreted here, turned into a
 * boolean by CommonUtils.isTrueValue; the two status fields stay raw strings for callers to
 * compare.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;

/**
 * 医生列表中的一位医生（getDoctorList 等的 list 元素）。
 */
public class FindDoctor {
    private String doctorId;
    private String doctorName;
    private String image;
    private String levelCn;
    private String shortLevelCn;
    private String hospitalName;
    private String sectionName;
    private String graphicConsultationStatus;
    private String videoSeeStatus;
    /**
     * Raw flag; read it through isShowNotice rather than comparing the string directly.
     */
    private String showNotice;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getImage() {
        return image;
    }

    public String getLevelCn() {
        return levelCn;
    }

    public String getShortLevelCn() {
        return shortLevelCn;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getGraphicConsultationStatus() {
        return graphicConsultationStatus;
    }

    public String getVideoSeeStatus() {
        return videoSeeStatus;
    }

    /** 换医生前需先确认提示（showNotice 为 "1"） */
    public boolean isShowNotice() {
        return CommonUtils.isTrueValue(showNotice);
    }
}

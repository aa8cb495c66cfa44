/*
 * Serializable, read-only description of a doctor shown after a rating is submitted: identifier,
 * avatar, name, title level, hospital and department.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 评价成功页显示的医生信息（UserRating 的 doctorInfo）。
 */
public class DoctorInfo implements Serializable {
    private String doctorId;
    private String doctorIcon;
    private String doctorName;
    private String levelName;
    private String hospitalName;
    private String sectionName;
    /**
     * Kept as the raw string; unlike the isShowNotice helpers, no boolean conversion is done here.
     */
    private String isAttended;

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getIsAttended() {
        return isAttended;
    }
}

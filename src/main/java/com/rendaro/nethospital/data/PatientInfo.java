/*
 * Read-only patient profile: a notice text, name, sex label, age, height, weight and blood type.
 * All values are strings, so units and number parsing are left to whoever displays them.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

/**
 * 患者信息（appNoteService 的 patientInfo 及视频问诊详情中的 patientInfo）。
 */
public class PatientInfo implements NoProguard {
    /**
     * Holds shown text rather than a flag; nothing here decides when it applies.
     */
    private String noImageNoticeInfo;
    private String patientName;
    private String sexCn;
    private String age;
    private String height;
    private String weight;
    private String bloodType;

    public String getNoImageNoticeInfo() {
        return noImageNoticeInfo;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getSexCn() {
        return sexCn;
    }

    public String getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBloodType() {
        return bloodType;
    }
}

/*
 * Read-only consultation detail holding ids, status, patient name, sex and age, the question,
 * symptom and condition texts, time strings and attached file paths. Every value, including status
 * and age, is a string, so any comparison or arithmetic is left to the caller.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 图文咨询详情（NetConsultDetailDescribe 的 detail，也是提交咨询的结果）。
 */
public class NetConsultDetail {
    private String interrogationId;
    private String doctorId;
    private String zdDoctor;
    private String status;
    private String patientName;
    private String sexCn;
    private String age;
    private String askContent;
    private String askTime;
    private String symptomDescribe;
    private String conditions;
    private String addTimeCn;
    private List<String> filePath;

    public String getInterrogationId() {
        return interrogationId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getZdDoctor() {
        return zdDoctor;
    }

    public String getStatus() {
        return status;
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

    public String getAskContent() {
        return askContent;
    }

    public String getAskTime() {
        return askTime;
    }

    public String getSymptomDescribe() {
        return symptomDescribe;
    }

    public String getConditions() {
        return conditions;
    }

    public String getAddTimeCn() {
        return addTimeCn;
    }

    public List<String> getFilePath() {
        // Returns the held list instance, not a copy; it is null when never set.
        return filePath;
    }
}

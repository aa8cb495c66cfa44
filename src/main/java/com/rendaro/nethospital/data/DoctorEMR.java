/*
 * Read-only holder for one electronic prescription row: the issuing doctor and department, the
 * patient, a formatted creation time, a detail page address, two prescription page addresses, a
 * retail price and a count, all kept as strings.
 */
package com.rendaro.nethospital.data;

/**
 * 医生开具的电子病历/处方（getDocEMRList 的 list 元素）。
 */
public class DoctorEMR {
    private String doctorName;
    private String sectionName;
    private String patientName;
    private String createTimeFormat;
    private String detailUrl;
    private String prescriptionUrl;
    /**
     * Kept alongside prescriptionUrl; the class never chooses between the two, so callers decide
     * which page to open.
     */
    private String prescriptionUrlNew;
    private String retailPrice;
    private String num;

    public String getDoctorName() {
        return doctorName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getPrescriptionUrl() {
        return prescriptionUrl;
    }

    public String getPrescriptionUrlNew() {
        return prescriptionUrlNew;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public String getNum() {
        return num;
    }
}

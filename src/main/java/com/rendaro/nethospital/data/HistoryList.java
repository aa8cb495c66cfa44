/*
 * Describes one past consultation record for a patient: when it was added, what was asked, a list
 * of image entries, and free-text treatment history, medication and other treatment notes. Fields
 * are stored exactly as set and returned as is, with no parsing or defaults.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class HistoryList {

    /**
     * Already formatted time text; no date parsing happens here, so it cannot be sorted or
     * compared as a date without converting it first.
     */
    private String addTimeCn;
    private String askContent;
    private String patientId;
    private String patientName;
    /**
     * isSickLeave and isCured are kept as strings, not booleans, so callers compare text values
     * themselves; null means the value was never set.
     */
    private String isSickLeave;
    private String isCured;
    private String illnessConditionType;
    /**
     * Held by reference: getImgfile returns this same list, so adding to or clearing it alters the
     * record, and it is null rather than empty when never set.
     */
    private List<String> imgfile;

    /**
     * 诊治经过
     */
    private String treatmentExperience;
    /**
     * 用药情况
     */
    private String medication;
    /**
     * 其他治疗
     */
    private String otherTreatment;

    public String getTreatmentExperience() {
        return treatmentExperience;
    }

    public void setTreatmentExperience(String treatmentExperience) {
        this.treatmentExperience = treatmentExperience;
    }

    public String getAddTimeCn() {
        return addTimeCn;
    }

    public void setAddTimeCn(String addTimeCn) {
        this.addTimeCn = addTimeCn;
    }

    public String getAskContent() {
        return askContent;
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getOtherTreatment(){
        return otherTreatment;
    }

    public void setOtherTreatment(String otherTreatment) {
        this.otherTreatment = otherTreatment;
    }

    public List<String> getImgfile() {
        return imgfile;
    }

    public void setImgfile(List<String> imgfile) {
        this.imgfile = imgfile;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getIsSickLeave() {
        return isSickLeave;
    }

    public void setIsSickLeave(String isSickLeave) {
        this.isSickLeave = isSickLeave;
    }

    public String getIsCured() {
        return isCured;
    }

    public void setIsCured(String isCured) {
        this.isCured = isCured;
    }

    public String getIllnessConditionType() {
        return illnessConditionType;
    }

    public void setIllnessConditionType(String illnessConditionType) {
        this.illnessConditionType = illnessConditionType;
    }
}

/*
 * Holds a set of display strings for record screens: a page title plus separate entries for
 * interrogation, video interrogation, exported records, electronic prescriptions, EMR, jianyan and
 * jiancha. Each getter returns its field untouched and each setter overwrites one field, with no
 * defaults, so an entry never set reads back as null.
 */
package com.rendaro.nethospital.data;

public class InterviewRecord {

    /**
     * 图文问诊页面的title
     */
    private String title;

    /**
     * The export fields are independent of interrogationRecord and videoInterrogationRecord;
     * setting one never fills the other.
     */
    private String exportInterrogationRecord;
    private String electronicPrescriptionRecord;
    /**
     * Field, getter and setter all keep the upper-case EMRRecord spelling, giving accessors
     * getEMRRecord and setEMRRecord rather than a camel-case form.
     */
    private String EMRRecord;

    private String videoInterrogationRecord;
    private String exportVideoInterrogationRecord;
    /**
     * 检验
     */
    private String jianyan;
    /**
     * 检查
     */
    private String jiancha;

    /**
     * 问诊单
     */
    private String interrogationRecord;

    public String getEMRRecord() {
        return EMRRecord;
    }

    public void setEMRRecord(String EMRRecord) {
        this.EMRRecord = EMRRecord;
    }

    public String getElectronicPrescriptionRecord() {
        return electronicPrescriptionRecord;
    }

    public void setElectronicPrescriptionRecord(String electronicPrescriptionRecord) {
        this.electronicPrescriptionRecord = electronicPrescriptionRecord;
    }

    public String getExportInterrogationRecord() {
        return exportInterrogationRecord;
    }

    public void setExportInterrogationRecord(String exportInterrogationRecord) {
        this.exportInterrogationRecord = exportInterrogationRecord;
    }

    public String getExportVideoInterrogationRecord() {
        return exportVideoInterrogationRecord;
    }

    public void setExportVideoInterrogationRecord(String exportVideoInterrogationRecord) {
        this.exportVideoInterrogationRecord = exportVideoInterrogationRecord;
    }

    public String getInterrogationRecord() {
        return interrogationRecord;
    }

    public void setInterrogationRecord(String interrogationRecord) {
        this.interrogationRecord = interrogationRecord;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoInterrogationRecord() {
        return videoInterrogationRecord;
    }

    public void setVideoInterrogationRecord(String videoInterrogationRecord) {
        this.videoInterrogationRecord = videoInterrogationRecord;
    }

    /**
     * The jianyan and jiancha accessors use the field names exactly, so callers must match that
     * lower-case spelling.
     */
    public String getJianyan() {
        return jianyan;
    }

    public void setJianyan(String jianyan) {
        this.jianyan = jianyan;
    }

    public String getJiancha() {
        return jiancha;
    }

    public void setJiancha(String jiancha) {
        this.jiancha = jiancha;
    }
}

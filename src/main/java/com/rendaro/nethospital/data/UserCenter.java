/*
 * Collects the sections of a user centre: a title, several record objects and the common visitors,
 * each behind a getter and setter. The getters for the interview and video interrogation records
 * create an empty record on first access and store it, so they never return null. The other
 * getters return null until their values are set.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;

public class UserCenter {
    private String title;
    private AEMRRecord EMRRecord;
    private ElectronicPrescriptionRecord electronicPrescriptionRecord;
    private InterviewRecord interviewRecord;
    private VideoInterrogationRecord videoInterrogationRecord;
    private InterrogationRecord interrogationRecord;
    private CommonVisitors commonVisitors;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AEMRRecord getEMRRecord() {
        return EMRRecord;
    }

    public void setEMRRecord(AEMRRecord EMRRecord) {
        this.EMRRecord = EMRRecord;
    }

    public ElectronicPrescriptionRecord getElectronicPrescriptionRecord() {
        return electronicPrescriptionRecord;
    }

    public void setElectronicPrescriptionRecord(ElectronicPrescriptionRecord electronicPrescriptionRecord) {
        this.electronicPrescriptionRecord = electronicPrescriptionRecord;
    }

    @NonNull
    public InterviewRecord getInterviewRecord() {
        // Creates the record on first access and keeps it, so repeated calls return the same
        // instance and changes made to it persist. After setInterviewRecord(null), the next call
        // creates a fresh empty record.
        if (interviewRecord == null) {
            interviewRecord = new InterviewRecord();
        }
        return interviewRecord;
    }

    public void setInterviewRecord(InterviewRecord interviewRecord) {
        this.interviewRecord = interviewRecord;
    }

    @NonNull
    public VideoInterrogationRecord getVideoInterrogationRecord() {
        if (videoInterrogationRecord == null) {
            videoInterrogationRecord = new VideoInterrogationRecord();
        }
        return videoInterrogationRecord;
    }

    public void setVideoInterrogationRecord(VideoInterrogationRecord videoInterrogationRecord) {
        this.videoInterrogationRecord = videoInterrogationRecord;
    }

    /**
     * Unlike the two records above, this getter has no fallback and can return null.
     */
    public InterrogationRecord getInterrogationRecord() {
        return interrogationRecord;
    }

    public void setInterrogationRecord(InterrogationRecord interrogationRecord) {
        this.interrogationRecord = interrogationRecord;
    }

    public CommonVisitors getCommonVisitors() {
        return commonVisitors;
    }

    public void setCommonVisitors(CommonVisitors commonVisitors) {
        this.commonVisitors = commonVisitors;
    }
}

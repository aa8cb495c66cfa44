/*
 * Read-only summary of one medical record: hospital, department, doctor, patient and a creation
 * time. Serializable, so it can be written with standard Java serialization.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 用户的电子病历（getUserEMRList 的 list 元素）。
 */
public class UserEMR implements Serializable {
    private String hospitalName;
    private String sectionName;
    private String doctorName;
    private String patientName;
    /**
     * Already formatted text, not a timestamp, so it cannot be sorted or compared as a time
     * without parsing.
     */
    private String createTimeFormat;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }
}

/*
 * Response holding a doctor's profile and that doctor's follow-up packages; the response and the
 * nested DoctorInfo are both read-only. DoctorInfo is a static nested class, so it can exist
 * without an outer response instance.
 */
package com.rendaro.nethospital.model.response;

import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.model.FollowupService;

import java.util.List;

/**
 * 医生的随诊服务包（getDoctorFollowup）：医生信息及可购买的服务包列表。
 */
public class RespGetFollowup extends BaseModel {
    private DoctorInfo doctorInfo;
    /**
     * Returned as held, not copied. If it was never assigned, getFollowupList returns null rather
     * than an empty list.
     */
    private List<FollowupService> followupList;

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public List<FollowupService> getFollowupList() {
        return followupList;
    }

    /**
     * 医生信息。
     */
    public static class DoctorInfo extends BaseModel {
        private String doctorId;
        private String doctorName;
        private String doctorLevel;
        private String image;
        private String hospitalName;
        private String sectionName;

        public String getDoctorId() {
            return doctorId;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getDoctorLevel() {
            return doctorLevel;
        }

        public String getImage() {
            return image;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public String getSectionName() {
            return sectionName;
        }
    }
}

/*
 * Holds a doctor's profile and service state: identity and introduction as raw strings, and each
 * consultation service's open flag turned into a boolean through CommonUtils. The follow-up
 * service has its own nested holder, created on first read. Two more nested types describe a
 * visiting day and its time slots, and unlike the outer class they are Serializable.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 医生详情（getDoctorInfo）。
 */
public class DoctorDetail {
    private String doctorId;
    private String doctorName;
    private String image;
    private String levelCn;
    private String hospitalName;
    private String sectionName;
    private String goodAspects;
    private String introduction;
    /**
     * hasCertification, attentionButton and teamEntranceIsOpen stay raw strings; only the two
     * consultation statuses get boolean helpers.
     */
    private String hasCertification;
    private String attentionButton;
    private String teamId;
    private String teamEntranceIsOpen;
    /**
     * Each status is read through the boolean helpers below, while its fee stays a string.
     */
    private String graphicConsultationStatus;
    private String graphicConsultationFee;
    private String videoSeeStatus;
    private String videoSeeFee;
    private FollowupInfo followupInfo;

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

    public String getHospitalName() {
        return hospitalName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getGoodAspects() {
        return goodAspects;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getHasCertification() {
        return hasCertification;
    }

    public String getAttentionButton() {
        return attentionButton;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamEntranceIsOpen() {
        return teamEntranceIsOpen;
    }

    /** 图文咨询已开通（graphicConsultationStatus 为 "1"） */
    public boolean isGraphicConsultationServiceOpened() {
        return CommonUtils.isTrueValue(graphicConsultationStatus);
    }

    public String getGraphicConsultationFee() {
        return graphicConsultationFee;
    }

    /** 视频就诊已开通（videoSeeStatus 为 "1"） */
    public boolean isVideoSeeServiceOpened() {
        return CommonUtils.isTrueValue(videoSeeStatus);
    }

    public String getVideoSeeFee() {
        return videoSeeFee;
    }

    public FollowupInfo getFollowupInfo() {
        // Created empty when none was set, so callers can query its flags without a null check; an
        // empty holder's fields are all null.
        if (followupInfo == null) {
            followupInfo = new FollowupInfo();
        }
        return followupInfo;
    }

    /**
     * 随诊服务信息。
     */
    public static class FollowupInfo {
        /**
         * Both flags are raw strings read through the boolean helpers; content and notice are
         * returned as given.
         */
        private String followupServiceOpen;
        private String patientHasFollowupService;
        private String followupContent;
        private String notice;

        /** 医生已开通随诊服务 */
        public boolean isFollowupServiceOpen() {
            return CommonUtils.isTrueValue(followupServiceOpen);
        }

        /** 用户已购买随诊服务 */
        public boolean isPatientHasFollowupService() {
            return CommonUtils.isTrueValue(patientHasFollowupService);
        }

        public String getFollowupContent() {
            return followupContent;
        }

        public String getNotice() {
            return notice;
        }
    }

    /**
     * 医生出诊的一天及其时段。
     */
    public static class WTime implements Serializable {
        private String date;
        /**
         * Each slot holds start and end strings, and the list is returned as stored.
         */
        private List<WtimeTime> list;

        public String getDate() {
            return date;
        }

        public List<WtimeTime> getList() {
            return list;
        }
    }

    /**
     * 出诊时段（开始、结束时间）。
     */
    public static class WtimeTime implements Serializable {
        /**
         * Both times are kept as given strings; nothing checks that start comes before end.
         */
        private String start;
        private String end;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }
    }
}

/*
 * Read-only description of one team member: identity, rank, hospital and department, strengths,
 * and flag and status Strings for expert standing, graphic consultation and video visits, plus a
 * voucher. Every value stays the raw String it holds, and this class never interprets the flag or
 * status values.
 */
package com.rendaro.nethospital.data;

/**
 * 团队成员（TeamDetail 的 memberInfo 元素）。
 */
public class TeamMember {
    private String memberId;
    private String memberName;
    private String level;
    private String hospitalName;
    private String sectionName;
    private String goodAspects;
    /**
     * A String, not a boolean, so any check against it depends on the exact text stored.
     */
    private String expertFlag;
    private String graphicConsultationStatus;
    private String videoSeeStatus;
    private String voucher;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getLevel() {
        return level;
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

    public String getExpertFlag() {
        return expertFlag;
    }

    public String getGraphicConsultationStatus() {
        return graphicConsultationStatus;
    }

    public String getVideoSeeStatus() {
        return videoSeeStatus;
    }

    public String getVoucher() {
        return voucher;
    }
}

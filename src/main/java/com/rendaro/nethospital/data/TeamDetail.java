/*
 * Describes one doctor team: its identity and section, head doctor, texts, members, and a status
 * and fee for each consultation service. All values are plain strings or a list, reached through
 * getters and setters with no logic between them. Nothing here keeps related fields consistent
 * with each other.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class TeamDetail {
    private String area;

    private           String createTime;

    private String goodAspectsNew;

    private String headManId;

    private String headManName;

    private String introductionNew;

    /**
     * The member list and memberNum are stored separately. memberNum is not derived from the list
     * size, so the two can disagree if only one is set.
     */
    private List<TeamMember> memberInfo;

    /**
     * Kept as text, so it must be parsed before any arithmetic.
     */
    private String memberNum;

    /**
     * sectionId and sectionName are independent fields. Changing the id through setSectionId
     * leaves the name as it was.
     */
    private String sectionId;

    private String sectionName;

    private String teamCard;

    private String teamId;

    /**
     * Each service has a status and a fee. The class stores them independently and never checks
     * one against the other.
     */
    private String graphicConsultationStatus;
    private String graphicConsultationFee;

    private String videoSeeStatus;
    private String videoSeeFee;
    /**
     * The Cn variants are separately stored strings and are not formatted here from
     * graphicConsultationFee or videoSeeFee. Updating a raw fee does not update its Cn companion,
     * so both setters must be called to keep them in step.
     */
    private String graphicConsultationFeeCn;
    private String videoSeeFeeCn;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public void setGoodAspectsNew(String goodAspectsNew) {
        this.goodAspectsNew = goodAspectsNew;
    }

    public String getHeadManId() {
        return headManId;
    }

    public void setHeadManId(String headManId) {
        this.headManId = headManId;
    }

    public String getHeadManName() {
        return headManName;
    }

    public void setHeadManName(String headManName) {
        this.headManName = headManName;
    }

    public String getIntroductionNew() {
        return introductionNew;
    }

    public void setIntroductionNew(String introductionNew) {
        this.introductionNew = introductionNew;
    }

    public List<TeamMember> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(List<TeamMember> memberInfo) {
        this.memberInfo = memberInfo;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getTeamCard() {
        return teamCard;
    }

    public void setTeamCard(String teamCard) {
        this.teamCard = teamCard;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getGraphicConsultationStatus() {
        return graphicConsultationStatus;
    }

    public void setGraphicConsultationStatus(String graphicConsultationStatus) {
        this.graphicConsultationStatus = graphicConsultationStatus;
    }

    public String getGraphicConsultationFee() {
        return graphicConsultationFee;
    }

    public void setGraphicConsultationFee(String graphicConsultationFee) {
        this.graphicConsultationFee = graphicConsultationFee;
    }

    public String getVideoSeeStatus() {
        return videoSeeStatus;
    }

    public void setVideoSeeStatus(String videoSeeStatus) {
        this.videoSeeStatus = videoSeeStatus;
    }

    public String getVideoSeeFee() {
        return videoSeeFee;
    }

    public void setVideoSeeFee(String videoSeeFee) {
        this.videoSeeFee = videoSeeFee;
    }

    public String getGraphicConsultationFeeCn() {
        return graphicConsultationFeeCn;
    }

    public void setGraphicConsultationFeeCn(String graphicConsultationFeeCn) {
        this.graphicConsultationFeeCn = graphicConsultationFeeCn;
    }

    public String getVideoSeeFeeCn() {
        return videoSeeFeeCn;
    }

    public void setVideoSeeFeeCn(String videoSeeFeeCn) {
        this.videoSeeFeeCn = videoSeeFeeCn;
    }
}

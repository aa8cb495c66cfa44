/*
 * Holds one video consultation entry as plain string fields, filled through setters and read
 * through getters that mostly return the stored value unchanged. Three getters build display text
 * instead: getSectionName passes the stored name through AppUtils.nullToEmpty, getDoctorLevelCn
 * maps doctorLevel through AppUtils.getDoctorTitle, and getRegisterStatusCn parses registerStatus
 * as a number and uses it as an index into the static REGISTER_STATUS label table. The static
 * table is the only state shared between instances. The one ordering need is that registerStatus
 * must hold a numeric string before getRegisterStatusCn is called.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

public class VideoInterrogation {
    /**
     * Status labels read by position: 16 entries at indices 0 to 15, with index 0 an empty label.
     * getRegisterStatusCn reads by index, so a new status must be appended at the end; inserting
     * one in the middle would shift every later status onto the wrong label.
     */
    private static final String[] REGISTER_STATUS = { "", "待支付", "待就诊", "已就诊",
        "已取消", "失效", "过期", "已支付待预约", "待分诊", "待医生确认", "待患者确认", "退款中",
        "已退款", "医生更换中", "已完成", "已更换医生" };

    private String id;
    private String sectionName;
    private String doctorName;
    private String doctorLevel;
    private String registerStatus;
    private String seeDoctorTime;
    private String patientName;
    private String isAppraised;
    private String isExpired;
    private String seeDoctorBeginTime;
    private String regnoDate;
    private String type;
    private String appraisedText;
    private String dutyName;
    private String payDetail;
    private String registerCn;
    private String isTeamInter;
    private String teamId;
    private String teamCard;
    private String statusFlag;
    private String applysSeeDoctorTime;
    private String doctorId;
    private String bizType;
    /**
     * isFree starts as "1", couponAmount as "" and couponAvailable as "0" until the matching
     * setter replaces them; every other field starts as null.
     */
    private String isFree = "1";
    private String couponAmount = "";
    private String couponAvailable = "0";
    private String orderAmount;
    private String zdDoctor;

    public String getZdDoctor() {
        return zdDoctor;
    }

    public void setZdDoctor(String zdDoctor) {
        this.zdDoctor = zdDoctor;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getApplysSeeDoctorTime() {
        return applysSeeDoctorTime;
    }

    public void setApplysSeeDoctorTime(String applysSeeDoctorTime) {
        this.applysSeeDoctorTime = applysSeeDoctorTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCouponAvailable() {
        return couponAvailable;
    }

    public void setCouponAvailable(String couponAvailable) {
        this.couponAvailable = couponAvailable;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This is the only getter that passes its raw field through AppUtils.nullToEmpty; the other
     * plain getters return the stored value as it is, null included.
     */
    public String getSectionName() {
        return AppUtils.nullToEmpty(sectionName);
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorLevel() {
        return doctorLevel;
    }

    /**
     * Derived view of doctorLevel: the stored code goes through AppUtils.getDoctorTitle, while
     * getDoctorLevel still returns the raw code.
     */
    public String getDoctorLevelCn() {
        return AppUtils.getDoctorTitle(doctorLevel);
    }

    public void setDoctorLevel(String doctorLevel) {
        this.doctorLevel = doctorLevel;
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    /**
     * Turns the numeric status text into its label. For example, "2" parses to 2 and returns
     * REGISTER_STATUS[2], while "16" or higher fails the length check and yields an empty string.
     * A null or non-numeric registerStatus makes Integer.valueOf throw NumberFormatException, so a
     * numeric value must be set first.
     */
    public String getRegisterStatusCn() {
        int status = Integer.valueOf(registerStatus);
        return status < REGISTER_STATUS.length ? REGISTER_STATUS[status] : "";
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getSeeDoctorTime() {
        return seeDoctorTime;
    }

    public void setSeeDoctorTime(String seeDoctorTime) {
        this.seeDoctorTime = seeDoctorTime;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getIsAppraised() {
        return isAppraised;
    }

    public void setIsAppraised(String is_appraised) {
        this.isAppraised = is_appraised;
    }

    public String getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(String is_expired) {
        this.isExpired = is_expired;
    }

    public String getSeeDoctorBeginTime() {
        return seeDoctorBeginTime;
    }

    public void setSeeDoctorBeginTime(String seeDoctorBeginTime) {
        this.seeDoctorBeginTime = seeDoctorBeginTime;
    }

    public String getRegnoDate() {
        return regnoDate;
    }

    public void setRegnoDate(String regnoDate) {
        this.regnoDate = regnoDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppraisedText() {
        return appraisedText;
    }

    public void setAppraisedText(String appraisedText) {
        this.appraisedText = appraisedText;
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    public String getPayDetail() {
        return payDetail;
    }

    public void setPayDetail(String payDetail) {
        this.payDetail = payDetail;
    }

    public String getRegisterCn() {
        return registerCn;
    }

    public void setRegisterCn(String registerCn) {
        this.registerCn = registerCn;
    }

    public String getIsTeamInter() {
        return isTeamInter;
    }

    public void setIsTeamInter(String isTeamInter) {
        this.isTeamInter = isTeamInter;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamCard() {
        return teamCard;
    }

    public void setTeamCard(String teamCard) {
        this.teamCard = teamCard;
    }

    @Override
    public String toString() {
        // Prints only seven fields, id through patientName, reading them directly rather than
        // through the getters. An unset sectionName therefore prints as null here even though
        // getSectionName treats it differently. Values are not quoted, so the output cannot be
        // read back as JSON.
        return "{" + "id:" + id + ",sectionName:" + sectionName + ",doctorName:"
                + doctorName + ",doctorLevel:" + doctorLevel + ",registerStatus:"
                + registerStatus + ",seeDoctorTime:" + seeDoctorTime
                + ",patientName:" + patientName + "}";
    }
}

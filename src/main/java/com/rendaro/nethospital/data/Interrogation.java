/*
 * Models one consultation entry, covering its identifiers, doctor, section, patient, question
 * text, payment amounts and status texts. Every value, including amounts, the free flag and status
 * codes, is kept as a String, so checks such as a -1 order amount or a 1001 status need string
 * comparison or parsing by the caller. The only behaviour is toString, which serialises the whole
 * object to JSON with Gson.
 */
package com.rendaro.nethospital.data;

import com.google.gson.Gson;

public class Interrogation {

    /**
     * 小之问诊编号。及时问诊是视频问诊编号，下同
     */
    private String interrogationId;
    /**
     * 业务类型
     */
    private String bizType;
    /**
     * 业务编号。及时问诊是通话编号，图文指interrogationId，下同
     */
    private String bizId;
    /**
     * 主诊医生名称
     */
    private String doctorName;
    /**
     * 主诊医生级别（数字，大写比如ROLE_xxx，未使用）
     */
    private String doctorLevel;
    /**
     * 主诊医生级别中文，小之默认“小之医生”
     */
    private String doctorLevelCn;
    /**
     * 科室名称，小之为“小之医生”
     */
    private String sectionName;
    /**
     * 就诊人姓名
     */
    private String patientName;
    /**
     * 问诊内容
     */
    private String askContent;
    /**
     * 用于显示实付金额，推荐使用orderAmount，下同
     */
    private String couponAmount;
    /**
     * 问诊提交时间，下同
     */
    private String askTimeCn;
    /**
     * 是否免费，0免费，1付费，其他待定
     */
    private String isFree;
    /**
     * 订单实付金额，免费问诊为-1，下同
     */
    private String orderAmount;
    /**
     * 订单金额详情，显示在”详细费用“中，下同
     */
    private String payDetail;
    /**
     * 就诊人性别
     */
    private String sexCn;
    /**
     * 该问诊’媒体’是否已被医生回复过，值同是否结束本次问诊的值，‘0’已回复 '1’未回复，小之默认'0'
     */
    private String isRepiedByPat;
    /**
     * 问诊状态：
     * 1001：问诊提交 -> 待接诊，
     * 1002：接诊     -> 待回复，
     * 1003：主诊医生回复 -> 待评论（及时问诊未使用该状态），
     * 1004：结束问诊
     */
    private String statusCn;
    /**
     * 审核状态文字，值有：审核失败、审核通过、审核中  等，仅仅在问诊状态下展示，让患者了解该问诊的审核进度
     */
    private String reviewStatusText;

    public String getInterrogationId() {
        return interrogationId;
    }

    public void setInterrogationId(String interrogationId) {
        this.interrogationId = interrogationId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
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

    public void setDoctorLevel(String doctorLevel) {
        this.doctorLevel = doctorLevel;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getAskContent() {
        return askContent;
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getAskTimeCn() {
        return askTimeCn;
    }

    public void setAskTimeCn(String askTimeCn) {
        this.askTimeCn = askTimeCn;
    }

    public String getIsFree() {
        return isFree;
    }

    /**
     * Stores whatever text is given; nothing restricts it to the documented values, so any other
     * string passes through unchanged to getIsFree and toString.
     */
    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Kept as text, so the free-order marker is the string -1; parse before doing arithmetic, and
     * note couponAmount is a separate field not derived from this one.
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getPayDetail() {
        return payDetail;
    }

    public void setPayDetail(String payDetail) {
        this.payDetail = payDetail;
    }


    public String getSexCn() {
        return sexCn;
    }

    public void setSexCn(String sexCn) {
        this.sexCn = sexCn;
    }

    public String getDoctorLevelCn() {
        return doctorLevelCn;
    }

    public void setDoctorLevelCn(String doctorLevelCn) {
        this.doctorLevelCn = doctorLevelCn;
    }

    /**
     * The accessor keeps the field's spelling, matching the JSON key isRepiedByPat that toString
     * writes; the value is a string flag, not a boolean.
     */
    public String getIsRepiedByPat() {
        return isRepiedByPat;
    }

    public void setIsRepiedByPat(String isRepiedByPat) {
        this.isRepiedByPat = isRepiedByPat;
    }

    public String getStatusCn() {
        return statusCn;
    }

    /**
     * Nothing ties the status to reviewStatusText or isRepiedByPat; each setter changes only its
     * own field, so callers must keep related states consistent.
     */
    public void setStatusCn(String statusCn) {
        this.statusCn = statusCn;
    }

    public String getReviewStatusText() {
        return reviewStatusText;
    }

    public void setReviewStatusText(String reviewStatusText) {
        this.reviewStatusText = reviewStatusText;
    }

    /**
     * Builds a new Gson on each call and writes every field under its Java name, so renaming a
     * field changes this output; Gson leaves out null fields by default, so an object with only
     * doctorName set prints just that one key.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

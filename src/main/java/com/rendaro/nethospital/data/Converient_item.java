/*
 * One registration record for list display: order ID, business type, amount, coupon data,
 * department, doctor, status and appointment time. Two derived getters turn codes into display
 * text: getDoctorLevelCn delegates to AppUtils.getDoctorTitle, and getRegisterStatusCn indexes
 * REGISTER_STATUS with the numeric status. toString prints only seven of the fields and leaves out
 * the fee, coupon and business-type values.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

/**
 * 挂号记录
 */
public class Converient_item {

    /**
     * The array index is the status code, so order matters: position 0 is empty and positions 1 to
     * 8 hold the statuses. Inserting or reordering entries changes the text shown for existing
     * codes.
     */
    private static final String[] REGISTER_STATUS = {"","待支付","待就诊","已就诊","已取消","失效","过期","处理中","系统取消"};
    /**
     * 子订单号
     */
    private String id;
    /**
     * 是否免费问诊
     */
    private String isFree = "1";
    /**
     * 优惠金额
     */
    private String couponAmount="";
    /**
     * 是否可用优惠
     */
    private String couponAvailable = "0";
    /**
     * 业务类型
     */
    private String bizType;
    /**
     * 订单金额
     */
    private String orderAmount;
    /**
     * 科室名称
     */
    private String sectionName;
    /**
     * 医生名字
     */
    private String doctorName;
    /**
     * 职称
     */
    private String doctorLevel;
    /**
     * 挂号状态，对应 REGISTER_STATUS 的下标
     */
    private String registerStatus;
    /**
     * 预约就诊时间
     */
    private String seeDoctorTime;
    //就诊人名称
    private String patientName;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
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
    public String getSectionName() {
        return sectionName;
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

    public String getDoctorLevelCn() {
        return AppUtils.getDoctorTitle(doctorLevel);
    }

    public void setDoctorLevel(String doctorLevel) {
        this.doctorLevel = doctorLevel;
    }
    public String getRegisterStatus() {
        return registerStatus;
    }

    public String getRegisterStatusCn() {
        // registerStatus must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException on null or non-numeric text; only values from 0 upward are
        // expected. For example, "3" gives index 3, which is 已就诊, while "9" or higher is past the
        // 9-entry array and gives an empty string.
        int index = Integer.valueOf(registerStatus);
        return  index < REGISTER_STATUS.length ? REGISTER_STATUS[index] : "";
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

    @Override
    public String toString() {
        return "{id:" + id + ",sectionName:" + sectionName + ",doctorName:" + doctorName + ",doctorLevel:" + doctorLevel + ",registerStatus:" + registerStatus + ",seeDoctorTime:" + seeDoctorTime+ ",patientName:" + patientName+ "}";
    }

    /**
     * Returns "1" unless setIsFree was called, since the field starts at "1"; couponAmount and
     * couponAvailable likewise keep their defaults of "" and "0" until set.
     */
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
}

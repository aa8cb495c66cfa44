/*
 * Detail record for a convenience-clinic visit: hospital, doctor, department, patient, appointment
 * time, consultation text, images, business ID and type, and queue count. Most string getters pass
 * their field through AppUtils.nullToEmpty before returning it. getImage, getHospitalName,
 * getmBizId, getmBizType and getImgfile return the raw field instead. imgfile and waittingNum have
 * no setters here, so this class's methods only read them.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

import java.util.List;

/**
 * 便捷门诊详情
 */
public class ConverientDetail {
    /**
     * 医院名称
     */
    private String hospitalName;
    /**
     * 头像
     */
    private String image;
    /**
     * 子订单号
     */
    private String id;
    /**
     * 挂号状态
     */
    private String registerStatus;
    /**
     * 病人姓名
     */
    private String patientName;
    /**
     * 看诊日期
     */
    private String seeDoctorTime;
    /**
     * 科室名称
     */
    private String sectionName;
    /**
     * 医生编码
     */
    private String doctorId;
    /**
     * 医生名称
     */
    private String doctorName;
    //医生级别
    private String doctorLevel;
    /**
     * 问诊内容
     */
    private String askContent;
    /**
     * 图片路径地址
     */
    private String url;
    /**
     * 问诊详情图片路径
     */
    private List<String> imgfile;

    /**
     * 业务编码
     */
    private String mBizId;

    /**
     * 业务类型
     */
    private String mBizType;
    /**
     * 当前排队人数
     */
    private String waittingNum;

    public String getmBizType() {
        return mBizType;
    }

    public void setmBizType(String mBizType) {
        this.mBizType = mBizType;
    }

    public String getmBizId() {
        return mBizId;
    }

    public void setmBizId(String mBizId) {
        this.mBizId = mBizId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    /**
     * From getId through getUrl, and in getWaittingNum, the stored value is filtered by
     * AppUtils.nullToEmpty; a caller mixing these with the raw getters above may see unset fields
     * handled differently.
     */
    public String getId() {
        return AppUtils.nullToEmpty(id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegisterStatus() {
        return AppUtils.nullToEmpty(registerStatus);
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getPatientName() {
        return AppUtils.nullToEmpty(patientName);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getSeeDoctorTime() {
        return AppUtils.nullToEmpty(seeDoctorTime);
    }

    public void setSeeDoctorTime(String seeDoctorTime) {
        this.seeDoctorTime = seeDoctorTime;
    }

    public String getSectionName() {
        return AppUtils.nullToEmpty(sectionName);
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDoctorId() {
        return AppUtils.nullToEmpty(doctorId);
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return AppUtils.nullToEmpty(doctorName);
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorLevel() {
        return AppUtils.nullToEmpty(doctorLevel);
    }

    public void setDoctorLevel(String doctorLevel) {
        this.doctorLevel = doctorLevel;
    }

    public String getAskContent() {
        return AppUtils.nullToEmpty(askContent);
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public String getUrl() {
        return AppUtils.nullToEmpty(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored list itself, unfiltered and possibly null; with no setter, editing its
     * contents through this reference is the only way to change it from outside.
     */
    public List<String> getImgfile() {
        return imgfile;
    }

    /**
     * The queue count is kept as a String, so a caller must parse it before any arithmetic; it has
     * no setter, so these methods cannot change it.
     */
    public String getWaittingNum() {
        return AppUtils.nullToEmpty(waittingNum);
    }
}

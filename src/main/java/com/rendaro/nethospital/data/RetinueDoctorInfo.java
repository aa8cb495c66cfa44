/*
 * Carries one doctor's profile as a flat set of String properties, each a private field next to
 * its accessors. Because every field is a String, the whole object can be written with Java
 * serialization. Several properties come in pairs, a plain value and a "New" value (image,
 * identity card, good aspects, introduction, phone, status). The class stores both values of a
 * pair and never copies, compares or chooses between them. The only derived value is getLevelCn,
 * which turns level into a title string through AppUtils each time it is called.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

import java.io.Serializable;

public class RetinueDoctorInfo implements Serializable {
    /**
     * Fees are kept as the text received, and nothing here parses them. Any arithmetic or numeric
     * formatting must convert them first.
     */
    private String graphicConsultationFee;
    public String getGraphicConsultationFee () { return this.graphicConsultationFee; }
    public void setGraphicConsultationFee (String graphicConsultationFee) { this.graphicConsultationFee = graphicConsultationFee; }
    private String addTime;
    public String getAddTime () { return this.addTime; }
    public void setAddTime (String addTime) { this.addTime = addTime; }
    private String videoSeeDetailSetting;
    public String getVideoSeeDetailSetting () { return this.videoSeeDetailSetting; }
    public void setVideoSeeDetailSetting (String videoSeeDetailSetting) { this.videoSeeDetailSetting = videoSeeDetailSetting; }
    /**
     * Stored independently of image, so setting one never changes the other. Callers that need
     * both values must read both getters.
     */
    private String imageNew;
    public String getImageNew () { return this.imageNew; }
    public void setImageNew (String imageNew) { this.imageNew = imageNew; }
    private String identityCardNew;
    public String getIdentityCardNew () { return this.identityCardNew; }
    public void setIdentityCardNew (String identityCardNew) { this.identityCardNew = identityCardNew; }
    /**
     * Unlike its neighbours, this property has an underscore in its name, and the accessor names
     * follow it exactly. Any code that looks the property up by name must use the same spelling.
     */
    private String refuse_info;
    public String getRefuse_info() {
        return this.refuse_info;
    }
    public void setRefuse_info(String refuse_info) {
        this.refuse_info = refuse_info;
    }
    /**
     * The online, busy and various status properties are raw strings. No constant or check here
     * limits their values, so interpreting them is left to the caller.
     */
    private String isOnline;
    public String getIsOnline () { return this.isOnline; }
    public void setIsOnline (String isOnline) { this.isOnline = isOnline; }
    private String goodAspectsNew;
    public String getGoodAspectsNew () { return this.goodAspectsNew; }
    public void setGoodAspectsNew (String goodAspectsNew) { this.goodAspectsNew = goodAspectsNew; }
    private String sectionName;
    public String getSectionName () { return this.sectionName; }
    public void setSectionName (String sectionName) { this.sectionName = sectionName; }
    private String doctorName;
    public String getDoctorName () { return this.doctorName; }
    public void setDoctorName (String doctorName) { this.doctorName = doctorName; }
    private String videoSeeStatus;
    public String getVideoSeeStatus () { return this.videoSeeStatus; }
    public void setVideoSeeStatus (String videoSeeStatus) { this.videoSeeStatus = videoSeeStatus; }
    private String doctorId;
    public String getDoctorId () { return this.doctorId; }
    public void setDoctorId (String doctorId) { this.doctorId = doctorId; }
    /**
     * Only a getter exists for this property, so no method of this class assigns it. It stays null
     * unless something writes the field directly.
     */
    private String patientId;
    public String getPatientId () { return this.patientId; }
    private String hospitalId;
    public String getHospitalId () { return this.hospitalId; }
    public void setHospitalId (String hospitalId) { this.hospitalId = hospitalId; }
    /**
     * statusNew sits beside status, retinueStatus and doctorStatus. Each is a separate field with
     * its own accessors, and none is derived from another.
     */
    private String statusNew;
    public String getStatusNew () { return this.statusNew; }
    public void setStatusNew (String statusNew) { this.statusNew = statusNew; }
    private String goodAspects;
    public String getGoodAspects () { return this.goodAspects; }
    public void setGoodAspects (String goodAspects) { this.goodAspects = goodAspects; }
    private String sectionKey;
    public String getSectionKey () { return this.sectionKey; }
    public void setSectionKey (String sectionKey) { this.sectionKey = sectionKey; }
    private String introduction;
    public String getIntroduction () { return this.introduction; }
    public void setIntroduction (String introduction) { this.introduction = introduction; }
    private String status;
    public String getStatus () { return this.status; }
    public void setStatus (String status) { this.status = status; }
    /**
     * The video fee pairs with videoSeeStatus the same way graphicConsultationFee pairs with
     * graphicConsultationStatus. The class does not tie a fee to its status.
     */
    private String videoSeeFee;
    public String getVideoSeeFee () { return videoSeeFee; }
    public void setVideoSeeFee (String videoSeeFee) { this.videoSeeFee = videoSeeFee; }
    private String area;
    public String getArea () { return area; }
    public void setArea (String area) { this.area = area; }
    private String retinueStatus;
    public String getRetinueStatus () { return retinueStatus; }
    public void setRetinueStatus (String retinueStatus) { this.retinueStatus = retinueStatus; }
    private String phoneNew;
    public String getPhoneNew () { return phoneNew; }
    public void setPhoneNew (String phoneNew) { this.phoneNew = phoneNew; }
    private String image;
    public String getImage () { return image; }
    public void setImage (String image) { this.image = image; }
    private String doctorType;
    public String getDoctorType () { return doctorType; }
    public void setDoctorType (String doctorType) { this.doctorType = doctorType; }
    private String isBusy;
    public String getIsBusy () { return isBusy; }
    public void setIsBusy (String isBusy) { this.isBusy = isBusy; }
    private String doctorStatus;
    public String getDoctorStatus () { return doctorStatus; }
    public void setDoctorStatus (String doctorStatus) { this.doctorStatus = doctorStatus; }
    private String level;
    public String getLevel () { return level; }
    /**
     * Computed on every call rather than stored, so it reflects the current level, including right
     * after setLevel. The level-to-title mapping lives in AppUtils.getDoctorTitle, and a null
     * level is passed straight to it.
     */
    public String getLevelCn () { return AppUtils.getDoctorTitle(level); }
    public void setLevel (String level) { this.level = level; }
    private String sex;
    public String getSex () { return sex; }
    public void setSex (String sex) { this.sex = sex; }
    private String doctorKey;
    public String getDoctorKey () { return doctorKey; }
    public void setDoctorKey (String doctorKey) { this.doctorKey = doctorKey; }
    private String hospitalName;
    public String getHospitalName () { return hospitalName; }
    public void setHospitalName (String hospitalName) { this.hospitalName = hospitalName; }
    private String sectionId;
    public String getSectionId () { return sectionId; }
    public void setSectionId (String sectionId) { this.sectionId = sectionId; }
    /**
     * identityCard and identityCardNew, like phone and phoneNew, are independent strings. Nothing
     * here validates or masks them.
     */
    private String identityCard;
    public String getIdentityCard () { return identityCard; }
    public void setIdentityCard (String identityCard) { this.identityCard = identityCard; }
    private String graphicConsultationStatus;
    public String getGraphicConsultationStatus () { return graphicConsultationStatus; }
    public void setGraphicConsultationStatus (String graphicConsultationStatus) { this.graphicConsultationStatus = graphicConsultationStatus; }
    private String workTime;
    public String getWorkTime () { return workTime; }
    public void setWorkTime (String workTime) { this.workTime = workTime; }
    private String introductionNew;
    public String getIntroductionNew () { return introductionNew; }
    public void setIntroductionNew (String introductionNew) { this.introductionNew = introductionNew; }
    private String certificates;
    public String getCertificates () { return certificates; }
    public void setCertificates (String certificates) { this.certificates = certificates; }
    private String phone;
    public String getPhone () { return phone; }
    public void setPhone (String phone) { this.phone = phone; }
    private String orderFlag;
    public String getOrderFlag () { return orderFlag; }
    public void setOrderFlag (String orderFlag) { this.orderFlag = orderFlag; }
}

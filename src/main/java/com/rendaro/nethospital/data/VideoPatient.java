/*
 * Stores one video consultation order as string fields, plus nested objects for patient info and
 * medical readings. getMedicalInformation and getPatientInfo create an empty object the first time
 * they find the field null and keep it. They therefore never return null, and later calls return
 * the same instance that earlier edits went into. A few getters derive values rather than echo the
 * field: getSex maps the stored code through AppUtils.getGenderName, getDoctorLevelCn maps
 * doctorLevel through AppUtils.getDoctorTitle, and hasMedication and hasOtherTreatment report
 * whether their text is non-empty. The inner MedicalInformation and BloodPressure classes are
 * non-static, so each instance is bound to an enclosing VideoPatient.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.util.AppUtils;

import java.util.List;

public class VideoPatient implements NoProguard {
    /**
     * Stays null until it is set or until getMedicalInformation first runs; reading it through the
     * getter avoids the null case.
     */
    private MedicalInformation medicalInformation;
    private PatientInfo patientInfo;
    private String isClosed;
    private String treatmentExperience;
    private String freeMoney;
    private String waittingNum;
    private String sickLeaveUrl;
    private String illnessConditionType;
    private String goodAspectsNew;
    private String isCuredCn;
    private String prescriptionUrl;
    private String toPay;
    private String type;
    private String doctorStatusCn;
    private String doctorStatus;
    /**
     * money, couponAmount, orderAmount, realAmount, videoSeeFee and freeMoney are all kept as
     * strings. This class never parses or adds them, so any arithmetic or format checking falls to
     * the caller.
     */
    private String money;
    private String couponAmount;
    private String seeDoctorBeginTime;

    private String payChannel;
    private String zdDoctor;

    private String seeDoctorTime;
    private String sectionName;
    private String doctorId;
    private String bizId;
    private String doctorName;
    private String doctorLevel;
    private String registerStatus;
    private String patientName;
    /**
     * The list is stored and returned as the same reference, with no copy or null guard.
     * getImgfile returns null when nothing was set, and changes made through the returned list
     * alter this object.
     */
    private List<String> imgfile;
    private String cardNo;
    private String visitId;
    private String clinicType;
    private String age;
    private String sex;

    private String doctorImage;
    private String hospitalName;
    private String orderAmount;
    private String realAmount;
    private String videoSeeFee;

    private String askContent;
    private String bizType;
    private String orderId;
    private String dutyName;

    private String teamId;
    private String teamCard;
    private String url;
    private String teamInter;

    /**
     * Lazy creation: when the field is null, the first call builds an empty MedicalInformation
     * bound to this patient and stores it, so edits made on the returned object persist. After
     * setMedicalInformation(null), the next call builds a fresh empty one again.
     */
    public MedicalInformation getMedicalInformation() {
        if (medicalInformation == null) {
            medicalInformation = new MedicalInformation();
        }
        return medicalInformation;
    }

    public void setMedicalInformation(MedicalInformation medicalInformation) {
        this.medicalInformation = medicalInformation;
    }

    @NonNull
    public PatientInfo getPatientInfo() {
        if (patientInfo == null) {
            patientInfo = new PatientInfo();
        }
        return patientInfo;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public String getIsClosed() {
        return isClosed;
    }

    public void setIsClosed(String isClosed) {
        this.isClosed = isClosed;
    }

    public String getTreatmentExperience() {
        return treatmentExperience;
    }

    public void setTreatmentExperience(String treatmentExperience) {
        this.treatmentExperience = treatmentExperience;
    }

    public String getFreeMoney() {
        return freeMoney;
    }

    public void setFreeMoney(String freeMoney) {
        this.freeMoney = freeMoney;
    }

    public String getSickLeaveUrl() {
        return sickLeaveUrl;
    }

    public void setSickLeaveUrl(String sickLeaveUrl) {
        this.sickLeaveUrl = sickLeaveUrl;
    }

    public String getGoodAspectsNew() {
        return goodAspectsNew;
    }

    public void setGoodAspectsNew(String goodAspectsNew) {
        this.goodAspectsNew = goodAspectsNew;
    }

    public String getIsCuredCn() {
        return isCuredCn;
    }

    public void setIsCuredCn(String isCuredCn) {
        this.isCuredCn = isCuredCn;
    }

    public String getIllnessConditionType() {
        return illnessConditionType;
    }

    public void setIllnessConditionType(String illnessConditionType) {
        this.illnessConditionType = illnessConditionType;
    }

    /**
     * Returns the name produced by AppUtils.getGenderName, not the stored code, so getSex and
     * setSex are not symmetric. Copying getSex() into another object's setSex stores the converted
     * text in place of the original code.
     */
    public String getSex() {
        return AppUtils.getGenderName(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getPrescriptionUrl() {
        return prescriptionUrl;
    }

    public void setPrescriptionUrl(String prescriptionUrl) {
        this.prescriptionUrl = prescriptionUrl;
    }

    public String getToPay() {
        return toPay;
    }

    public void setToPay(String toPay) {
        this.toPay = toPay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDoctorStatusCn() {
        return doctorStatusCn;
    }

    public void setDoctorStatusCn(String doctorStatusCn) {
        this.doctorStatusCn = doctorStatusCn;
    }

    public String getDoctorStatus() {
        return doctorStatus;
    }

    public void setDoctorStatus(String doctorStatus) {
        this.doctorStatus = doctorStatus;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getSeeDoctorBeginTime() {
        return seeDoctorBeginTime;
    }

    public void setSeeDoctorBeginTime(String seeDoctorBeginTime) {
        this.seeDoctorBeginTime = seeDoctorBeginTime;
    }

    public String getZdDoctor() {
        return zdDoctor;
    }

    public void setZdDoctor(String zdDoctor) {
        this.zdDoctor = zdDoctor;
    }

    public String getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(String registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getPatientName() {
        return patientName;
    }

    public List<String> getImgfile() {
        return imgfile;
    }

    public void setImgfile(List<String> imgfile) {
        this.imgfile = imgfile;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getSeeDoctorTime() {
        return seeDoctorTime;
    }

    public void setSeeDoctorTime(String seeDoctorTime) {
        this.seeDoctorTime = seeDoctorTime;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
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

    public String getVideoSeeFee() {
        return videoSeeFee;
    }

    public void setVideoSeeFee(String videoSeeFee) {
        this.videoSeeFee = videoSeeFee;
    }

    public String getAskContent() {
        return askContent;
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public String getClinicType() {
        return clinicType;
    }

    public void setClinicType(String clinicType) {
        this.clinicType = clinicType;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDoctorImage() {
        return doctorImage;
    }

    public void setDoctorImage(String doctorImage) {
        this.doctorImage = doctorImage;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(String realAmount) {
        this.realAmount = realAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getWaittingNum() {
        return waittingNum;
    }

    public void setWaittingNum(String waittingNum) {
        this.waittingNum = waittingNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Maps the raw doctorLevel through AppUtils.getDoctorTitle, the same conversion
     * VideoInterrogation uses; getDoctorLevel keeps returning the unmapped value.
     */
    public String getDoctorLevelCn() {
        return AppUtils.getDoctorTitle(doctorLevel);
    }

    public String getDutyName() {
        return dutyName;
    }

    public void setDutyName(String dutyName) {
        this.dutyName = dutyName;
    }

    public String getTeamCard() {
        return teamCard;
    }

    public void setTeamCard(String teamCard) {
        this.teamCard = teamCard;
    }

    public String getTeamInter() {
        return teamInter;
    }

    public void setTeamInter(String teamInter) {
        this.teamInter = teamInter;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Declared beside its accessors rather than with the other fields; that placement does not
     * change initialization, so it starts null like the rest.
     */
    private String medication;

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so this is true only for text of length
     * one or more. A single space still counts as medication.
     */
    public boolean hasMedication() {
        return !TextUtils.isEmpty(medication);
    }

    private String otherTreatment;

    public String getOtherTreatment() {
        return otherTreatment;
    }

    public void setOtherTreatment(String otherTreatment) {
        this.otherTreatment = otherTreatment;
    }

    /**
     * Same test as hasMedication, applied to otherTreatment: null or "" gives false, and any other
     * text gives true.
     */
    public boolean hasOtherTreatment() {
        return !TextUtils.isEmpty(otherTreatment);
    }

    /**
     * 病人病历信息
     */
    public class MedicalInformation implements NoProguard {

        /**
         * MedicalInformation is a non-static inner class, so each instance belongs to an enclosing
         * VideoPatient. getMedicalInformation creates it with this patient as the outer instance.
         */
        private String sphygmus;
        private BloodPressure bloodPressure;

        /**
         * Same lazy pattern as the outer getters: a null bloodPressure is replaced by a new
         * BloodPressure, created against the enclosing VideoPatient and stored, so readings set on
         * it are kept.
         */
        public BloodPressure getBloodPressure() {
            if (bloodPressure == null) {
                bloodPressure = new BloodPressure();
            }
            return bloodPressure;
        }

        public void setBloodPressure(BloodPressure bloodPressure) {
            this.bloodPressure = bloodPressure;
        }

        private String respiratoryRate;

        public String getRespiratoryRate() {
            return respiratoryRate;
        }

        public void setRespiratoryRate(String respiratoryRate) {
            this.respiratoryRate = respiratoryRate;
        }

        public String getSphygmus() {
            return sphygmus;
        }

        public void setSphygmus(String sphygmus) {
            this.sphygmus = sphygmus;
        }
    }

    /**
     * Non-static like MedicalInformation, so creating one needs an enclosing VideoPatient
     * instance. high and low are kept as raw strings, and nothing here parses or compares them.
     */
    public class BloodPressure implements NoProguard {
        private String high;
        private String low;

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }
    }
}

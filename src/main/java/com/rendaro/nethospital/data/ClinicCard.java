/*
 * Holds one patient profile for display and editing: identity, contact, body measures, area,
 * medical history parts and vital signs, each kept as a string or a small object. Setters let an
 * edit screen fill a card, and Serializable lets the whole card be passed between screens. Two
 * reads are derived: getSexCn maps the sex code through AppUtils, and canEditName turns the edit
 * flag into a boolean. getBloodPressure creates an empty holder on first use, so callers never get
 * null from it.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.util.AppUtils;

import java.io.Serializable;

/**
 * 就诊人（就诊卡）信息。
 */
public class ClinicCard implements Serializable {
    private String id;
    private String name;
    private String sex;
    private String age;
    private String birthDay;
    private String mobile;
    private String relationship;
    private String idCardNum;
    private String height;
    private String weight;
    private String bloodType;
    private String medicareCard;
    private String email;
    /**
     * Area id and name are set separately; setting one leaves the other as it was.
     */
    private String areaId;
    private String areaName;
    /**
     * Raw edit flag as received; canEditName gives its boolean reading.
     */
    private String isEdit;
    /**
     * The medicare flag stays raw, with no boolean helper.
     */
    private String isHasMedicareCard;
    private String receiveMaiMiaoServertext;
    /**
     * Respiratory rate and pulse are kept as entered, with no parsing.
     */
    private String respiratoryRate;
    private String sphygmus;
    /**
     * Has no setter; callers change it through getBloodPressure, which creates it when missing.
     */
    private BloodPressure bloodPressure;
    /**
     * These three history parts may stay null; unlike bloodPressure, their getters do not create
     * them.
     */
    private PatientHistoryDisease historyDisease;
    private PatientFamilyHistory familyHistory;
    private PatientAllergies allergies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Converts the stored sex code to a display name through AppUtils and leaves the field
     * unchanged.
     */
    public String getSexCn() {
        return AppUtils.getGenderName(sex);
    }

    /**
     * Age and birthday are stored separately, and nothing here keeps them in step.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Height and weight are free text; no unit or range is checked.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getMedicareCard() {
        return medicareCard;
    }

    public void setMedicareCard(String medicareCard) {
        this.medicareCard = medicareCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    /** 姓名可否修改（isEdit 为 "1"） */
    public boolean canEditName() {
        return CommonUtils.isTrueValue(isEdit);
    }

    public String getIsHasMedicareCard() {
        return isHasMedicareCard;
    }

    public void setIsHasMedicareCard(String isHasMedicareCard) {
        this.isHasMedicareCard = isHasMedicareCard;
    }

    public String getReceiveMaiMiaoServertext() {
        return receiveMaiMiaoServertext;
    }

    public void setReceiveMaiMiaoServertext(String receiveMaiMiaoServertext) {
        this.receiveMaiMiaoServertext = receiveMaiMiaoServertext;
    }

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

    public BloodPressure getBloodPressure() {
        // Created on first read so an edit screen can call setHigh or setLow right away. The new
        // holder then belongs to this card and is serialized with it.
        if (bloodPressure == null) {
            bloodPressure = new BloodPressure();
        }
        return bloodPressure;
    }

    public PatientHistoryDisease getHistoryDisease() {
        return historyDisease;
    }

    public void setHistoryDisease(PatientHistoryDisease historyDisease) {
        this.historyDisease = historyDisease;
    }

    public PatientFamilyHistory getFamilyHistory() {
        return familyHistory;
    }

    public void setFamilyHistory(PatientFamilyHistory familyHistory) {
        this.familyHistory = familyHistory;
    }

    public PatientAllergies getAllergies() {
        return allergies;
    }

    public void setAllergies(PatientAllergies allergies) {
        this.allergies = allergies;
    }

    /**
     * 血压（高压 high、低压 low）。
     */
    public static class BloodPressure implements Serializable {
        /**
         * Serializable too, because it is serialized along with the card that holds it; both
         * values stay as strings.
         */
        private String high;
        private String low;

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }
    }
}

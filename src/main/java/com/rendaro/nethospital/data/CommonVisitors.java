/*
 * Groups a patient's four history lists: past diseases, family history, drug allergies, and food
 * or contact allergies, each a list of strings. Setters keep the caller's list reference and
 * getters hand that same reference back, so changes made on either side are shared. Each list is
 * null until its setter runs.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

import java.util.List;

/**
 * 就诊人常用信息
 */
public class CommonVisitors implements NoProguard{
    /** 历史病史 */
    private List<String> historyDisease;
    /** 家族病史 */
    private List<String> patientFamilyHistory;
    /** 药物过敏史 */
    private List<String> patientDrugAllergies;
    /** 食物接触过敏史 */
    private List<String> patientFoodAndContactAllergies;

    public List<String> getHistoryDisease() {
        return historyDisease;
    }

    /**
     * There is no copy or null check, so passing null clears the stored history.
     */
    public void setHistoryDisease(List<String> historyDisease) {
        this.historyDisease = historyDisease;
    }

    public List<String> getPatientFamilyHistory() {
        return patientFamilyHistory;
    }

    public void setPatientFamilyHistory(List<String> patientFamilyHistory) {
        this.patientFamilyHistory = patientFamilyHistory;
    }

    public List<String> getPatientDrugAllergies() {
        return patientDrugAllergies;
    }

    public void setPatientDrugAllergies(List<String> patientDrugAllergies) {
        this.patientDrugAllergies = patientDrugAllergies;
    }

    public List<String> getPatientFoodAndContactAllergies() {
        return patientFoodAndContactAllergies;
    }

    public void setPatientFoodAndContactAllergies(List<String> patientFoodAndContactAllergies) {
        this.patientFoodAndContactAllergies = patientFoodAndContactAllergies;
    }
}

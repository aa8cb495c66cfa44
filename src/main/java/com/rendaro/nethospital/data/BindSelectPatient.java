/*
 * Pairs a patient ID with a member card number as two independent mutable strings; nothing here
 * checks that they match or are non-null.
 */
package com.rendaro.nethospital.data;

public class BindSelectPatient {
    private String patientId;
    private String memberCard;

    public String getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(String memberCard) {
        this.memberCard = memberCard;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }
}

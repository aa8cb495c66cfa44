/*
 * Carries the chosen patient's id and a product id; neither field has a setter here.
 */
package com.rendaro.nethospital.data;

/**
 * React Native 选择就诊人时传回的参数。
 */
public class SelectPatient {
    private String patientId;
    private String productId;

    public String getPatientId() {
        return patientId;
    }

    public String getProductId() {
        return productId;
    }
}

/*
 * Mutable holder for one service-agreement text string; the getter and setter store and return it
 * unchanged.
 */
package com.rendaro.nethospital.data;

/**
 * 服务协议
 */
public class AgreeService {
    private String serviceAgreement;

    public String getServiceAgreement() {
        return serviceAgreement;
    }

    public void setServiceAgreement(String serviceAgreement) {
        this.serviceAgreement = serviceAgreement;
    }
}

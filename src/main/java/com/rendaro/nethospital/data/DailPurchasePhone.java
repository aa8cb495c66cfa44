/*
 * Holds hospital drug-purchase details: prescription content, notice text, hospital name, purchase
 * phone, services and instructions. Only the phone getter guards against null; the other getters
 * return their fields as stored, possibly null.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;

/**
 * 购药电话API返回实体
 */
public class DailPurchasePhone {
    /** 处方配置内容 */
    private String prescriptiondisposalContent;
    /** 医院 提示信息 */
    private String noticeInfo;
    /** 医院的名称 */
    private String dailPurchaseName;
    /** 医院的购药电话 */
    private String dailPurchasePhone;
    /** 医院的服务项 */
    private String serviceInfo;
    /** 购药说明 */
    private String purchaseIllustrate;

    public String getPrescriptiondisposalContent() {
        return prescriptiondisposalContent;
    }

    public void setPrescriptiondisposalContent(String prescriptiondisposalContent) {
        this.prescriptiondisposalContent = prescriptiondisposalContent;
    }

    public String getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(String noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public String getDailPurchaseName() {
        return dailPurchaseName;
    }

    public void setDailPurchaseName(String dailPurchaseName) {
        this.dailPurchaseName = dailPurchaseName;
    }

    @NonNull
    public String getDailPurchasePhone() {
        // On the first read of an unset phone, the field itself is replaced with "", so the
        // @NonNull promise holds and later reads see "" without repeating the check. A later
        // setDailPurchasePhone(null) puts null back, and the next read converts it again.
        if(dailPurchasePhone == null) {
            dailPurchasePhone = "";
        }
        return dailPurchasePhone;
    }

    public void setDailPurchasePhone(String dailPurchasePhone) {
        this.dailPurchasePhone = dailPurchasePhone;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getPurchaseIllustrate() {
        return purchaseIllustrate;
    }

    public void setPurchaseIllustrate(String purchaseIllustrate) {
        this.purchaseIllustrate = purchaseIllustrate;
    }
}

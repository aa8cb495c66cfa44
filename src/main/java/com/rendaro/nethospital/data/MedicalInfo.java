package com.rendaro.nethospital.data;

/**
 * 药品信息（getMedicalInfo）。
 */
public class MedicalInfo {
    private String id;
    private String medicineName;
    private String medicineImage;
    private String salePrice;
    private String originalPrice;
    private String memberPrice;
    private String canUseMemberPrice;
    private String shareUrl;
    private String shareContent;

    public String getId() {
        return id;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getMedicineImage() {
        return medicineImage;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public String getCanUseMemberPrice() {
        return canUseMemberPrice;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }
}

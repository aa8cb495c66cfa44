/*
 * Read-only drug entry holding its identifier, name, image, several price variants, links and a
 * notice text. Every price and flag is a string, so any numeric or yes/no reading is left to
 * callers.
 */
package com.rendaro.nethospital.data;

/**
 * 药品（药品列表、分类、搜索结果中的一项）。
 */
public class Drug {
    private String medicineId;
    private String medicineName;
    private String medicineImage;
    private String salePrice;
    private String originalPrice;
    private String memberPrice;
    /**
     * Raw flag string for whether memberPrice applies; it is not converted to a boolean here.
     */
    private String canUseMemberPrice;
    private String groupPrice;
    /**
     * Raw flag string governing whether groupPrice is shown; callers compare it themselves.
     */
    private String showGroupPrice;
    private String priceIconUrl;
    private String simpleDetailUrl;
    private String noticeContent;

    public String getMedicineId() {
        return medicineId;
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

    public String getGroupPrice() {
        return groupPrice;
    }

    public String getShowGroupPrice() {
        return showGroupPrice;
    }

    public String getPriceIconUrl() {
        return priceIconUrl;
    }

    public String getSimpleDetailUrl() {
        return simpleDetailUrl;
    }

    public String getNoticeContent() {
        return noticeContent;
    }
}

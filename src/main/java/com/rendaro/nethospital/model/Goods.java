/*
 * A cart item whose id, name, image and three prices are mutable Strings; no price is parsed or
 * compared here. The drug nature flag has no getter and is read back only through isRX, which
 * hands it to CommonUtils.isTrueValue.
 */
package com.rendaro.nethospital.model;

import com.rendaro.common.util.CommonUtils;

/**
 * 购物车中的商品（药品）。
 */
public class Goods extends BaseModel {
    private String id;
    private String name;
    private String image;
    /**
     * Three separate price Strings; which one applies to a buyer is not decided in this class.
     */
    private String originalPrice;
    private String salePrice;
    private String memberPrice;
    private String drugNatureStatus;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    public void setDrugNatureStatus(String drugNatureStatus) {
        this.drugNatureStatus = drugNatureStatus;
    }

    /** 处方药（drugNatureStatus 为 "1"） */
    public boolean isRX() {
        // If the flag was never set, null is passed on, and isTrueValue's handling of null decides
        // the result.
        return CommonUtils.isTrueValue(drugNatureStatus);
    }
}

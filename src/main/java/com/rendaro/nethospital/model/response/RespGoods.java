/*
 * Holds one shopping-cart line as returned by the server, with every value kept as a string, and
 * converts it into a ShoppingCartItem built around a Goods object. convertToCartItem copies the
 * medicine fields into Goods, parses the quantity, turns the button and member-price flags into
 * booleans and attaches the notice list. The member-price and notice getters never return null.
 */
package com.rendaro.nethospital.model.response;

import android.support.annotation.NonNull;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.model.Goods;
import com.rendaro.nethospital.model.ShoppingCartItem;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品
 */
public class RespGoods extends BaseModel {

    /**
     * 药品ID
     */
    public String medicineId;

    /**
     * 药品图片
     */
    public String medicineImage;

    /**
     * 药品名称
     */
    public String medicineName;

    /**
     * 药品的特殊状态
     */
    private String drugNatureStatus;

    /**
     * 判断数量是否可减
     */
    private String leftButton;

    /**
     * 判断数量是否可加
     */
    private String rightButton;

    /**
     * 真实售价
     */
    private String salePrice;

    /**
     * 原价
     */
    private String originalPrice;

    /**
     * 会员价
     */
    private String memberPrice;

    /**
     * 该药品能否用会员价支付
     */
    private String canUseMemberPrice;

    /**
     * 数量
     */
    private String quantity;

    /**
     * 提示文字信息
     */
    private List<RespRichText> noticeInfo;

    public String getDrugNatureStatus() {
        return drugNatureStatus;
    }

    public void setDrugNatureStatus(String drugNatureStatus) {
        this.drugNatureStatus = drugNatureStatus;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    @NonNull
    public String getMemberPrice() {
        return AppUtils.nullToEmpty(memberPrice);
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    @NonNull
    public List<RespRichText> getNoticeInfo() {
        // Lazily replaces a missing list with an empty one and stores it, so repeated calls return
        // the same list and additions to it stay.
        if (noticeInfo == null) {
            noticeInfo = new ArrayList<>();
        }
        return noticeInfo;
    }

    public void setNoticeInfo(List<RespRichText> remarkInfo) {
        this.noticeInfo = remarkInfo;
    }

    public String getCanUseMemberPrice() {
        return canUseMemberPrice;
    }

    public void setCanUseMemberPrice(String canUseMemberPrice) {
        this.canUseMemberPrice = canUseMemberPrice;
    }

    /**
     * The Goods gets the raw memberPrice field rather than getMemberPrice, so a missing member
     * price stays null there.
     */
    public ShoppingCartItem convertToCartItem() {
        Goods goods = new Goods();

        goods.setId(medicineId);
        goods.setImage(medicineImage);
        goods.setName(medicineName);
        goods.setDrugNatureStatus(drugNatureStatus);
        goods.setSalePrice(salePrice);
        goods.setOriginalPrice(originalPrice);
        goods.setMemberPrice(memberPrice);

        // Missing or non-numeric quantity text yields whatever CommonUtils.parseInt returns for
        // it.
        int amount = CommonUtils.parseInt(quantity);

        ShoppingCartItem shoppingCartItem = new ShoppingCartItem(goods, amount);

        // Both button flags are negated: a value accepted by CommonUtils.isBooleanValue disables
        // the matching change, so decreasing and increasing are allowed only when the check
        // rejects the value.
        shoppingCartItem.setAmountDecreatable(!CommonUtils.isBooleanValue(leftButton));
        shoppingCartItem.setAmountIncreatable(!CommonUtils.isBooleanValue(rightButton));

        // Goes through getNoticeInfo so the item never receives null tips.
        shoppingCartItem.setTips(getNoticeInfo());

        // Unlike the button flags, this uses isTrueValue and is not negated.
        shoppingCartItem.setCanUseMemberPrice(CommonUtils.isTrueValue(canUseMemberPrice));

        return shoppingCartItem;
    }

}

/*
 * Holds the payment channels a server response offers, filled by Gson, with @SerializedName
 * mapping JSON keys such as couponPay or cardList onto differently named fields. Availability
 * flags arrive as strings and become booleans either by comparing with the literal "1" or through
 * CommonUtils.isTrueValue. getServiceList merges followup entries and member cards into one list.
 * It relies on getFollowupList and getMemberCardList creating their lists lazily, so it never
 * meets a null list. The nested Followup model reaches that merged list through
 * MemberPackage.convertFollowup.
 */
package com.rendaro.nethospital.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.model.BaseModel;
import com.rendaro.nethospital.util.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayChannelInfo implements NoProguard {
    //优惠券通道可用
    @SerializedName("couponPay")
    private String couponStatus;
    //积分通道可用
    @SerializedName("bonusPointsPay")
    private String bonusPointsStatus;
    //第三方支付可用
    @SerializedName("otherPay")
    private String onlinePayStatus;
    //会员卡列表
    @SerializedName("cardList")
    private List<MemberPackage> memberCardList;
    //福币可用
    private String freeMoneyPay;
    //福币额度
    private String freeMoney;
    //会员卡通道可用
    @SerializedName("cardPay")
    private String memberCardStatus;
    //优惠券数量
    @SerializedName("couponNum")
    private String couponNum;
    private String totalPrice;
    //随访列表
    @SerializedName("followupPay")
    private String followupStatus;
    /**
     * These entries reach getServiceList only while followupStatus passes
     * isFollowupServiceAvailable; a non-empty list with that flag off is skipped there.
     */
    private List<Followup> followupList;
    @SerializedName("bonusPoints")
    private String bonusPointsNum;

    /**
     * Four title rows of left and right text. Rows two to four each have an isDisplay flag. Row
     * one has no flag and counts as shown only through isTitleOneAvailable, which needs both sides
     * non-empty.
     */
    private String titleOneLeft;
    private String titleOneRight;
    private String isDisplayTitleTwo;
    private String titleTwoLeft;
    private String titleTwoRight;
    private String isDisplayTitleThree;
    private String titleThreeLeft;
    private String titleThreeRight;
    private String isDisplayTitleFour;
    private String titleFourLeft;
    private String titleFourRight;

    /**
     * showRemark, showAddressInfo and existAddressInfo are string flags. showRemark(),
     * showShipAddress() and existShipAddress() read them as true only when they are exactly "1".
     */
    private String remark;
    private String showRemark;
    private String showAddressInfo;
    private String existAddressInfo;
    private RecentAddress addressInfo;

    private String type;

    private List<PayTitle> payTitleList;

    public List<PayTitle> getPayTitleList() {
        return payTitleList;
    }

    public void setPayTitleList(List<PayTitle> payTitleList) {
        this.payTitleList = payTitleList;
    }

    /**
     * The check is null-safe: "1".equals(null) is false, so a missing key reads as false rather
     * than throwing.
     */
    public boolean showShipAddress() {
        return "1".equals(showAddressInfo);
    }

    public boolean existShipAddress() {
        return "1".equals(existAddressInfo);
    }

    public String getShowAddressInfo() {
        return showAddressInfo;
    }

    public void setShowAddressInfo(String showAddressInfo) {
        this.showAddressInfo = showAddressInfo;
    }

    public String getExistAddressInfo() {
        return existAddressInfo;
    }

    public void setExistAddressInfo(String existAddressInfo) {
        this.existAddressInfo = existAddressInfo;
    }

    public RecentAddress getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(RecentAddress addressInfo) {
        this.addressInfo = addressInfo;
    }

    public boolean showRemark() {
        return "1".equals(showRemark);
    }

    public String getShowRemark() {
        return showRemark;
    }

    public void setShowRemark(String showRemark) {
        this.showRemark = showRemark;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitleOneLeft() {
        return titleOneLeft;
    }

    public void setTitleOneLeft(String titleOneLeft) {
        this.titleOneLeft = titleOneLeft;
    }

    public String getTitleOneRight() {
        return titleOneRight;
    }

    public void setTitleOneRight(String titleOneRight) {
        this.titleOneRight = titleOneRight;
    }

    /**
     * Subtitle numbering runs one behind the title fields: subtitle 1 reads isDisplayTitleTwo,
     * subtitle 2 reads isDisplayTitleThree and subtitle 3 reads isDisplayTitleFour.
     */
    public boolean isDisplaySubtitle1() {
        return "1".equals(isDisplayTitleTwo);
    }

    public String getIsDisplayTitleTwo() {
        return isDisplayTitleTwo;
    }

    public void setIsDisplayTitleTwo(String isDisplayTitleTwo) {
        this.isDisplayTitleTwo = isDisplayTitleTwo;
    }

    public String getTitleTwoLeft() {
        return titleTwoLeft;
    }

    public void setTitleTwoLeft(String titleTwoLeft) {
        this.titleTwoLeft = titleTwoLeft;
    }

    public String getTitleTwoRight() {
        return titleTwoRight;
    }

    public void setTitleTwoRight(String titleTwoRight) {
        this.titleTwoRight = titleTwoRight;
    }

    public boolean isDisplaySubtitle2() {
        return "1".equals(isDisplayTitleThree);
    }

    public String getIsDisplayTitleThree() {
        return isDisplayTitleThree;
    }

    public void setIsDisplayTitleThree(String isDisplayTitleThree) {
        this.isDisplayTitleThree = isDisplayTitleThree;
    }

    public String getTitleThreeLeft() {
        return titleThreeLeft;
    }

    public void setTitleThreeLeft(String titleThreeLeft) {
        this.titleThreeLeft = titleThreeLeft;
    }

    public String getTitleThreeRight() {
        return titleThreeRight;
    }

    public void setTitleThreeRight(String titleThreeRight) {
        this.titleThreeRight = titleThreeRight;
    }

    public String getIsDisplayTitleFour() {
        return isDisplayTitleFour;
    }

    public void setIsDisplayTitleFour(String isDisplayTitleFour) {
        this.isDisplayTitleFour = isDisplayTitleFour;
    }

    public String getTitleFourLeft() {
        return titleFourLeft;
    }

    public void setTitleFourLeft(String titleFourLeft) {
        this.titleFourLeft = titleFourLeft;
    }

    public String getTitleFourRight() {
        return titleFourRight;
    }

    public void setTitleFourRight(String titleFourRight) {
        this.titleFourRight = titleFourRight;
    }

    /**
     * Unlike subtitles 1 and 2, this flag goes through CommonUtils.isTrueValue instead of a
     * comparison with "1", so that helper decides which strings count as true.
     */
    public boolean isDisplaySubtitle3() {
        return CommonUtils.isTrueValue(isDisplayTitleFour);
    }

    /**
     * 返回卡券列表页面显示的服务包列表
     */
    @NonNull
    public List<MemberPackage> getServiceList() {
        // A fresh list is built on each call. Adding to or removing from the result leaves the
        // stored lists untouched, but the MemberPackage elements taken from memberCardList are the
        // same objects.
        List<MemberPackage> result = new ArrayList<>();
        // Followups come first, each converted to a MemberPackage. For example, two followups and
        // three cards with both flags true give five entries, with the converted followups at
        // indices 0 and 1.
        if (isFollowupServiceAvailable()) {
            // getFollowupList never returns null, so this loop runs zero times instead of failing
            // when the response had no followupList.
            List<Followup> followupList = getFollowupList();
            for (int i = 0; i < followupList.size(); i++) {
                Followup temp = followupList.get(i);
                result.add(MemberPackage.convertFollowup(temp));
            }
        }
        // Member cards are appended only when memberCardStatus passes isTrueValue. With that flag
        // off, the result holds only the followups, or is empty.
        if (isMemberChannelAvailable()) {//包月列表
            result.addAll(getMemberCardList());
        }
        return result;
    }


    public String getMemberCardStatus() {
        return memberCardStatus;
    }

    public void setMemberCardStatus(String memberCardStatus) {
        this.memberCardStatus = memberCardStatus;
    }

    @Deprecated
    public List<MemberPackage> getMemberCardList() {
        // A null list is replaced by an empty one that is stored in the field. Every later call,
        // including getMemberPackageList and getServiceList, then shares this one instance, and
        // changes a caller makes to it change this object.
        if (memberCardList == null) {
            memberCardList = new ArrayList<>();
        }
        return memberCardList;
    }

    public void setMemberCardList(List<MemberPackage> memberCardList) {
        this.memberCardList = memberCardList;
    }

    public String getFollowupStatus() {
        return followupStatus;
    }

    public void setFollowupStatus(String followupStatus) {
        this.followupStatus = followupStatus;
    }

    @Deprecated
    @NonNull
    public List<Followup> getFollowupList() {
        // The list is created lazily in the same way as memberCardList, so the @NonNull promise
        // holds even when the JSON omitted followupList.
        if (followupList == null) {
            followupList = new ArrayList<>();
        }
        return followupList;
    }

    public void setFollowupList(List<Followup> followupList) {
        this.followupList = followupList;
    }

    public String getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(String couponStatus) {
        this.couponStatus = couponStatus;
    }

    public String getBonusPointsStatus() {
        return bonusPointsStatus;
    }

    public void setBonusPointsStatus(String bonusPointsStatus) {
        this.bonusPointsStatus = bonusPointsStatus;
    }

    public String getBonusPointsNum() {
        return bonusPointsNum;
    }

    public void setBonusPointsNum(String bonusPointsNum) {
        this.bonusPointsNum = bonusPointsNum;
    }

    public String getOnlinePayStatus() {
        return onlinePayStatus;
    }

    public void setOnlinePayStatus(String onlinePayStatus) {
        this.onlinePayStatus = onlinePayStatus;
    }

    /**
     * Each channel check below passes its raw status string to CommonUtils.isTrueValue rather than
     * comparing with "1".
     */
    public boolean isMemberChannelAvailable() {
        return CommonUtils.isTrueValue(memberCardStatus);
    }

    public boolean isFollowupServiceAvailable() {
        return CommonUtils.isTrueValue(followupStatus);
    }

    public boolean isCouponChannelAvailable() {
        return CommonUtils.isTrueValue(couponStatus);
    }

    public boolean isOnlineChannelAvailable() {
        return CommonUtils.isTrueValue(onlinePayStatus);
    }


    @NonNull
    public List<MemberPackage> getMemberPackageList() {
        // Uses the same lazy creation and the same backing field as getMemberCardList, so both
        // methods hand out one shared list.
        if (memberCardList == null) {
            memberCardList = new ArrayList<>();
        }
        return memberCardList;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public int getCouponNumInt() {
        // Falls back to 0 when couponNum is not a plain whole number. "3" gives 3, while "3.0",
        // "", null or a value beyond int range make Integer.valueOf throw NumberFormatException,
        // which is swallowed here.
        int couponNumInt = 0;
        try {
            couponNumInt = Integer.valueOf(couponNum);
        } catch (NumberFormatException e) {
        }
        return couponNumInt;
    }

    public boolean isTitleOneAvailable() {
        // Both halves must be non-empty, and TextUtils.isEmpty treats null and "" alike. A left
        // text with no right text therefore makes row one unavailable.
        return !TextUtils.isEmpty(getTitleOneLeft())
                && !TextUtils.isEmpty(getTitleOneRight());
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getFreeMoneyPay() {
        return freeMoneyPay;
    }

    public void setFreeMoneyPay(String freeMoneyPay) {
        this.freeMoneyPay = freeMoneyPay;
    }

    public boolean isWalletPayAvailable() {
        return CommonUtils.isTrueValue(freeMoneyPay);
    }

    public String getFreeMoney() {
        return freeMoney;
    }

    /**
     * Converts freeMoney with CommonUtils.parseDecimal, so that helper decides what a null or
     * malformed string yields.
     */
    public BigDecimal getFreeMoneyNum() {
        return CommonUtils.parseDecimal(getFreeMoney());
    }

    public void setFreeMoney(String freeMoney) {
        this.freeMoney = freeMoney;
    }

    public String getType() {
        // The type is passed through AppUtils.nullToEmpty on read, while setType stores the raw
        // value.
        return AppUtils.nullToEmpty(type);
    }

    public PayChannelInfo setType(String type) {
        this.type = type;
        // Returning this lets the setter be chained, as in new PayChannelInfo().setType(t).
        return this;
    }

    /**
     * Nested model for one followup entry. getServiceList turns each entry into a MemberPackage
     * through MemberPackage.convertFollowup.
     */
    public static class Followup extends BaseModel {
        private String id;
        private String title;
        private String endTime;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getEndTime() {
            // endTime and content are read through AppUtils.nullToEmpty, while id and title are
            // returned exactly as stored.
            return AppUtils.nullToEmpty(endTime);
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getContent() {
            return AppUtils.nullToEmpty(content);
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}

/*
 * Holds the figures for a user centre summary: counts, a wallet balance, link targets and a list
 * of order-status entries. Every value is a string, so numeric fields arrive as text and must be
 * parsed before any comparison or arithmetic. Nothing here supplies defaults, so any value,
 * including the order list, may be null.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class UserCenterNum {
    /**
     * addressUrl : 收货地址url
     * walletUrl : 我的钱包url
     * addressNum : 收货地址num
     * visitorNum : 就诊人数量num
     * memberCardNum : 就诊卡数量num
     * customerServiceNum : 联系客服电话num
     */

    private String addressUrl;
    private String walletUrl;
    /**
     * Counts are text, so null, "" and "0" are three distinct values. Integer.parseInt throws
     * NumberFormatException on "" and on null, so a caller that converts a count must handle that
     * exception.
     */
    private String addressNum;
    private String visitorNum;
    private String memberCardNum;
    private String customerServiceNum;
    /**
     * Each entry is an OrderInfoBean. The list is stored and returned by reference, so changes
     * made through the returned list are seen by later getOrderInfo calls.
     */
    private List<OrderInfoBean> orderInfo;
    private String medicalServicesNum; // 医疗服务数量
    /**
     * The balance is kept as received text, with no currency or decimal handling in this class.
     */
    private String walletBalance;      // 钱包余额

    private String couponNum; // 优惠券数量
    private String triageInterrogationNum; // 预问诊数量
    private String consultNum;            // 咨询的数量
    /**
     * Stored separately from couponNum rather than computed from it, so updating one leaves the
     * other unchanged.
     */
    private String couponAddedNum;        // 新增的优惠券数量

    public String getCouponAddedNum() {
        return couponAddedNum;
    }

    public void setCouponAddedNum(String couponAddedNum) {
        this.couponAddedNum = couponAddedNum;
    }

    public String getConsultNum() {
        return consultNum;
    }

    public void setConsultNum(String consultNum) {
        this.consultNum = consultNum;
    }

    public String getAddressUrl() {
        return addressUrl;
    }

    public void setAddressUrl(String addressUrl) {
        this.addressUrl = addressUrl;
    }

    public String getWalletUrl() {
        return walletUrl;
    }

    public void setWalletUrl(String walletUrl) {
        this.walletUrl = walletUrl;
    }

    public String getAddressNum() {
        return addressNum;
    }

    public void setAddressNum(String addressNum) {
        this.addressNum = addressNum;
    }

    public String getVisitorNum() {
        return visitorNum;
    }

    public void setVisitorNum(String visitorNum) {
        this.visitorNum = visitorNum;
    }

    public String getMemberCardNum() {
        return memberCardNum;
    }

    public void setMemberCardNum(String memberCardNum) {
        this.memberCardNum = memberCardNum;
    }

    public String getMedicalServicesNum() {
        return medicalServicesNum;
    }

    public void setMedicalServicesNum(String medicalServicesNum) {
        this.medicalServicesNum = medicalServicesNum;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public String getTriageInterrogationNum() {
        return triageInterrogationNum;
    }

    public void setTriageInterrogationNum(String triageInterrogationNum) {
        this.triageInterrogationNum = triageInterrogationNum;
    }

    public String getCustomerServiceNum() {
        return customerServiceNum;
    }

    public void setCustomerServiceNum(String customerServiceNum) {
        this.customerServiceNum = customerServiceNum;
    }

    public List<OrderInfoBean> getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(List<OrderInfoBean> orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * One entry of the order summary: a display name, an icon URL, a target URL and a count, all
     * strings set independently. Because the class is static, an entry can be created without an
     * enclosing UserCenterNum.
     */
    public static class OrderInfoBean {
        private String orderStatusName;
        private String targetUrl;
        private String iconUrl;
        private String num;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getOrderStatusName() {
            return orderStatusName;
        }

        public void setOrderStatusName(String orderStatusName) {
            this.orderStatusName = orderStatusName;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}

/*
 * Holds a batch of counters and a wallet balance, all received as strings, and offers int or float
 * views of some of them. Three parsing styles coexist: local Integer.valueOf blocks that fall back
 * to 0, CommonUtils OrDefault calls that pass -1 as the fallback, and CommonUtils.parseInt with no
 * fallback argument, so no single sentinel holds across getters. getAllInterrogationNum is
 * computed from two other counters, while the allInterrogationNum field's raw value is exposed as
 * getAllImgTextNum.
 */
package com.rendaro.nethospital.data;

import com.rendaro.common.util.CommonUtils;
import com.rendaro.nethospital.NoProguard;

public class Nums implements NoProguard {

    /**
     * 全部视频问诊数量
     */
    private String allVideoNum;

    /**
     * 及时问诊数量
     */
    private String allDoctorVideoNum;

    /**
     * 全部图文问诊数量
     */
    private String allInterrogationNum;

    /**
     * 图文问诊数量
     */
    private String allDoctorInterrogationNum;

    private String allElectronicMedicalNum;
    private String allPrescriptionNum;

    private String doctorVideoNum;

    private String triageInterrogationNum;

    private String triageVideoNum;

    /**
     * 收藏的文章数量
     */
    private String favoriteArticleNum;

    private String doctorInterrogationNum;
    /**
     * 优惠券数量
     */
    private String couponNum;
    /**
     * 图文问诊数量
     */
    private String interrogationNum;
    /**
     * 视频问诊数量
     */
    private String videoNum;

    private String visitorNum;
    /**
     * 待处理项标记
     */
    private String waitHandleFlag;

    private String medicalServicesNum;

    private String ordersNum;

    private String memberCardNum;

    private String walletBalance;

    private String myDoctorNum;

    /**
     * 检验
     */
    private String jianyanNum;
    /**
     * 检查
     */
    private String jianchaNum;

    /**
     * Passes -1 as the fallback to CommonUtils.parseIntOrDefault, unlike the local parsers below
     * that settle on 0, so callers should test for a negative result as well as zero.
     */
    public int getMedicalServicesNum() {
        return CommonUtils.parseIntOrDefault(medicalServicesNum, -1);
    }

    public void setMedicalServicesNum(String medicalServicesNum) {
        this.medicalServicesNum = medicalServicesNum;
    }

    public String getAllVideoNum() {
        return allVideoNum;
    }

    public void setAllVideoNum(String allVideoNum) {
        this.allVideoNum = allVideoNum;
    }

    public String getAllDoctorVideoNum() {
        return allDoctorVideoNum;
    }

    public void setAllDoctorVideoNum(String allDoctorVideoNum) {
        this.allDoctorVideoNum = allDoctorVideoNum;
    }

    /**
     * Reads the allInterrogationNum field; the getter named getAllInterrogationNum does not return
     * this field but a sum of two other counters.
     */
    public String getAllImgTextNum() {
        return allInterrogationNum;
    }

    /**
     * Keeps the field name, so this setter pairs with getAllImgTextNum, not with
     * getAllInterrogationNum.
     */
    public void setAllInterrogationNum(String allInterrogationNum) {
        this.allInterrogationNum = allInterrogationNum;
    }

    public String getAllDoctorInterrogationNum() {
        return allDoctorInterrogationNum;
    }

    public void setAllDoctorInterrogationNum(String allDoctorInterrogationNum) {
        this.allDoctorInterrogationNum = allDoctorInterrogationNum;
    }

    public String getAllElectronicMedicalNum() {
        return allElectronicMedicalNum;
    }

    public void setAllElectronicMedicalNum(String allElectronicMedicalNum) {
        this.allElectronicMedicalNum = allElectronicMedicalNum;
    }

    public String getAllPrescriptionNum() {
        return allPrescriptionNum;
    }

    public void setAllPrescriptionNum(String allPrescriptionNum) {
        this.allPrescriptionNum = allPrescriptionNum;
    }

    public String getDoctorVideoNum() {
        return doctorVideoNum;
    }

    public void setDoctorVideoNum(String doctorVideoNum) {
        this.doctorVideoNum = doctorVideoNum;
    }

    public String getTriageInterrogationNum() {
        return triageInterrogationNum;
    }

    public void setTriageInterrogationNum(String triageInterrogationNum) {
        this.triageInterrogationNum = triageInterrogationNum;
    }

    public String getTriageVideoNum() {
        return triageVideoNum;
    }

    public void setTriageVideoNum(String triageVideoNum) {
        this.triageVideoNum = triageVideoNum;
    }

    public String getDoctorInterrogationNum() {
        return doctorInterrogationNum;
    }

    public void setDoctorInterrogationNum(String doctorInterrogationNum) {
        this.doctorInterrogationNum = doctorInterrogationNum;
    }

    public String getVisitorNum() {
        return visitorNum;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null as well as for text like 2.5, a
     * leading space, or 99999999999, which exceeds int range; each case is swallowed and 0
     * returned, so 0 can mean missing or invalid as well as a true zero.
     */
    public int getVisitorNumInt() {
        int num = 0;
        try {
            num = Integer.valueOf(visitorNum);
        } catch (NumberFormatException e) {
            //catch exception in case that web server returns invalid info
        }
        return num;
    }

    public void setVisitorNum(String visitorNum) {
        this.visitorNum = visitorNum;
    }

    public String getCouponNum() {
        return couponNum;
    }

    /**
     * Same zero fallback as getVisitorNumInt: couponNum 5 gives 5, while null or five spelled out
     * gives 0.
     */
    public int getCouponNumInt() {
        int num = 0;
        try {
            num = Integer.valueOf(couponNum);
        } catch (NumberFormatException e) {
            //catch exception in case that web server returns invalid info
        }
        return num;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public String getVideoNum() {
        return videoNum;
    }

    /**
     * Zero fallback as above; this result also feeds getAllInterrogationNum.
     */
    public int getVideoNumInt() {
        int num = 0;
        try {
            num = Integer.valueOf(videoNum);
        } catch (NumberFormatException e) {
            //catch exception in case that web server returns invalid info
        }
        return num;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public String getInterrogationNum() {
        return interrogationNum;
    }

    /**
     * Zero fallback as above, and the second operand of getAllInterrogationNum.
     */
    public int getInterrogationNumInt() {
        int num = 0;
        try {
            num = Integer.valueOf(interrogationNum);
        } catch (NumberFormatException e) {
            //catch exception in case that web server returns invalid info
        }
        return num;
    }

    public void setInterrogationNum(String interrogationNum) {
        this.interrogationNum = interrogationNum;
    }

    public String getWaitHandleFlag() {
        return waitHandleFlag;
    }

    public void setWaitHandleFlag(String waitHandleFlag) {
        this.waitHandleFlag = waitHandleFlag;
    }

    public String getFavoriteArticleNum() {
        return favoriteArticleNum;
    }

    public int getFavoriteArticleNumInt() {
        int num = 0;
        try {
            num = Integer.valueOf(favoriteArticleNum);
        } catch (NumberFormatException e) {
            //catch exception in case that web server returns invalid info
        }
        return num;
    }

    public void setFavoriteArticleNum(String favoriteArticleNum) {
        this.favoriteArticleNum = favoriteArticleNum;
    }

    /**
     * Adds the two parsed counters instead of reading allInterrogationNum, so the two can
     * disagree; for videoNum 3 and interrogationNum 4 it returns 7, and for a non-numeric videoNum
     * it returns 0 + 4 = 4.
     */
    public int getAllInterrogationNum() {
        return getVideoNumInt() + getInterrogationNumInt();
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    /**
     * Passes -1.0F as the fallback to CommonUtils.parseFloatOrDefault, so a negative result should
     * be handled apart from a real zero balance; getWalletBalance still returns the unparsed text.
     */
    public float getWalletBalanceNum() {
        return CommonUtils.parseFloatOrDefault(walletBalance, -1.0F);
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    /**
     * memberCardNum has no setter in this class, so this getter is its only accessor here; it
     * passes -1 as the fallback like getMedicalServicesNum.
     */
    public int getMemberCardNumInt() {
        return CommonUtils.parseIntOrDefault(memberCardNum, -1);
    }

    public String getOrdersNum() {
        return ordersNum;
    }
    /**
     * Calls CommonUtils.parseInt without a fallback argument, so what a bad or null value yields
     * depends on that helper, not on the 0 or -1 rules used elsewhere here.
     */
    public int getOrdersNumInt() {
        return CommonUtils.parseInt(ordersNum);
    }


    public void setOrdersNum(String ordersNum) {
        this.ordersNum = ordersNum;
    }

    public String getMyDoctorNum() {
        return myDoctorNum;
    }
    /**
     * Same CommonUtils.parseInt path as getOrdersNumInt, with the same helper-defined handling of
     * bad input.
     */
    public int getMyDoctorNumInt() {
        return CommonUtils.parseInt(myDoctorNum);
    }


    public void setMyDoctorNum(String myDoctorNum) {
        this.myDoctorNum = myDoctorNum;
    }

    public String getJianyanNum() {
        return jianyanNum;
    }

    public void setJianyanNum(String jianyanNum) {
        this.jianyanNum = jianyanNum;
    }

    public String getJianchaNum() {
        return jianchaNum;
    }

    public void setJianchaNum(String jianchaNum) {
        this.jianchaNum = jianchaNum;
    }
}

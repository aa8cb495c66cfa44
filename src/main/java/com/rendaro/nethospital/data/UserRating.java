/*
 * Holds a rating-related reply: a result string, two display flags as strings, a coupon notice,
 * the patient's id and name, and a nested DoctorInfo. Nothing here parses the flags or supplies
 * defaults, so every value is null until set.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

public class UserRating implements Serializable {
    private String        showCoupon;
    private String        showDoctorInfo;
    private String        res;
    private String        patientId;
    private String        patientName;
    private String        couponNoticeText;
    /**
     * Because the class is Serializable, writing it with Java serialization also writes this
     * field. A non-null DoctorInfo must therefore be Serializable too, or the write throws
     * NotSerializableException.
     */
    private DoctorInfo doctorInfo;

    public String getShowCoupon() {
        return showCoupon;
    }

    public void setShowCoupon(String showCoupon) {
        this.showCoupon = showCoupon;
    }

    public String getShowDoctorInfo() {
        return showDoctorInfo;
    }

    public void setShowDoctorInfo(String showDoctorInfo) {
        this.showDoctorInfo = showDoctorInfo;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getCouponNoticeText() {
        return couponNoticeText;
    }

    public void setCouponNoticeText(String couponNoticeText) {
        this.couponNoticeText = couponNoticeText;
    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }
}

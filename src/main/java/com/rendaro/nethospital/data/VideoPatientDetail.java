/*
 * Wraps one VideoPatient record together with a list of VideoRoom entries and a set of strings
 * whose names refer to buttons, notices, messages and failure reasons for that order. It is a
 * plain holder: every getter returns exactly the reference its setter stored, with no defaults,
 * conversion or lazy creation, so any field may be null until it is set. The flag fields are
 * strings, not booleans, and this class never interprets them; deciding what a value means is left
 * to whoever reads it.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class VideoPatientDetail {
    /**
     * Unlike the nested objects inside VideoPatient, this is not created on demand: getDetail
     * returns null when nothing was set.
     */
    private VideoPatient detail;
    /**
     * Stored and returned by reference with no copy, so edits to the returned list change this
     * object, and an unset list comes back as null.
     */
    private List<VideoRoom> videoList;
    /**
     * The button fields hold strings rather than booleans. This class stores them untouched and
     * compares nothing, so their encoding is whatever the setter received.
     */
    private String chgSeeDocTimeButton;
    private String applyChgDocButton;
    private String applyRefundButton;
    private String applyServiceButton;
    private String remindDoctorButton;
    private String startVideoButton;
    private String showReviewButton;
    private String showCompleteButton;
    private String refundPageNotice;
    private String refundPageYuanluNotice;
    private String applyChgDocDetail;
    private String remindDoctorMsg;
    private String leftOverForReward;
    private String[] applyRefundDetail;// 申请退款说明
    private String applyServiceMsg;

    private String serviceCanHit;
    /**
     * Time-related values such as leftCloseTime and payLeftTimeAttention are plain strings; no
     * parsing, unit handling or countdown happens in this class.
     */
    private String leftCloseTime;
    private String refundCoupon;
    private String refundId;
    private String callbackAttention;
    private String isShowCallBackButton;

    private String uploadPhotoButton;

    private String cancelOrderMsg;
    private String cancelOrderButton;

    private String payLeftTimeAttention;

    public String getPayLeftTimeAttention() {
        return payLeftTimeAttention;
    }

    public void setPayLeftTimeAttention(String payLeftTimeAttention) {
        this.payLeftTimeAttention = payLeftTimeAttention;
    }

    public String getCancelOrderButton() {
        return cancelOrderButton;
    }

    public void setCancelOrderButton(String cancelOrderButton) {
        this.cancelOrderButton = cancelOrderButton;
    }

    public String getCancelOrderMsg() {
        return cancelOrderMsg;
    }

    public void setCancelOrderMsg(String cancelOrderMsg) {
        this.cancelOrderMsg = cancelOrderMsg;
    }

    public String getUploadPhotoButton() {
        return uploadPhotoButton;
    }

    public void setUploadPhotoButton(String uploadPhotoButton) {
        this.uploadPhotoButton = uploadPhotoButton;
    }

    public String getIsShowCallBackButton() {
        return isShowCallBackButton;
    }

    public void setIsShowCallBackButton(String isShowCallBackButton) {
        this.isShowCallBackButton = isShowCallBackButton;
    }

    public String getCallbackAttention() {
        return callbackAttention;
    }

    public void setCallbackAttention(String callbackAttention) {
        this.callbackAttention = callbackAttention;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getRefundCoupon() {
        return refundCoupon;
    }

    public void setRefundCoupon(String refundCoupon) {
        this.refundCoupon = refundCoupon;
    }

    public String getLeftCloseTime() {
        return leftCloseTime;
    }

    public void setLeftCloseTime(String leftCloseTime) {
        this.leftCloseTime = leftCloseTime;
    }

    public String getServiceCanHit() {
        return serviceCanHit;
    }

    public void setServiceCanHit(String serviceCanHit) {
        this.serviceCanHit = serviceCanHit;
    }

    public String getApplyChgDocFailReason() {
        return applyChgDocFailReason;
    }

    public void setApplyChgDocFailReason(String applyChgDocFailReason) {
        this.applyChgDocFailReason = applyChgDocFailReason;
    }

    /**
     * applyChgDocFailReason is declared after its accessors; Java resolves instance fields
     * regardless of where they appear in the class body, so these accessors behave like the
     * others.
     */
    private String applyChgDocFailReason;
    private String applyRefundFailReason;

    public String getApplyRefundFailReason() {
        return applyRefundFailReason;
    }

    public void setApplyRefundFailReason(String applyRefundFailReason) {
        this.applyRefundFailReason = applyRefundFailReason;
    }

    public String getApplyServiceMsg() {
        return applyServiceMsg;
    }

    public void setApplyServiceMsg(String applyServiceMsg) {
        this.applyServiceMsg = applyServiceMsg;
    }

    /**
     * Returns the array itself rather than a copy, so writing an element through the returned
     * array also changes the array this object holds. It returns null when the array was never
     * set.
     */
    public String[] getApplyRefundDetail() {
        return applyRefundDetail;
    }

    public void setApplyRefundDetail(String[] applyRefundDetail) {
        this.applyRefundDetail = applyRefundDetail;
    }

    public String getShowCompleteButton() {
        return showCompleteButton;
    }

    public void setShowCompleteButton(String showCompleteButton) {
        this.showCompleteButton = showCompleteButton;
    }

    public String getChgSeeDocTimeButton() {
        return chgSeeDocTimeButton;
    }

    public void setChgSeeDocTimeButton(String chgSeeDocTimeButton) {
        this.chgSeeDocTimeButton = chgSeeDocTimeButton;
    }

    public String getStartVideoButton() {
        return startVideoButton;
    }

    public void setStartVideoButton(String startVideoButton) {
        this.startVideoButton = startVideoButton;
    }

    public String getLeftOverForReward() {
        return leftOverForReward;
    }

    public void setLeftOverForReward(String leftOverForReward) {
        this.leftOverForReward = leftOverForReward;
    }

    public String getShowReviewButton() {
        return showReviewButton;
    }

    public void setShowReviewButton(String showReviewButton) {
        this.showReviewButton = showReviewButton;
    }

    public String getRemindDoctorButton() {
        return remindDoctorButton;
    }

    public void setRemindDoctorButton(String remindDoctorButton) {
        this.remindDoctorButton = remindDoctorButton;
    }

    public String getApplyChgDocButton() {
        return applyChgDocButton;
    }

    public void setApplyChgDocButton(String applyChgDocButton) {
        this.applyChgDocButton = applyChgDocButton;
    }

    public String getApplyRefundButton() {
        return applyRefundButton;
    }

    public void setApplyRefundButton(String applyRefundButton) {
        this.applyRefundButton = applyRefundButton;
    }

    public String getRemindDoctorMsg() {
        return remindDoctorMsg;
    }

    public void setRemindDoctorMsg(String remindDoctorMsg) {
        this.remindDoctorMsg = remindDoctorMsg;
    }

    public String getApplyServiceButton() {
        return applyServiceButton;
    }

    public void setApplyServiceButton(String applyServiceButton) {
        this.applyServiceButton = applyServiceButton;
    }

    public String getApplyChgDocDetail() {
        return applyChgDocDetail;
    }

    public void setApplyChgDocDetail(String applyChgDocDetail) {
        this.applyChgDocDetail = applyChgDocDetail;
    }

    public String getRefundPageNotice() {
        return refundPageNotice;
    }

    public void setRefundPageNotice(String refundPageNotice) {
        this.refundPageNotice = refundPageNotice;
    }

    public String getRefundPageYuanluNotice() {
        return refundPageYuanluNotice;
    }

    public void setRefundPageYuanluNotice(String refundPageYuanluNotice) {
        this.refundPageYuanluNotice = refundPageYuanluNotice;
    }

    public List<VideoRoom> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoRoom> videoList) {
        this.videoList = videoList;
    }

    public VideoPatient getDetail() {
        return detail;
    }

    /**
     * Replaces the reference outright. getDetail then returns this same VideoPatient, including
     * any nested objects it has already created lazily, and passing null makes getDetail return
     * null.
     */
    public void setDetail(VideoPatient detail) {
        this.detail = detail;
    }

}

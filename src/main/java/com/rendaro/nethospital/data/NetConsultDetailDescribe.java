/*
 * Carries the state of one net consult: the consult detail, two lists of Reversion entries, and
 * many strings holding messages, button flags and refund data. Nearly all accessors store and
 * return values unchanged, so a null reaches callers as null. Only two getters convert their
 * field. getLeftAnswerTimes turns its string into an int and falls back to 0. isShowVoiceButton
 * reduces voiceButton to a boolean that is true when the value is absent. No method checks one
 * field against another, so each flag is read on its own.
 */
package com.rendaro.nethospital.data;

import java.util.List;

public class NetConsultDetailDescribe {

	/**
	 * Reached only through getDetail and setDetail; no method here reads into it, so it may be
	 * null.
	 */
	private NetConsultDetail detail;

	/**
	 * Kept apart from oldList; the class never merges or orders the two lists, and either may be
	 * null.
	 */
	private List<Reversion> list;
	// 老对话显示
	private List<Reversion> oldList;
	// 权益补发
	private String applyServiceMsg;
	// 权益补发新提示语
	private String applyServiceMsgNew;
	// 是否显示 完成会诊
	private String showCompleteButton;

	/**
	 * Held as text with no parsing, unlike leftAnswerTimes.
	 */
	private String payLeftTimeAttention;
	// 拒绝接诊原因
	private String cancelOrderMsg;
	// 是否显示 取消订单
	private String cancelOrderButton;
	// 是否显示 b.申请退款 按钮
	private String applyRefundButton;
	// 退款失败原因
	private String applyRefundFailReason;
	// 退款ID
	private String refundId;

	private String closeMsg;
	// a.申请转诊 按钮显示
	private String applyChgDocButton;
	// 转诊失败原因
	private String applyChgDocFailReason;
	// 提醒医生
	private String remindDoctorMsg;
	// c.提醒医生 按钮显示
	private String remindDoctorButton;
	// e.联系平台 按钮显示
	private String contactPlatformButton;

	/**
	 * Stored as the raw string from setLeftAnswerTimes; only its getter turns it into a number, so
	 * any text can be set without error.
	 */
	private String leftAnswerTimes;

	/**
	 * Returned as the raw string, with no parsing or default, unlike leftAnswerTimes.
	 */
	private String leftCloseHour;

	private String showReviewButton;

	private String applyServiceButton;

	private String viewServiceButton;

	private String viewServiceButtonName;

	private String applyServiceButtonName;

	private String refundPageNotice;
	// 退款列表的助理说明
	private String refundPageYuanluNotice;

	private String refundCoupon;
	// 语音通道状态
	private String voiceButton;

	public String getPayLeftTimeAttention() {
		return payLeftTimeAttention;
	}

	public void setPayLeftTimeAttention(String payLeftTimeAttention) {
		this.payLeftTimeAttention = payLeftTimeAttention;
	}

	public String getCancelOrderMsg() {
		return cancelOrderMsg;
	}

	public void setCancelOrderMsg(String cancelOrderMsg) {
		this.cancelOrderMsg = cancelOrderMsg;
	}

	public String getCancelOrderButton() {
		return cancelOrderButton;
	}

	public void setCancelOrderButton(String cancelOrderButton) {
		this.cancelOrderButton = cancelOrderButton;
	}

	public String getApplyRefundFailReason() {
		return applyRefundFailReason;
	}

	public void setApplyRefundFailReason(String applyRefundFailReason) {
		this.applyRefundFailReason = applyRefundFailReason;
	}

	public String getApplyChgDocFailReason() {
		return applyChgDocFailReason;
	}

	public void setApplyChgDocFailReason(String applyChgDocFailReason) {
		this.applyChgDocFailReason = applyChgDocFailReason;
	}
	
	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	/**
	 * Parses the stored string with Integer.parseInt and returns 0 on any failure: "3" gives 3 and
	 * "-1" gives -1, while null, "", " 3" (parseInt does not trim) and "99999999999" (beyond int
	 * range) all give 0. A real 0 and a bad value therefore look the same to callers.
	 */
	public int getLeftAnswerTimes() {
		// Starts at 0 so that a failed parse leaves this default in place.
		int times = 0;
		try {
			times = Integer.parseInt(leftAnswerTimes);
		} catch (Exception e) {
			
		}
		return times;
	}

	public void setLeftAnswerTimes(String leftAnswerTimes) {
		this.leftAnswerTimes = leftAnswerTimes;
	}

	public String getLeftCloseHour() {
		return leftCloseHour;
	}

	public void setLeftCloseHour(String leftCloseHour) {
		this.leftCloseHour = leftCloseHour;
	}

	public String getShowReviewButton() {
		return showReviewButton;
	}

	public void setShowReviewButton(String showReviewButton) {
		this.showReviewButton = showReviewButton;
	}

	public String getContactPlatformButton() {
		return contactPlatformButton;
	}

	public void setContactPlatformButton(String contactPlatformButton) {
		this.contactPlatformButton = contactPlatformButton;
	}

	public String getRemindDoctorButton() {
		return remindDoctorButton;
	}

	public void setRemindDoctorButton(String remindDoctorButton) {
		this.remindDoctorButton = remindDoctorButton;
	}

	public String getRemindDoctorMsg() {
		return remindDoctorMsg;
	}

	public void setRemindDoctorMsg(String remindDoctorMsg) {
		this.remindDoctorMsg = remindDoctorMsg;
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

	public String getCloseMsg() {
		return closeMsg;
	}

	public void setCloseMsg(String closeMsg) {
		this.closeMsg = closeMsg;
	}

	public String getApplyServiceButton() {
		return applyServiceButton;
	}

	public void setApplyServiceButton(String applyServiceButton) {
		this.applyServiceButton = applyServiceButton;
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

	public void setApplyServiceButtonName(String applyServiceButtonName) {
		this.applyServiceButtonName = applyServiceButtonName;
	}

	public String getApplyServiceButtonName() {
		return applyServiceButtonName;
	}

	public String getViewServiceButton() {
		return viewServiceButton;
	}

	public void setViewServiceButton(String viewServiceButton) {
		this.viewServiceButton = viewServiceButton;
	}

	public String getViewServiceButtonName() {
		return viewServiceButtonName;
	}

	public void setViewServiceButtonName(String viewServiceButtonName) {
		this.viewServiceButtonName = viewServiceButtonName;
	}

	public NetConsultDetail getDetail() {
		return detail;
	}

	public void setDetail(NetConsultDetail detail) {
		this.detail = detail;
	}

	/**
	 * Returns the same list reference given to setList, so changes a caller makes to it are seen
	 * by every later getList.
	 */
	public List<Reversion> getList() {
		return list;
	}

	public void setList(List<Reversion> list) {
		this.list = list;
	}

	public List<Reversion> getOldList() {
		return oldList;
	}

	public void setOldList(List<Reversion> oldList) {
		this.oldList = oldList;
	}

	public String getApplyServiceMsg() {
		return applyServiceMsg;
	}

	public void setApplyServiceMsg(String applyServiceMsg) {
		this.applyServiceMsg = applyServiceMsg;
	}

	public String getApplyServiceMsgNew() {
		return applyServiceMsgNew;
	}

	public void setApplyServiceMsgNew(String applyServiceMsgNew) {
		this.applyServiceMsgNew = applyServiceMsgNew;
	}

	public String getRefundCoupon() {
		return refundCoupon;
	}

	public void setRefundCoupon(String refundCoupon) {
		this.refundCoupon = refundCoupon;
	}

	public String getShowCompleteButton() {
		return showCompleteButton;
	}

	public void setShowCompleteButton(String showCompleteButton) {
		this.showCompleteButton = showCompleteButton;
	}

	/**
	 * Returns voiceButton as set, null included; only isShowVoiceButton maps null to a visible
	 * state.
	 */
	public String getVoiceButton() {
		return voiceButton;
	}

	// 未下发时默认显示
	public boolean isShowVoiceButton() {
		// Any value other than null or exactly "1" hides the button: "0", "", " 1" and "true" all
		// return false, because equals compares the whole string.
		return voiceButton == null || "1".equals(voiceButton);
	}

	/**
	 * Setting null restores the default that isShowVoiceButton treats as shown.
	 */
	public void setVoiceButton(String voiceButton) {
		this.voiceButton = voiceButton;
	}
}

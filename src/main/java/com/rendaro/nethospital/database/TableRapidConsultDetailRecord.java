/*
 * Describes one stored message row tied to a bizId, keyed by uuid and extending DatabaseModel. It
 * has the same fields and behaviour as the interrogation message table, except that bizId replaces
 * interrogationId and there is no serverId. Accessors are plain apart from getCheckReport and
 * setAudioDuration, and the four booleans start false.
 */
package com.rendaro.nethospital.database;

import com.database.annotation.PrimaryKey;
import com.database.DatabaseModel;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.util.AppUtils;

public class TableRapidConsultDetailRecord extends DatabaseModel implements
		NoProguard {

	@PrimaryKey
	private String uuid;

	private String bizId;

	/**
	 * requestTime and requestTimeFormat are set separately, and neither setter fills in the other,
	 * so callers that change one must keep the other in step themselves.
	 */
	private String requestContent, requestTime, type, checkReport, imgfile,
			filePath, msgType, requestTimeFormat;

	private String userIcon;

	private String doctorId;

	private String audioDuration;

	private String readStatus;

	private boolean isPlaying = false;

	private boolean isShowCutoffLine = false;

	private boolean isSending = false, isSendfail = false;


	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCheckReport() {
		// checkReport is returned through AppUtils.nullToEmpty rather than raw, unlike every other
		// getter here.
		return AppUtils.nullToEmpty(checkReport);
	}

	public void setCheckReport(String checkReport) {
		this.checkReport = checkReport;
	}

	public String getImgfile() {
		return imgfile;
	}

	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getRequestTimeFormat() {
		return requestTimeFormat;
	}

	public void setRequestTimeFormat(String requestTimeFormat) {
		this.requestTimeFormat = requestTimeFormat;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(String duration) {
		// Only the exact string "0" is replaced, by "1", so "0" stores "1" while "5", "00" and
		// null are stored unchanged.
		audioDuration = "0".equals(duration) ? "1" : duration;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isShowCutoffLine() {
		return isShowCutoffLine;
	}

	public void setShowCutoffLine(boolean isShowCutoffLine) {
		this.isShowCutoffLine = isShowCutoffLine;
	}

	/**
	 * Sending and send-failure are independent flags, and setting one never clears the other, so
	 * callers reset them as needed.
	 */
	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isSendfail() {
		return isSendfail;
	}

	public void setSendfail(boolean isSendfail) {
		this.isSendfail = isSendfail;
	}

}

/*
 * Describes one stored message row, keyed by uuid, that extends DatabaseModel and belongs to the
 * conversation given by interrogationId. Most members are plain getters and setters over string
 * fields. Only getCheckReport and setAudioDuration change a value on the way through. The four
 * boolean flags start false and change only through their setters.
 */
package com.rendaro.nethospital.database;

import com.database.annotation.PrimaryKey;
import com.database.DatabaseModel;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.util.AppUtils;

public class TableInterrogationDetailContext extends DatabaseModel implements
		NoProguard {
	@PrimaryKey
	private String uuid;
	private String interrogationId;
	/**
	 * These nine strings share one declaration but are independent. requestTime and
	 * requestTimeFormat in particular are set separately, and neither setter derives the other.
	 */
	private String requestContent, requestTime, type, checkReport, imgfile,
			filePath, msgType, requestTimeFormat, serverId;
	private String userIcon;
	private String doctorId;
	private String audioDuration;
	private String readStatus;
	private boolean isPlaying = false;
	private boolean isShowCutoffLine = false;
	private boolean isSending = false, isSendfail = false;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInterrogationId() {
		return interrogationId;
	}

	public void setInterrogationId(String interrogationId) {
		this.interrogationId = interrogationId;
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
		// Unlike the other getters, this one passes the field through AppUtils.nullToEmpty instead
		// of returning it raw, so callers see that helper's result when no report was set.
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
		// A duration of exactly "0" is stored as "1", and any other value, including null or "00",
		// is kept as given. For example, setAudioDuration("0") followed by getAudioDuration()
		// yields "1", while "12" stays "12".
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
	 * isSending and isSendfail are separate flags, and setting one does not clear the other, so
	 * both can be true at once unless callers reset them.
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

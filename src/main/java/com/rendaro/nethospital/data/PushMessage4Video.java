/*
 * Unpacks a pushed message made of a title and an ordered extInfo list, with each getter reading
 * one fixed position: 0 push type, 2 room id, 3 doctor name, 4 section, 5 level, 6 patient name, 7
 * biz id and 8 doctor id. No getter here reads index 1.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 说明：视频问诊邀请通知消息
 */

public class PushMessage4Video implements Serializable {

	private String title;
	private List<String> extInfo;

	public String getTitle() {
		return AppUtils.nullToEmpty(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(List<String> extInfo) {
		this.extInfo = extInfo;
	}

	public String getPushType() {
		// size() >= n + 1 is the bound for reading index n. A missing or short list yields ""
		// instead of an IndexOutOfBoundsException.
		if (extInfo != null && extInfo.size() >= 1) {
			return AppUtils.nullToEmpty(extInfo.get(0));
		}
		return "";
	}

	public String getRoomId() {
		if (extInfo != null && extInfo.size() >= 3) {
			return AppUtils.nullToEmpty(extInfo.get(2));
		}
		return "";
	}
	public String getDoctorName() {
		if (extInfo != null && extInfo.size() >= 4) {
			return AppUtils.nullToEmpty(extInfo.get(3));
		}
		return "";
	}
	public String getSectionName() {
		if (extInfo != null && extInfo.size() >= 5) {
			return AppUtils.nullToEmpty(extInfo.get(4));
		}
		return "";
	}
	public String getLevelName() {
		if (extInfo != null && extInfo.size() >= 6) {
			return AppUtils.nullToEmpty(extInfo.get(5));
		}
		return "";
	}

	public String getPatientName() {
		if (extInfo != null && extInfo.size() >= 7) {
			return AppUtils.nullToEmpty(extInfo.get(6));
		}
		return "";
	}

	public String getBizId() {
		// For example, a list of eight entries has indices 0 to 7, so getBizId reads index 7 while
		// getDoctorId returns "".
		if (extInfo != null && extInfo.size() >= 8) {
			return AppUtils.nullToEmpty(extInfo.get(7));
		}
		return "";
	}

	public String getDoctorId() {
		if (extInfo != null && extInfo.size() >= 9) {
			return AppUtils.nullToEmpty(extInfo.get(8));
		}
		return "";
	}
}

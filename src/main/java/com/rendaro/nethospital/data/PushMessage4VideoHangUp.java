/*
 * Reads a title and two positions from the pushed extInfo list, the push type at index 0 and the
 * room id at index 2, through one bounds-checked helper.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

import java.util.List;

/**
 * 说明：视频问诊，医生挂断问诊，结束视频会话消息
 */

public class PushMessage4VideoHangUp  {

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
		return getItem(0);
	}

	public String getRoomId() {
		return getItem(2);
	}

	private String getItem(int pos) {
		// pos + 1 entries are needed to read index pos; for example, a two-entry list gives an
		// empty room id.
		if (extInfo != null && extInfo.size() >= pos + 1) {
			return AppUtils.nullToEmpty(extInfo.get(pos));
		}
		return "";
	}

}

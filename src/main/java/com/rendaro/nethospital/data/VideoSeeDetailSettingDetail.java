/*
 * Holds one day's two settings, videostatus and videoseenum, as raw strings that are stored and
 * returned unchanged and stay null until set.
 */
package com.rendaro.nethospital.data;

public class VideoSeeDetailSettingDetail {

	private String videostatus;
	private String videoseenum;

	public String getVideostatus() {
		return videostatus;
	}

	public void setVideostatus(String videostatus) {
		this.videostatus = videostatus;
	}

	public String getVideoseenum() {
		return videoseenum;
	}

	public void setVideoseenum(String videoseenum) {
		this.videoseenum = videoseenum;
	}
}

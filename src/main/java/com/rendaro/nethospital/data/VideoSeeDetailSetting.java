/*
 * Groups one VideoSeeDetailSettingDetail per weekday, mon through sun, each with its own getter
 * and setter. The seven fields are independent, start null and are never filled in by the class
 * itself, so a reader must check a day for null before reading its status or count.
 */
package com.rendaro.nethospital.data;

public class VideoSeeDetailSetting {

	private VideoSeeDetailSettingDetail mon;
	private VideoSeeDetailSettingDetail tue;
	private VideoSeeDetailSettingDetail wed;
	private VideoSeeDetailSettingDetail thu;
	private VideoSeeDetailSettingDetail fri;
	private VideoSeeDetailSettingDetail sat;
	private VideoSeeDetailSettingDetail sun;

	public VideoSeeDetailSettingDetail getMon() {
		return mon;
	}

	/**
	 * Each setter keeps the given object itself rather than a copy, so later changes to that
	 * detail show through the matching getter.
	 */
	public void setMon(VideoSeeDetailSettingDetail mon) {
		this.mon = mon;
	}

	public VideoSeeDetailSettingDetail getTue() {
		return tue;
	}

	public void setTue(VideoSeeDetailSettingDetail tue) {
		this.tue = tue;
	}

	public VideoSeeDetailSettingDetail getWed() {
		return wed;
	}

	public void setWed(VideoSeeDetailSettingDetail wed) {
		this.wed = wed;
	}

	public VideoSeeDetailSettingDetail getThu() {
		return thu;
	}

	public void setThu(VideoSeeDetailSettingDetail thu) {
		this.thu = thu;
	}

	public VideoSeeDetailSettingDetail getFri() {
		return fri;
	}

	public void setFri(VideoSeeDetailSettingDetail fri) {
		this.fri = fri;
	}

	public VideoSeeDetailSettingDetail getSat() {
		return sat;
	}

	public void setSat(VideoSeeDetailSettingDetail sat) {
		this.sat = sat;
	}

	public VideoSeeDetailSettingDetail getSun() {
		return sun;
	}

	public void setSun(VideoSeeDetailSettingDetail sun) {
		this.sun = sun;
	}

}

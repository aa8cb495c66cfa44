/*
 * Holds one video room record as plain string fields, each with a getter and setter and no logic
 * between them. Every field is a String, times and identifiers alike, and the setters store values
 * as given with no parsing, trimming or checks. Each field stays null until its setter is called,
 * and fields can be set in any order because none depends on another.
 */
package com.rendaro.nethospital.data;

public class VideoRoom {

	private String connectVideoTime;
	/**
	 * createtime and createtimeCn are separate fields, and setting one never changes the other, so
	 * a caller that updates the time must set both to keep them in step.
	 */
	private String createtime;
	private String createtimeCn;
	/**
	 * dialType and dialTypeCn are likewise independent, and neither setter derives or updates the
	 * other.
	 */
	private String dialType;
	private String dialTypeCn;
	private String doctorid;
	private String endtime;
	private String id;
	/**
	 * ishangup is a String rather than a boolean, so callers compare its text, and null means it
	 * was never set.
	 */
	private String ishangup;
	private String keepAliveTime;
	private String openAppTime;
	private String patientid;
	private String regnoid;
	private String roomid;
	private String userid;

	public String getConnectVideoTime() {
		return connectVideoTime;
	}

	public void setConnectVideoTime(String connectVideoTime) {
		this.connectVideoTime = connectVideoTime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreatetimeCn() {
		return createtimeCn;
	}

	public void setCreatetimeCn(String createtimeCn) {
		this.createtimeCn = createtimeCn;
	}

	public String getDialType() {
		return dialType;
	}

	public void setDialType(String dialType) {
		this.dialType = dialType;
	}

	public String getDialTypeCn() {
		return dialTypeCn;
	}

	public void setDialTypeCn(String dialTypeCn) {
		this.dialTypeCn = dialTypeCn;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeepAliveTime() {
		return keepAliveTime;
	}

	public void setKeepAliveTime(String keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}

	public String getOpenAppTime() {
		return openAppTime;
	}

	public void setOpenAppTime(String openAppTime) {
		this.openAppTime = openAppTime;
	}

	public String getPatientid() {
		return patientid;
	}

	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}

	public String getRegnoid() {
		return regnoid;
	}

	public void setRegnoid(String regnoid) {
		this.regnoid = regnoid;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIshangup() {
		return ishangup;
	}

	public void setIshangup(String ishangup) {
		this.ishangup = ishangup;
	}

	public String getDoctorid() {
		return doctorid;
	}

	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}
}

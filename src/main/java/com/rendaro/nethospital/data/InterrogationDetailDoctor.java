package com.rendaro.nethospital.data;

import android.text.TextUtils;

import com.rendaro.nethospital.util.AppUtils;

public class InterrogationDetailDoctor {
	
	private String id;

	private String hospitalName;

	private String sectionName;

	private String doctorId;

	private String doctorName;

	private String doctorLevel;

	private String doctorImage;
	
	private String price;

	/**
	 * Only id is returned as stored. Every other getter in this class returns null as "".
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getHospitalName() {
		return AppUtils.nullToEmpty(hospitalName);
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getSectionName() {
		return AppUtils.nullToEmpty(sectionName);
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getDoctorId() {
		return AppUtils.nullToEmpty(doctorId);
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return AppUtils.nullToEmpty(doctorName);
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorLevel() {
		return AppUtils.nullToEmpty(doctorLevel);
	}

	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}

	public String getDoctorImage() {
		return AppUtils.nullToEmpty(doctorImage);
	}

	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}
	
	public String getPrice() {
		return AppUtils.nullToEmpty(price);
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * Reads the raw fields, not the getters, so null is not turned into "" here. TextUtils.isEmpty treats
	 * null and "" alike. No name gives "", a name without a level gives the name alone, and both
	 * give "Name/Level".
	 */
	public String getFormatedNameAndLevel() {
		if (TextUtils.isEmpty(doctorName)) {
			return "";
		} else if (TextUtils.isEmpty(doctorLevel)) {
			return doctorName;
		} else {
			return String.format("%s/%s", doctorName, doctorLevel);
		}
	}

}

/*
 * Holds one interrogation record: its ids, the patient's name, sex and age, the question text, an
 * image file name and a list of InterrogationDetailDoctor entries. The name, sex, age and image
 * getters pass the stored value through l.i before returning it. The id, visitId, askContent and
 * doctors getters return their fields exactly as set. getPatientInfo builds one display line from
 * the patient getters.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.l;

import java.util.List;

public class InterrogationDetail {
	
	private String id;

	private String visitId;

	private String patientName;

	private String sex;

	private String age;

	private String askContent;

	private String imgfile;

	private List<InterrogationDetailDoctor> doctors;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getPatientName() {
		return l.i(patientName);
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getSex() {
		return l.i(sex);
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return l.i(age);
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}

	public String getImgfile() {
		return l.i(imgfile);
	}

	public void setImgfile(String imgfile) {
		this.imgfile = imgfile;
	}

	public List<InterrogationDetailDoctor> getDoctors() {
		return doctors;
	}

	public void setDoctors(List<InterrogationDetailDoctor> doctors) {
		this.doctors = doctors;
	}
	
	/**
	 * Built from the getters rather than the fields, so each part has already gone through l.i,
	 * and sex also goes through l.o; with parts "X", "F" and "30" the result is "X F 30岁".
	 */
	public String getPatientInfo() {
		return String.format("%s %s %s岁", getPatientName(), l.o(getSex()), getAge());
	}

}

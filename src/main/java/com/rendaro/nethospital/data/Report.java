/*
 * Describes one examination report. It has fields for lab sheets (name), check sheets (className,
 * physicalDate) and medical-technical exams (examName, examTime, hospital, patient), plus two
 * URLs. Every getter returns its stored value, except getUrl, which chooses between url and
 * detailUrl.
 */
package com.rendaro.nethospital.data;

import android.text.TextUtils;

public class Report {
	private String id;// 检查报告ID
	private String name;// 【检验单】 例如：十一项 CT 等
	private String className;// 【检查单】 影像学检查等
	private String physicalDate;// 【检查单】 检查日期
	// 医技检查报告字段
	private String examName;// 检查名称
	private String examTime;// 检查时间
	private String hospitalName;// 所属医院
	private String patientName;// 病人名字
	private String url;
	private String detailUrl; // 报告详情url
	
	
	
	
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhysicalDate() {
		return physicalDate;
	}
	public void setPhysicalDate(String physicalDate) {
		this.physicalDate = physicalDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getExamTime() {
		return examTime;
	}
	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getExamName() {
		return examName;
	}
	public void setExamName(String examName) {
		this.examName = examName;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getUrl() {
		// Prefers url and falls back to detailUrl when url is null or "". For example, url "" with
		// a detail URL set returns the detail URL; when both are empty, detailUrl is returned as
		// it is.
		return !TextUtils.isEmpty(url) ? url : detailUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

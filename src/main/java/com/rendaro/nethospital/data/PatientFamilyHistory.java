/*
 * Mutable, serializable pair of a chosen family history list and a free text note, with plain
 * getters and setters.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

import java.io.Serializable;
import java.util.List;

/**
 * 家族史：选中的条目 familyHistory 加补充说明 content。
 */
public class PatientFamilyHistory implements NoProguard, Serializable {
	private List<String> familyHistory;
	private String content;
	public List<String> getFamilyHistory() {
		return familyHistory;
	}
	/**
	 * Stores the given list itself, not a copy, so later changes to it are seen here.
	 */
	public void setFamilyHistory(List<String> aFamilyHistory) {
		this.familyHistory = aFamilyHistory;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String aContent) {
		this.content = aContent;
	}
}

/*
 * Serializable holder for past-disease entries as a string list plus one free-text content string;
 * the list is stored and returned by reference, with no copying.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

import java.io.Serializable;
import java.util.List;

public class PatientHistoryDisease implements NoProguard, Serializable {
	private List<String> historyDisease;
	private String content;
	public List<String> getHistoryDisease() {
		return historyDisease;
	}
	public void setHistoryDisease(List<String> aHistoryDisease) {
		this.historyDisease = aHistoryDisease;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String aContent) {
		this.content = aContent;
	}


}

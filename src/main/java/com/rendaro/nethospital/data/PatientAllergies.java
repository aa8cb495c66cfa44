/*
 * Serializable holder for a patient's allergy record: drug allergies and food-or-contact allergies
 * kept as string lists, plus one free-text content string. The lists are stored and returned by
 * reference with no copying, so changes a caller makes to a returned list show up in this object.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

import java.io.Serializable;
import java.util.List;

public class PatientAllergies implements NoProguard, Serializable {
	private List<String> drugAllergies;
	private List<String> foodAndContactAllergies;
	private String content;
	public List<String> getDrugAllergies() {
		return drugAllergies;
	}
	public void setDrugAllergies(List<String> aDrugAllergies) {
		this.drugAllergies = aDrugAllergies;
	}
	public List<String> getFoodAndContactAllergies() {
		return foodAndContactAllergies;
	}
	public void setFoodAndContactAllergies(List<String> aFoodAndContactAllergies) {
		this.foodAndContactAllergies = aFoodAndContactAllergies;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String aContent) {
		this.content = aContent;
	}
}

package com.rendaro.nethospital.data;

/**
 * A row of the blood pressure history: a saved entry and its day (unix seconds).
 */
public class BloodPressure extends WriteBloodPressure {
	private String day;

	public String getDay() {
		return day;
	}
}

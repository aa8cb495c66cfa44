package com.rendaro.nethospital.data;

/**
 * A row of the blood glucose history: a saved entry and its day (unix seconds).
 */
public class BloodGlucose extends WriteBloodGlucose {
	private String day;

	public String getDay() {
		return day;
	}
}

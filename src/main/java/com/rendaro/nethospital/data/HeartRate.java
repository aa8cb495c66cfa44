package com.rendaro.nethospital.data;

/**
 * A row of the heart rate history: a saved entry and its day (unix seconds).
 */
public class HeartRate extends WriteHeartRate {
	private String day;

	public String getDay() {
		return day;
	}
}

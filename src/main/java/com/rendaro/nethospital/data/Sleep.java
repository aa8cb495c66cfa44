package com.rendaro.nethospital.data;

/**
 * A row of the sleep history: a saved entry and its day (unix seconds).
 */
public class Sleep extends WriteSleep {
	private String day;

	public String getDay() {
		return day;
	}
}

package com.rendaro.nethospital.data;

/**
 * A row of the weight history: a saved entry and its day (unix seconds).
 */
public class Weight extends WriteWeight {
	private String day;

	public String getDay() {
		return day;
	}
}

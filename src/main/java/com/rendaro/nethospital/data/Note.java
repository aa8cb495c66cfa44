package com.rendaro.nethospital.data;

/**
 * A row of the health note history: a saved entry and its day (unix seconds).
 */
public class Note extends WriteNote {
	private String day;

	public String getDay() {
		return day;
	}
}

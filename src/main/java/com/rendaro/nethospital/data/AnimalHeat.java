package com.rendaro.nethospital.data;

/**
 * A row of the body temperature history: a saved entry and its day (unix seconds).
 */
public class AnimalHeat extends WriteBodyTemperature {
	private String day;

	public String getDay() {
		return day;
	}
}

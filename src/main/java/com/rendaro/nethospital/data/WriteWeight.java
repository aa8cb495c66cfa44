/*
 * Carries one body weight reading and its time as strings with plain getters and setters.
 */
package com.rendaro.nethospital.data;

public class WriteWeight {
	private String bodyWeight, time;

	public String getBodyWeight() {
		return bodyWeight;
	}

	public void setBodyWeight(String bodyWeight) {
		this.bodyWeight = bodyWeight;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

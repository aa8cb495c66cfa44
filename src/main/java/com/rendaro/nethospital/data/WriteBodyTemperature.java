/*
 * Carries one body temperature reading and its time, both as strings that are stored and returned
 * unchanged.
 */
package com.rendaro.nethospital.data;

public class WriteBodyTemperature {
	private String bodyTemperature, time;

	public String getBodyTemperature() {
		return bodyTemperature;
	}

	public void setBodyTemperature(String bodyTemperature) {
		this.bodyTemperature = bodyTemperature;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

package com.rendaro.nethospital.data;

/**
 * One heart rate reading of a day and its time, as raw Strings.
 */
public class WriteHeartRate {
	private String heartRate, time;

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

package com.rendaro.nethospital.data;

/**
 * One blood pressure reading of a day: both values and the time, as raw Strings.
 */
public class WriteBloodPressure {
	private String systolicBloodPressure, diastolicBloodPressure, time;

	public String getSystolicBloodPressure() {
		return systolicBloodPressure;
	}

	public void setSystolicBloodPressure(String systolicBloodPressure) {
		this.systolicBloodPressure = systolicBloodPressure;
	}

	public String getDiastolicBloodPressure() {
		return diastolicBloodPressure;
	}

	public void setDiastolicBloodPressure(String diastolicBloodPressure) {
		this.diastolicBloodPressure = diastolicBloodPressure;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

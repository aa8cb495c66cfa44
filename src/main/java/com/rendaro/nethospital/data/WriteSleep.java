package com.rendaro.nethospital.data;

/**
 * A night's sleep: duration in hours and quality "1".."5", as raw Strings.
 */
public class WriteSleep {
	private String sleepDuration, sleepQuality;

	public String getSleepDuration() {
		return sleepDuration;
	}

	public void setSleepDuration(String sleepDuration) {
		this.sleepDuration = sleepDuration;
	}

	public String getSleepQuality() {
		return sleepQuality;
	}

	public void setSleepQuality(String sleepQuality) {
		this.sleepQuality = sleepQuality;
	}
}

/*
 * Carries one blood glucose entry, made of the before and after dinner readings plus a time, all
 * kept as unparsed strings with plain getters and setters.
 */
package com.rendaro.nethospital.data;

public class WriteBloodGlucose {
	private String beforeDinnerBG, afterDinnerBG, time;

	public String getBeforeDinnerBG() {
		return beforeDinnerBG;
	}

	public void setBeforeDinnerBG(String beforeDinnerBG) {
		this.beforeDinnerBG = beforeDinnerBG;
	}

	public String getAfterDinnerBG() {
		return afterDinnerBG;
	}

	public void setAfterDinnerBG(String afterDinnerBG) {
		this.afterDinnerBG = afterDinnerBG;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

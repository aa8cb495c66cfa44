/*
 * Holds the remaining time and remaining head count of a group buy as plain strings, returned
 * exactly as set.
 */
package com.rendaro.nethospital.model;

public class ShareTopViewGroupBuy extends BaseModel {
	private String leftTime;

	private String leftCountOfPeople;

	public String getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}

	public String getLeftCountOfPeople() {
		return leftCountOfPeople;
	}

	public void setLeftCountOfPeople(String leftCountOfPeople) {
		this.leftCountOfPeople = leftCountOfPeople;
	}

}

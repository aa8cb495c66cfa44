/*
 * Pairs an address id with an order id, both strings returned as stored and possibly null.
 */
package com.rendaro.nethospital.model;

public class SaveAddress extends BaseModel {
	private String addrId;
	private String orderId;

	public String getAddrId() {
		return this.addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}

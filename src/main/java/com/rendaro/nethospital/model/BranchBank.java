/*
 * Holds one bank branch as a code and a name, both strings, and reports whether both are filled
 * in.
 */
package com.rendaro.nethospital.model;

import android.text.TextUtils;

import com.rendaro.nethospital.util.AppUtils;

public class BranchBank extends BaseModel {
	private String subbranchCode;
	private String subbranchName;

	public String getSubbranchCode() {
		return AppUtils.nullToEmpty(subbranchCode);
	}

	public void setSubbranchCode(String subbranchCode) {
		this.subbranchCode = subbranchCode;
	}

	public String getSubbranchName() {
		return AppUtils.nullToEmpty(subbranchName);
	}

	public void setSubbranchName(String subbranchName) {
		this.subbranchName = subbranchName;
	}
	
	/**
	 * Checks the raw fields, not the getters, so a null or empty code or name makes the branch
	 * invalid.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(subbranchCode) && !TextUtils.isEmpty(subbranchName);
	}
}

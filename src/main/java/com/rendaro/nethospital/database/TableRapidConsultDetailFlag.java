/*
 * Stores one flag string per bizId, which carries the @PrimaryKey mark, so there is one row per
 * id, with plain getters and setters.
 */
package com.rendaro.nethospital.database;

import com.database.annotation.PrimaryKey;
import com.database.DatabaseModel;
import com.rendaro.nethospital.NoProguard;

public class TableRapidConsultDetailFlag extends DatabaseModel implements NoProguard {
	@PrimaryKey
	private String bizId;
	private String flag;

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}

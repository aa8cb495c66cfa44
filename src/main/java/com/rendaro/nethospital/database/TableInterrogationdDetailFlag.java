/*
 * Stores one flag string per conversation. Because interrogationId carries the @PrimaryKey mark, a
 * single row per id holds the flag, and both fields are plain strings with getters and setters.
 */
package com.rendaro.nethospital.database;

import com.database.annotation.PrimaryKey;
import com.database.DatabaseModel;
import com.rendaro.nethospital.NoProguard;

public class TableInterrogationdDetailFlag extends DatabaseModel implements NoProguard {
	@PrimaryKey
	private String interrogationId;
	private String flag;

	public String getInterrogationId() {
		return interrogationId;
	}

	public void setInterrogationId(String interrogationId) {
		this.interrogationId = interrogationId;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}

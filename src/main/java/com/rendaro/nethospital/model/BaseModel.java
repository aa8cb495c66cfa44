/*
 * Root type of the app's model classes; it adds nothing beyond marking them Serializable.
 */
package com.rendaro.nethospital.model;

import java.io.Serializable;

/**
 * 基础model。
 */
public class BaseModel implements Serializable {

	public BaseModel() {
		super();
	}

}

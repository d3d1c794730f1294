/*
 * Immutable pair: both values are set only by the constructor and read through GetKey and
 * GetValue.
 */
package com.tormerix.commu.define;

/**
 * One key/value pair of an HTTP request.
 */
public class paramsBean {
	private String key;
	private String value;

	public paramsBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String GetKey() {
		return key;
	}

	public String GetValue() {
		return value;
	}
}

/*
 * An immutable parameter, which HTTPHandler encodes as name=value and sends with an empty value
 * when the value is null.
 */
package com.velviza.httpmanager;

/**
 * One request parameter.
 */
public class VelvizaNameValuePair {

	private final String name;
	private final String value;

	public VelvizaNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

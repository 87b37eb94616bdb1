package com.velviza.configdata;

import android.content.Context;

/**
 * The contacts config answer of the server.
 */
public class ContactConfigData {

	public String contactConfigData;

	public void setContactConfigData(String contactConfigData) {
		this.contactConfigData = contactConfigData;
	}

	/**
	 * Keeps nothing beyond the answer: its readers parse contactConfigData.
	 */
	public void setContactConfigDataValues(Context context, String response) {
	}
}

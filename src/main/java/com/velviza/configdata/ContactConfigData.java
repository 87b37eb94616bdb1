package com.velviza.configdata;

import android.content.Context;

import com.velviza.apputil.MessageLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The contacts config answer of the server, and its collaboration settings by code.
 */
public class ContactConfigData {

	public String contactConfigData;
	public Map<String, JSONObject> collaborationSettings = new HashMap<String, JSONObject>();

	public void setContactConfigData(String contactConfigData) {
		this.contactConfigData = contactConfigData;
	}

	public void setContactConfigDataValues(Context context, String response) {
		collaborationSettings.clear();
		try {
			JSONArray settings = new JSONObject(response).optJSONArray("collaborationSettings");
			for (int index = 0; settings != null && index < settings.length(); index++) {
				JSONObject setting = settings.getJSONObject(index);
				collaborationSettings.put(setting.optString("code"), setting);
			}
		} catch (JSONException e) {
			MessageLogger.getLoggerInstance().log("ContactConfigData", "setContactConfigDataValues", e.getMessage());
		}
	}
}

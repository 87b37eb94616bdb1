/*
 * Reads the raw followup_config JSON on first use and keeps it in this instance; its two getters
 * return the "webLayout" and "configData" strings, or null when a key is absent.
 */
package com.velviza.configdata;

import android.content.Context;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.followups.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The follow-up web layout and config data, read from res/raw/followup_config.json.
 */
public class FollowupConfigData {

	/**
	 * Cached per instance, so a new FollowupConfigData reads and parses the resource again.
	 */
	private JSONObject followupConfig;

	public String getFollowupWebLayout(Context context) {
		return getConfig(context).optString("webLayout", null);
	}

	public String getFollowupConfigData(Context context) {
		return getConfig(context).optString("configData", null);
	}

	private JSONObject getConfig(Context context) {
		if (followupConfig == null) {
			try {
				followupConfig = new JSONObject(AppCommonUtil.readRawResource(context, R.raw.followup_config));
			} catch (JSONException e) {
				// A resource that is not valid JSON fails at once with an unchecked exception.
				throw new IllegalStateException("followup_config is not JSON", e);
			}
		}
		return followupConfig;
	}
}

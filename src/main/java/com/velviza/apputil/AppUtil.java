package com.velviza.apputil;

import android.content.Context;
import android.os.Bundle;

import com.velviza.common.HomeViews;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.data.DefaultConstants;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.interfaces.HomeViewsObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object views, the v6 API's "Settings Updated" answer and the user's privilege codes.
 */
public class AppUtil {

	private final Context context;

	public AppUtil(Context context) {
		this.context = context;
	}

	public HomeViewsObject getHomeViewsInstance(long objectId) {
		return new HomeViews(context, objectId);
	}

	/**
	 * On "109 Settings Updated" the cached config is cleared and the request is sent again with
	 * actionType=settingsUpdated; any other answer is returned as it is.
	 */
	public static Bundle checkForSettingUpdate(Bundle result, HttpRequest request) {
		if (result == null || result.getInt("response_code") != AppConstants.RESULT_SUCCESS) {
			return result;
		}
		try {
			JSONObject answer = new JSONObject(result.getString("data"));
			if ("109".equals(answer.optString("responseCode"))
					&& "Settings Updated".equals(answer.optString("responseMessage"))) {
				VelvizaGlobalConfigData.clearContactConfigDataInstance();
				request.setUrl(request.getUrl() + "&actionType=settingsUpdated");
				return HTTPHandler.execute(request);
			}
		} catch (JSONException e) {
			MessageLogger.getLoggerInstance().log("AppUtil", "checkForSettingUpdate", e.getMessage());
		}
		return result;
	}

	public static boolean checkPrivilege(String privilegeCode) {
		return DefaultConstants.getDefaultConstantsInstance().getUserData().getPrivileges().contains(privilegeCode);
	}
}

/*
 * Keeps one process-wide holder of session values: the firm id, the user id and a UserData read
 * from the USER_PREFERENCE store, plus a call type, phone number and source object that callers
 * set and read while a call or message becomes a follow-up. The instance is created on first
 * request and reused until its static field is cleared. loadUserPreference has to run before user
 * data is read, as the home page does in onCreate; until then the user data is an empty UserData
 * with its defaults.
 */
package com.velviza.followups.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velviza.configdata.VelvizaGlobalConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Session-wide values: the signed-in user, and the number and object of a call placed from the
 * app.
 */
public class DefaultConstants {

	private static DefaultConstants defaultConstants;

	private UserData userData = new UserData();
	private String firmId;
	private String userId;
	private String callType;
	private String phoneNumber;
	private String fromObjectId;
	private String fromObjectRefId;
	private String fromObjectRefName;

	public static DefaultConstants getDefaultConstantsInstance() {
		// The first call creates the instance; every later call returns that same object until the
		// field is set back to null.
		if (defaultConstants == null) {
			defaultConstants = new DefaultConstants();
		}
		return defaultConstants;
	}

	/**
	 * Reads what sign-in left in USER_PREFERENCE. A missing date format or time zone keeps the
	 * user's defaults.
	 */
	public void loadUserPreference(Context context) {
		// Keys that are missing read as empty strings, so before sign-in the ids are "" rather
		// than null.
		SharedPreferences cache = context.getSharedPreferences("USER_PREFERENCE", Context.MODE_PRIVATE);
		VelvizaGlobalConfigData.sessionKey = cache.getString("VelvizaSession", "");
		firmId = cache.getString("firmId", "");
		userId = cache.getString("userId", "");
		// A fresh UserData is filled and only then swapped in, so its own field values act as
		// fallbacks and the previous user stays until every key has been read.
		UserData user = new UserData();
		user.setEmployeeId(cache.getString("employeeId", ""));
		user.setEmployeeName(cache.getString("employeeName", ""));
		// The fallback is the value already in the new object: MM/dd/yyyy for the date format and
		// the device zone for the time zone.
		user.setDateFormat(cache.getString("dateFormat", user.getDateFormat()));
		user.setTimeZoneCode(cache.getString("timeZoneCode", user.getTimeZoneCode()));
		user.setPrivileges(split(cache.getString("privileges", "")));
		user.setAccessObjects(split(cache.getString("accessObjects", "")));
		user.setManageObjects(split(cache.getString("manageObjects", "")));
		userData = user;
	}

	/**
	 * Splits a comma-separated stored list. For example, "121,2" gives ["121", "2"], and null or
	 * "" gives an empty list. Spaces are kept, and trailing empty items are dropped by
	 * String.split. The copy into an ArrayList makes the result growable, which Arrays.asList
	 * alone is not.
	 */
	private static List<String> split(String values) {
		if (TextUtils.isEmpty(values)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(values.split(",")));
	}

	public UserData getUserData() {
		return userData;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFromObjectId() {
		return fromObjectId;
	}

	public void setFromObjectId(String fromObjectId) {
		this.fromObjectId = fromObjectId;
	}

	public String getFromObjectRefId() {
		return fromObjectRefId;
	}

	public void setFromObjectRefId(String fromObjectRefId) {
		this.fromObjectRefId = fromObjectRefId;
	}

	public String getFromObjectRefName() {
		return fromObjectRefName;
	}

	public void setFromObjectRefName(String fromObjectRefName) {
		this.fromObjectRefName = fromObjectRefName;
	}
}

package com.velviza.configdata;

/**
 * The session key and the config data cached for the session.
 */
public class VelvizaGlobalConfigData {

	public static String sessionKey;
	public static FollowupConfigData followupConfigData;
	public static ContactConfigData contactConfigData;
	private static VelvizaGlobalConfigData velvizaGlobalConfigData;

	public static String getSessionKey() {
		return sessionKey;
	}

	/**
	 * The shared instance; it creates the follow-up config data that its callers read.
	 */
	public static VelvizaGlobalConfigData getVelvizaGlobalConfigDataInstance() {
		if (velvizaGlobalConfigData == null) {
			velvizaGlobalConfigData = new VelvizaGlobalConfigData();
		}
		if (followupConfigData == null) {
			followupConfigData = new FollowupConfigData();
		}
		return velvizaGlobalConfigData;
	}

	public static ContactConfigData getContactConfigDataInstance() {
		if (contactConfigData == null) {
			contactConfigData = new ContactConfigData();
		}
		return contactConfigData;
	}

	public static void clearContactConfigDataInstance() {
		contactConfigData = null;
	}
}

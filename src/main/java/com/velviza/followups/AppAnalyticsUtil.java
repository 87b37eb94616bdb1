package com.velviza.followups;

import com.velviza.apputil.MessageLogger;

/**
 * Stand-in for the analytics service, which is not rebuilt here: a screen name is only logged.
 * Whether one of the app's activities is in front is tracked for real.
 */
public class AppAnalyticsUtil {

	private static boolean activityVisible;

	public static void setAnalytics(String screenName) {
		MessageLogger.getLoggerInstance().log("AppAnalyticsUtil", "setAnalytics", screenName);
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}

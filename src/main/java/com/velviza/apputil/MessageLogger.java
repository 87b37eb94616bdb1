/*
 * One shared instance, made on first request, writes each message at debug level as "method:
 * message" under the caller's tag.
 */
package com.velviza.apputil;

import android.util.Log;

/**
 * Writes the app's messages to Android's log.
 */
public class MessageLogger {

	private static MessageLogger logger;

	public static MessageLogger getLoggerInstance() {
		if (logger == null) {
			logger = new MessageLogger();
		}
		return logger;
	}

	public void log(String tag, String method, String message) {
		Log.d(tag, method + ": " + message);
	}
}

package com.velviza.apputil;

import org.json.JSONException;

import java.text.ParseException;

/**
 * Receives the body of a successful request, with the tag the request was sent under.
 */
public interface OnHttpResponse {
	void onHttpResponse(String responseString, String fromObject) throws JSONException, ParseException;
}

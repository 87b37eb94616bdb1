/*
 * Performs one blocking HTTP exchange per call and reports the outcome in a Bundle instead of
 * throwing. execute encodes the parameters and resolves the URL. It then appends the query for GET
 * or writes it as a form body for POST, and reads the reply from the input stream or the error
 * stream depending on the status. Because the call blocks on network I/O, Android requires it to
 * run off the main thread.
 */
package com.velviza.httpmanager;

import android.os.Bundle;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.MessageLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request to the CRM server and answers a Bundle holding "response_code" and "data".
 * The system property "velviza.server" (an origin such as http://127.0.0.1:8080) points every
 * request at another server: relative URLs resolve against its /app/, full URLs keep their path
 * and query.
 */
public class HTTPHandler {

	public static final String SERVER_PROPERTY = "velviza.server";
	/**
	 * The value is in milliseconds and applies to both the connect phase and the read phase.
	 */
	private static final int TIMEOUT = 30000;

	public static Bundle execute(HttpRequest request) {
		Bundle bundle = new Bundle();
		HttpURLConnection connection = null;
		try {
			String query = encode(request.getParam());
			String url = resolve(request.getUrl());
			boolean isGet = request.getHttpRequestType() == HttpRequestType.GET;
			// An empty query leaves the URL as it is. A URL that already has a query gets &
			// instead of ?, so list?a=1 with b=2 becomes list?a=1&b=2.
			if (isGet && !query.isEmpty()) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(isGet ? "GET" : "POST");
			if (!isGet) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body has to be written before getResponseCode, which is the call that
				// completes the request.
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int responseCode = connection.getResponseCode();
			// A status of 400 or more puts the body on the error stream. That stream can be null,
			// in which case data is stored as null.
			InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			bundle.putInt("response_code", responseCode);
			bundle.putString("data", in == null ? null : AppCommonUtil.readStream(in));
		} catch (IOException e) {
			MessageLogger.getLoggerInstance().log("HTTPHandler", "execute", e.getMessage());
			// 0 marks a transport failure, kept apart from every real HTTP status, and no data key
			// is written.
			bundle.putInt("response_code", 0);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bundle;
	}

	static String resolve(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return (server != null ? server : AppConstants.APP_WEB_URL) + "/app/" + url;
		}
		if (server == null) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	private static String encode(ConnectionList params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (VelvizaNameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are form-encoded as UTF-8, so a space becomes + and & becomes
				// %26; a null value is sent empty, as "name=".
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}
}

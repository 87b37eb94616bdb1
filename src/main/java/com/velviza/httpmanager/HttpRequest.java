package com.velviza.httpmanager;

import android.content.Context;

/**
 * What HTTPHandler sends: the URL, its parameters and the method.
 */
public class HttpRequest {

	private Context context;
	private String url;
	private ConnectionList param = new ConnectionList();
	private HttpRequestType httpRequestType = HttpRequestType.POST;

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ConnectionList getParam() {
		return param;
	}

	public void setParam(ConnectionList param) {
		this.param = param;
	}

	public HttpRequestType getHttpRequestType() {
		return httpRequestType;
	}

	public void setHttpRequestType(HttpRequestType httpRequestType) {
		this.httpRequestType = httpRequestType;
	}
}

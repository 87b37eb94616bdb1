package com.velviza.httpmanager;

import android.content.Context;

/**
 * What HTTPHandler sends: the URL, its parameters and the method.
 */
public class HttpRequest {

	private String url;
	private ConnectionList param = new ConnectionList();
	private HttpRequestType httpRequestType = HttpRequestType.POST;

	/**
	 * A request needs no context: HTTPHandler sends it as it is.
	 */
	public void setContext(Context context) {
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

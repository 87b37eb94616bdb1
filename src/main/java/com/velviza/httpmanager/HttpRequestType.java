/*
 * The two request methods; HTTPHandler sends every non-GET request as POST.
 */
package com.velviza.httpmanager;

public enum HttpRequestType {
	GET, POST
}

/*
 * Base for the server calls of one kind of object. getAPIService is the only way to get an
 * instance, and it returns null for most ids, so callers check the result before using it. The
 * list and search methods return their result as a Bundle. The create, update, follow-up, delete,
 * restore and side-menu methods return nothing and take an OnHttpResponse for the answer.
 */
package com.velviza.apiservicelayer;

import android.content.Context;
import android.os.Bundle;

import com.velviza.apputil.AppConstants;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.httpmanager.ConnectionList;

import java.util.List;

/**
 * The server calls of one object. getAPIService picks the service of an object id.
 */
public abstract class APIService {

	/**
	 * The service of the object, or null when the object has none.
	 */
	public static APIService getAPIService(long objectId) {
		// Only the timesheets id has a service, and each call builds a new TimeSheetsAPIService,
		// so callers share no state through it.
		if (objectId == AppConstants.OBJECT_TIMESHEETS) {
			return new TimeSheetsAPIService();
		}
		// Unknown ids also end here.
		return null;
	}

	public abstract Bundle getListObjects(Context context, long objectId, String listName, int startIndex,
			List<String> columns, List<String> arguments);

	public abstract Bundle getObjectListBySearchText(Context context, int startRecord, String searchString);

	public abstract Bundle getObjectListByAdvancedSearch(Context context, int startRecord, ConnectionList connectionList);

	public abstract void createObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse,
			String methodName);

	public abstract void updateObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse,
			String methodName);

	public abstract void updateFollowUpStatus(Context context, ConnectionList connectionList,
			OnHttpResponse onHttpResponse);

	/**
	 * objectRefIdKey comes before the callback here but after it in deleteObject, so check the
	 * order at each call site.
	 */
	public abstract void deleteObjectsForever(Context context, ConnectionList connectionList, String objectRefIdKey,
			OnHttpResponse onHttpResponse);

	public abstract void deleteObject(Context context, ConnectionList connectionList, OnHttpResponse onHttpResponse,
			String objectRefIdKey);

	/**
	 * The restore call takes both the key and a methodName, in that order, before the callback.
	 */
	public abstract void restoreEnableObjects(Context context, ConnectionList connectionList, String objectRefIdKey,
			String methodName, OnHttpResponse onHttpResponse);

	public abstract void sideMenuActionOne(Context context, ConnectionList connectionList,
			OnHttpResponse onHttpResponse);

	public abstract void sideMenuActionTwo(Context context, ConnectionList connectionList,
			OnHttpResponse onHttpResponse);

	public abstract void sideMenuActionThree(Context context, ConnectionList connectionList,
			OnHttpResponse onHttpResponse);
}

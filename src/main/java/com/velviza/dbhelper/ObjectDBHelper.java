/*
 * Stores one page of a server list answer through ContentResolver URIs. For each record it upserts
 * a detail row keyed by the record id and a list row keyed by the record id and list name. Each
 * list row holds the record JSON and its value in the object's stored sort column. A page with
 * startIndex 0 first clears that list's rows, and later pages add to them.
 */
package com.velviza.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.velviza.apputil.MessageLogger;
import com.velviza.contentproviders.ListHelper;
import com.velviza.contentproviders.SortColumnsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a list answer of the server through ListProvider: a list row per record (with the list
 * identifier, the record JSON and its value in the object's sort column) and a detail row.
 */
public class ObjectDBHelper {

	private final Context context;

	public ObjectDBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Page 0 replaces the rows the list had before; one record may stand in several lists.
	 */
	public void saveObjectData(Bundle resultBundle, int startIndex, String dataKey, long objectId,
			String objectSysIdKey, String listName, Uri listUri, Uri detailUri, String listTableName) {
		ContentResolver resolver = context.getContentResolver();
		try {
			// The records array sits under dataKey inside the JSON string "data"; when it is
			// absent, nothing is cleared or written.
			JSONArray records = new JSONObject(resultBundle.getString("data")).optJSONArray(dataKey);
			if (records == null) {
				return;
			}
			if (startIndex == 0) {
				// Only rows of this list name are deleted; other lists keep their rows.
				resolver.delete(listUri, ListHelper.AppList.LIST_IDENTIFIER + " = ?", new String[] { listName });
			}
			// Read once per page, so every row of the page uses the same sort column.
			String sortColumn = getSortColumn(objectId);
			// One timestamp, in milliseconds, for all records of the page.
			String fetched = String.valueOf(System.currentTimeMillis());
			for (int index = 0; index < records.length(); index++) {
				JSONObject record = records.getJSONObject(index);
				// A record without the id key throws; the catch logs it, and rows already written
				// for this page stay.
				String refId = record.getString(objectSysIdKey);

				ContentValues detail = new ContentValues();
				detail.put(ListHelper.ViewHelper.OBJECT_REF_ID, refId);
				detail.put(ListHelper.ViewHelper.OBJECT_ID, objectId);
				detail.put(ListHelper.ViewHelper.OBJECT_DATA, record.toString());
				// Keyed by record id only, so when a record comes in several lists, the last one
				// stored sets its detail.
				upsert(resolver, detailUri, detail, ListHelper.ViewHelper.OBJECT_REF_ID + " = ?", new String[] { refId });

				ContentValues row = new ContentValues();
				row.put(ListHelper.AppList.OBJECT_REF_ID, refId);
				row.put(ListHelper.AppList.OBJECT_ID, objectId);
				row.put(ListHelper.AppList.LAST_FETCHED_DATE, fetched);
				row.put(ListHelper.AppList.LIST_IDENTIFIER, listName);
				row.put(ListHelper.AppList.SUMMARY_DATA_JSON, record.toString());
				// Null when no sort column is stored or the record lacks that field; the NUMERIC
				// column makes "12" sort as a number.
				row.put(ListHelper.AppList.SORT_FIELD_VALUE, sortColumn == null ? null : record.optString(sortColumn, null));
				upsert(resolver, listUri, row, ListHelper.AppList.OBJECT_REF_ID + " = ? AND "
						+ ListHelper.AppList.LIST_IDENTIFIER + " = ?", new String[] { refId, listName });
			}
		} catch (JSONException e) {
			MessageLogger.getLoggerInstance().log("ObjectDBHelper", "saveObjectData " + listTableName, e.getMessage());
		}
	}

	private static void upsert(ContentResolver resolver, Uri uri, ContentValues values, String where, String[] args) {
		// Inserts only when the update matched no row.
		if (resolver.update(uri, values, where, args) == 0) {
			resolver.insert(uri, values);
		}
	}

	private static String getSortColumn(long objectId) {
		Cursor cursor = new ListSortDBHelper().selectSortColumByObjectId(objectId);
		String sortColumn = null;
		// No sort row for the object means null, so no sort value is stored.
		if (cursor.moveToFirst()) {
			sortColumn = cursor.getString(cursor.getColumnIndex(SortColumnsHelper.SORT_COLUMN));
		}
		cursor.close();
		return sortColumn;
	}
}

/*
 * Defines the provider authority, the fixed table names, their content URIs and the column-name
 * constants that ListProvider matches requests against. Per-object list and detail tables are
 * named by adding the object id to a fixed prefix. The URI builders reuse those same names, so a
 * URI's path is exactly the table name that ListProvider resolves it to.
 */
package com.velviza.contentproviders;

import android.net.Uri;

/**
 * Represents the class which holds all the tables used in ListProvider and content URI for
 * accessing the ListProvider.
 */
public class ListHelper {

	public static final String AUTHORITIES = "com.velviza.followups";

	public static final String TABLE_CALL_LOG_LIST = "calllog_list";
	public static final String TABLE_EVENT_LIST = "event_list";
	public static final String TABLE_TASK_LIST = "task_list";
	public static final String TABLE_FOLLOWUPS_LIST = "followups_list";
	public static final String TABLE_NOTES_LIST = "notes_list";
	public static final String TABLE_DOCUMENT_LIST = "document_list";
	public static final String TABLE_MYAGENDA_LIST = "myagenda_list";
	public static final String TABLE_TERRITORY_LIST = "territory_list";

	public static final Uri CALLLOG_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_CALL_LOG_LIST);
	public static final Uri EVENT_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_EVENT_LIST);
	public static final Uri TASK_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_TASK_LIST);
	public static final Uri FOLLOWUPS_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_FOLLOWUPS_LIST);
	public static final Uri NOTES_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_NOTES_LIST);
	public static final Uri DOCUMENT_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_DOCUMENT_LIST);
	public static final Uri MY_AGENDA_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_MYAGENDA_LIST);
	public static final Uri TERRITORY_LIST_URI = Uri.parse("content://"
			+ AUTHORITIES + "/" + TABLE_TERRITORY_LIST);

	public ListHelper() {

	}

	public static Uri getContentListUri(Long objectId) {
		return Uri.parse("content://" + AUTHORITIES + "/"
				+ getListTableName(objectId));
	}

	public static Uri getContentDetailUri(Long objectId) {
		return Uri.parse("content://" + AUTHORITIES + "/"
				+ getDetailTableName(objectId));
	}

	/**
	 * A null id yields "list_objects_null" by string concatenation. ListProvider detects list
	 * tables by the "list_objects_" prefix and replaces "list" with "detail" to find the paired
	 * table, so this prefix and the detail prefix must stay aligned.
	 */
	public static String getListTableName(Long objectId) {
		return "list_objects_" + objectId;
	}

	public static String getDetailTableName(Long objectId) {
		return "detail_objects_" + objectId;
	}

	public class ViewHelper {
		/**
         * The object reference id of an object.
         */
		public static final String OBJECT_REF_ID = "_id";
		/**
         * The object id of an object.
         */
		public static final String OBJECT_ID = "object_id";
		/**
         * The JSON data of an object.
         */
		public static final String OBJECT_DATA = "object_data";

	}

	/**
	 * LIST_IDENTIFIER names the column that ListProvider's sorted join filters on.
	 * SUMMARY_DATA_JSON shares the "object_data" column name with ViewHelper.OBJECT_DATA.
	 */
	public static final class AppList {

		public static final String OBJECT_REF_ID = "_id";
		public static final String OBJECT_ID = "object_id";
		public static final String LAST_FETCHED_DATE = "last_query_date";
		public static final String LIST_IDENTIFIER = "list_identifier";
		public static final String SUMMARY_DATA_JSON = "object_data";
		public static final String SORT_FIELD_VALUE = "sort_field_value";
	}

	public static final class TerritoryHelper {

		public static final String _ID = "_id";
		public static final String TERRITORY_ID = "territory_id";
		public static final String TERRITORY_NAME = "territory_name";
		public static final String PARENT_TERRITORY_ID = "parent_territory_id";
		public static final String HAS_CHILD = "has_child";
		public static final String IS_ENABLED = "is_enabled";
	}
}

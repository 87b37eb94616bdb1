package com.velviza.common;

import android.content.Context;
import android.database.Cursor;

import com.velviza.apputil.AppUtil;

/**
 * The sort columns an object's lists may be sorted by.
 */
public class ListSortHelper {

	private final Context context;

	public ListSortHelper(Context context) {
		this.context = context;
	}

	/**
	 * A cursor of _id, sort_column and sort_column_name; row 0 means no sort column.
	 */
	public Cursor getSortColumns(long objectId) {
		return new AppUtil(context).getHomeViewsInstance(objectId).getSortColumns();
	}
}

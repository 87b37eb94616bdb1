package com.velviza.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velviza.contentproviders.SortColumnsHelper;

/**
 * Reads and writes an object's sort row in object_sort_column. The database is the one
 * ListProvider opened when the app started.
 */
public class ListSortDBHelper {

	private final SQLiteDatabase db = DBHelper.getInstance(null).getWritableDatabase();

	public Cursor selectSortColumByObjectId(long objectId) {
		return db.query(SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN, null, SortColumnsHelper.OBJECT_ID + " = ?",
				new String[] { String.valueOf(objectId) }, null, null, null);
	}

	public void insertUpdateSortField(ContentValues values, long objectId) {
		int updated = db.update(SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN, values, SortColumnsHelper.OBJECT_ID + " = ?",
				new String[] { String.valueOf(objectId) });
		if (updated == 0) {
			db.insert(SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN, null, values);
		}
	}
}

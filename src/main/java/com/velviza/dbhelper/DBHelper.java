/*
 * Holds one SQLiteOpenHelper for the process. On creation it makes, for each object, a list table
 * and a detail table, a list table for each activity list, plus the territory and per-object sort
 * tables. On any version change it drops every user table and creates the schema again, so all
 * stored rows are lost.
 */
package com.velviza.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velviza.apputil.AppConstants;
import com.velviza.contentproviders.ListHelper;
import com.velviza.contentproviders.SortColumnsHelper;

/**
 * The app's database: every table ListProvider serves.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The first getInstance call creates it; later calls return it unchanged.
	 */
	private static DBHelper dbHelper;

	/**
	 * Each of these objects gets both a list table and a detail table.
	 */
	private static final Long[] OBJECTS = { AppConstants.OBJECT_CONTACTS, AppConstants.OBJECT_CUSTOMERS,
			AppConstants.OBJECT_LEADS, AppConstants.OBJECT_OPPORTUNITIES, AppConstants.OBJECT_EMAIL,
			AppConstants.OBJECT_CASES, AppConstants.OBJECT_EXPENSE_REPORT, AppConstants.OBJECT_INVOICE,
			AppConstants.OBJECT_ESTIMATES, AppConstants.OBJECT_WORKODERS, AppConstants.OBJECT_TIMESHEETS };

	/**
	 * These get a list table only, with no detail table.
	 */
	private static final String[] ACTIVITY_LISTS = { ListHelper.TABLE_CALL_LOG_LIST, ListHelper.TABLE_EVENT_LIST,
			ListHelper.TABLE_TASK_LIST, ListHelper.TABLE_FOLLOWUPS_LIST, ListHelper.TABLE_NOTES_LIST,
			ListHelper.TABLE_DOCUMENT_LIST, ListHelper.TABLE_MYAGENDA_LIST };

	/**
	 * The shared helper; the context is used only the first time.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			// Keeps the application context so that no activity is held. ListSortDBHelper calls
			// with null, so a call with a real context must come first.
			dbHelper = new DBHelper(context.getApplicationContext());
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		super(context, AppConstants.DATABASE_NAME, null, AppConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Long objectId : OBJECTS) {
			createListTable(db, ListHelper.getListTableName(objectId));
			// Keyed by the record id alone: one detail row per record, however many lists it
			// stands in.
			db.execSQL("CREATE TABLE " + ListHelper.getDetailTableName(objectId) + " ("
					+ ListHelper.ViewHelper.OBJECT_REF_ID + " INTEGER PRIMARY KEY, "
					+ ListHelper.ViewHelper.OBJECT_ID + " INTEGER, "
					+ ListHelper.ViewHelper.OBJECT_DATA + " TEXT)");
		}
		for (String table : ACTIVITY_LISTS) {
			createListTable(db, table);
		}
		db.execSQL("CREATE TABLE " + ListHelper.TABLE_TERRITORY_LIST + " ("
				+ ListHelper.TerritoryHelper._ID + " INTEGER PRIMARY KEY, "
				+ ListHelper.TerritoryHelper.TERRITORY_ID + " INTEGER, "
				+ ListHelper.TerritoryHelper.TERRITORY_NAME + " TEXT, "
				+ ListHelper.TerritoryHelper.PARENT_TERRITORY_ID + " INTEGER, "
				+ ListHelper.TerritoryHelper.HAS_CHILD + " TEXT, "
				+ ListHelper.TerritoryHelper.IS_ENABLED + " TEXT)");
		// The object id is the key, so each object has at most one sort row.
		db.execSQL("CREATE TABLE " + SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN + " ("
				+ SortColumnsHelper.OBJECT_ID + " INTEGER PRIMARY KEY, "
				+ SortColumnsHelper.SORT_COLUMN + " TEXT, "
				+ SortColumnsHelper.SORT_COLUMN_NAME + " TEXT, sort_order TEXT)");
	}

	/**
	 * A record may stand in several lists, so a list row is keyed by the record and its list.
	 */
	private static void createListTable(SQLiteDatabase db, String table) {
		// Both columns form the key, so each record appears at most once per list identifier.
		db.execSQL("CREATE TABLE " + table + " ("
				+ ListHelper.AppList.OBJECT_REF_ID + " INTEGER, "
				+ ListHelper.AppList.OBJECT_ID + " INTEGER, "
				+ ListHelper.AppList.LAST_FETCHED_DATE + " TEXT, "
				+ ListHelper.AppList.LIST_IDENTIFIER + " TEXT, "
				+ ListHelper.AppList.SUMMARY_DATA_JSON + " TEXT, "
				// NUMERIC: values that read as numbers compare as numbers, the others as text.
				+ ListHelper.AppList.SORT_FIELD_VALUE + " NUMERIC, "
				+ "PRIMARY KEY (" + ListHelper.AppList.OBJECT_REF_ID + ", " + ListHelper.AppList.LIST_IDENTIFIER + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Lists every table except Android's own and SQLite's internal ones.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'", null);
		while (tables.moveToNext()) {
			// Tables not made by onCreate are dropped too.
			db.execSQL("DROP TABLE IF EXISTS " + tables.getString(0));
		}
		tables.close();
		onCreate(db);
	}
}

package com.velviza.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velviza.apputil.AppConstants;
import com.velviza.dbhelper.DBHelper;

/**
 * The class which extends ContentProvider that provides a list of object and
 * detail data to be shown in list views and detail views.
 * 
 * @category ContentProvider for list and detail tables.
 */
public class ListProvider extends ContentProvider {

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		/*
		* Matches URI case for accessing list and detail tables of contacts
		* object.
		*/
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_CONTACTS),1);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_CONTACTS),2);

		/*
		 * Matches URI case for accessing list and detail tables of customers
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_CUSTOMERS),3);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_CUSTOMERS),4);

		/*
		 * Matches URI case for accessing list and detail tables of leads
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_LEADS), 5);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_LEADS), 6);

		/*
		 * Matches URI case for accessing list and detail tables of
		 * opportunities object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_OPPORTUNITIES), 7);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_OPPORTUNITIES), 8);

		/*
		 * Matches URI case for accessing list and detail tables of email
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_EMAIL), 9);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_EMAIL), 10);

		/*
		 * Matches URI case for accessing list tables of call log.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.TABLE_CALL_LOG_LIST, 11);

		/*
		 * Matches URI case for accessing list tables of events.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_EVENT_LIST,12);

		/*
		 * Matches URI case for accessing list tables of tasks.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_TASK_LIST, 13);

		/*
		 * Matches URI case for accessing list tables of follow ups.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.TABLE_FOLLOWUPS_LIST, 14);

		/*
		 * Matches URI case for accessing list tables of notes.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.TABLE_NOTES_LIST,15);

		/*
		 * Matches URI case for accessing list tables of document.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.TABLE_DOCUMENT_LIST, 16);

		/*
		 * Matches URI case for accessing list tables of myagenda.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.TABLE_MYAGENDA_LIST, 17);

		/*
		 * Matches URI case for accessing list tables of territory.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.TABLE_TERRITORY_LIST, 18);

		/*
		 * Matches URI case for accessing the object sort column table.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN, 19);

		/*
		 * Matches URI case for accessing list and detail tables of cases object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_CASES),20);
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getDetailTableName(AppConstants.OBJECT_CASES),21);

		/*
		 * Matches URI case for accessing list and detail tables of expense
		 * report.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES, ListHelper.getListTableName(AppConstants.OBJECT_EXPENSE_REPORT), 22);
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getDetailTableName(AppConstants.OBJECT_EXPENSE_REPORT), 23);

		/*
		 * Matches URI case for accessing list and detail tables of invoice
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getListTableName(AppConstants.OBJECT_INVOICE), 24);
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getDetailTableName(AppConstants.OBJECT_INVOICE), 25);

		/*
		 * Matches URI case for accessing list and detail tables of estimates
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getListTableName(AppConstants.OBJECT_ESTIMATES), 26);
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getDetailTableName(AppConstants.OBJECT_ESTIMATES), 27);

		/*
		 * Matches URI case for accessing list and detail tables of workorders
		 * object.
		 */
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getListTableName(AppConstants.OBJECT_WORKODERS), 28);
		sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getDetailTableName(AppConstants.OBJECT_WORKODERS), 29);

		/*
		 * Matches URI case for accessing list and detail tables of timesheets
		 * object.
		 */
        sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getListTableName(AppConstants.OBJECT_TIMESHEETS), 30);
        sUriMatcher.addURI(ListHelper.AUTHORITIES,ListHelper.getDetailTableName(AppConstants.OBJECT_TIMESHEETS), 31);

    }

    private SQLiteDatabase db;

    @Override
	public boolean onCreate() {
	   DBHelper mDbHelper = DBHelper.getInstance(getContext());
       db  = mDbHelper.getWritableDatabase();
		return (db == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		String tableName = getTableName(uri);
		if (tableName != null) {
		    /**
             * Query for list and detail tables.
             */
		    if(sortOrder!=null && tableName.contains("list_objects_") && !uri.toString().equals(ListHelper.getContentListUri(AppConstants.OBJECT_EMAIL).toString())) {
                String detailTableName = tableName.replace("list", "detail");
                String selectionQuery = "SELECT * "+" FROM "+ tableName + " JOIN "+ detailTableName+" ON "+detailTableName+"._id = "+tableName+"._id"+" WHERE "+tableName+".list_identifier = ? ORDER BY "+sortOrder +";";
                cursor = db.rawQuery(selectionQuery,new String[]{String.valueOf(selectionArgs[0])});

            }
            else {
               cursor = db.query(tableName, projection, selection,selectionArgs, null, null, sortOrder);
             }

		}

		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		String tableName = getTableName(uri);
		if (tableName != null) {
			rowID = db.insert(tableName, null, values);
		}
		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}

		throw new SQLException("Failed to add a record into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String tableName = getTableName(uri);
		if (tableName != null) {
			count = db.delete(tableName, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
		int count = 0;
		String tableName = getTableName(uri);
		if (tableName != null) {
			count = db.update(tableName, values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Get the table name based on URI.
	 * 
	 * @param uri The request URI.
	 * @return The table name based on URI
	 */
	private String getTableName(Uri uri) {
		int uriCode = sUriMatcher.match(uri);
		String tableName = null;

		switch (uriCode) {

		/*
		 * Matches URI case for accessing list and detail tables of contacts
		 * object.
		 */
		case 1:
			tableName = ListHelper.getListTableName(AppConstants.OBJECT_CONTACTS);
			break;
		case 2:
			tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_CONTACTS);
			break;

		/*
		 * Matches URI case for accessing list and detail tables of customers
		 * object.
		 */
		case 3:
			tableName = ListHelper.getListTableName(AppConstants.OBJECT_CUSTOMERS);
			break;
		case 4:
			tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_CUSTOMERS);
			break;

		/*
		 * Matches URI case for accessing list and detail tables of leads
		 * object.
		 */
		case 5:
			tableName = ListHelper.getListTableName(AppConstants.OBJECT_LEADS);
			break;
		case 6:
			tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_LEADS);
			break;

		/*
		 * Matches URI case for accessing list and detail tables of
		 * opportunities object.
		 */
		case 7:
			tableName = ListHelper.getListTableName(AppConstants.OBJECT_OPPORTUNITIES);
			break;
		case 8:
			tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_OPPORTUNITIES);
			break;

		/*
		 * Matches URI case for accessing list and detail tables of email
		 * object.
		 */
		case 9:
			tableName = ListHelper.getListTableName(AppConstants.OBJECT_EMAIL);
			break;
		case 10:
			tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_EMAIL);
			break;

		/*
		 * Matches URI case for accessing list tables of call log.
		 */
		case 11:
			tableName = ListHelper.TABLE_CALL_LOG_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of events.
		 */
		case 12:
			tableName = ListHelper.TABLE_EVENT_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of tasks.
		 */
		case 13:
			tableName = ListHelper.TABLE_TASK_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of follow ups.
		 */
		case 14:
			tableName = ListHelper.TABLE_FOLLOWUPS_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of notes.
		 */
		case 15:
			tableName = ListHelper.TABLE_NOTES_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of document.
		 */
		case 16:
			tableName = ListHelper.TABLE_DOCUMENT_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of myagenda.
		 */
		case 17:
			tableName = ListHelper.TABLE_MYAGENDA_LIST;
			break;

		/*
		 * Matches URI case for accessing list tables of territory.
		 */
		case 18:
			tableName = ListHelper.TABLE_TERRITORY_LIST;
			break;

        /*
		 * Matches URI case for accessing the object sort column table.
		 */
		case 19:
			tableName = SortColumnsHelper.TABLE_OBJECT_SORT_COLUMN;
			break;

        /*
         * Matches URI case for accessing list and detail tables of cases
         * object.
         */
        case 20:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_CASES);
            break;
        case 21:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_CASES);
            break;

        /*
         * Matches URI case for accessing list and detail tables of expense
         * report.
         */
        case 22:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_EXPENSE_REPORT);
            break;
        case 23:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_EXPENSE_REPORT);
            break;

        /*
         * Matches URI case for accessing list and detail tables of invoice
         * object.
         */
        case 24:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_INVOICE);
            break;
        case 25:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_INVOICE);
            break;

        /*
         * Matches URI case for accessing list and detail tables of estimates
         * object.
         */
        case 26:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_ESTIMATES);
            break;
        case 27:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_ESTIMATES);
            break;

        /*
         * Matches URI case for accessing list and detail tables of workorders
         * object.
         */
        case 28:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_WORKODERS);
            break;
        case 29:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_WORKODERS);
            break;

        /*
         * Matches URI case for accessing list and detail tables of timesheets
         * object.
         */
        case 30:
            tableName = ListHelper.getListTableName(AppConstants.OBJECT_TIMESHEETS);
            break;
        case 31:
            tableName = ListHelper.getDetailTableName(AppConstants.OBJECT_TIMESHEETS);
            break;

		}

		return tableName;
	}

}

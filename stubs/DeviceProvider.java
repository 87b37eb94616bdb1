// Stand-in for the device's call log (content://call_log/calls) and SMS inbox (content://sms/inbox)
// providers, which Robolectric does not have: an in-memory SQLite table per URI, filled by a run's or
// a test's own calls and messages.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

public class DeviceProvider extends ContentProvider {

    public static final Uri CALLS = Uri.parse("content://call_log/calls");
    public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    private SQLiteDatabase db;

    /** Registers the call log and the SMS inbox with the app's content resolver. */
    public static void register() {
        Robolectric.setupContentProvider(DeviceProvider.class, "call_log");
        Robolectric.setupContentProvider(DeviceProvider.class, "sms");
    }

    public static void addCall(Context context, String number, String name, int type, long date, long duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        call.put(CallLog.Calls.NEW, 1);
        context.getContentResolver().insert(CALLS, call);
    }

    public static void addSms(Context context, String address, String person, String body, long date) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("person", person);
        sms.put("body", body);
        sms.put("date", date);
        context.getContentResolver().insert(SMS_INBOX, sms);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                + " date INTEGER, duration INTEGER, new INTEGER)");
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER)");
        return true;
    }

    /**
     * Only the first path segment is read, so a URI with a row id appended, such as the one insert
     * returns, acts on the whole table here; the platform call log and SMS providers limit it to
     * that row.
     */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!"calls".equals(table) && !"inbox".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    /**
     * Gives null for every URI; the platform call log and SMS providers return the MIME type of
     * their calls or messages.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}

/*
 * Holds the app's shared settings in static fields: server result code, account and provider
 * identifiers, display names of the supported apps, numeric object and activity ids, database name
 * and version, query fragments, paging sizes and format strings. Two static initializers fill the
 * mutable lists `implementedApps` and `appList` once, when the class is first loaded. Other
 * classes read these values directly, so the type of each field and the exact text of each string
 * must stay as they are.
 */
package com.velviza.apputil;

import com.velviza.followups.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide constants.
 *
 */
public class AppConstants {

	// Server status codes
	public static final int RESULT_SUCCESS = 200;

	/**
	 * Display name shown as the application's title.
	 */
	public static final String APP_NAME = "Velviza";

	public static final String ARTICLE_URL = "http://www.velviza.com/answers/questions/13565/how-to-access-the-velviza-mobile-follow-ups-from-android-version-4-3-or-lower";
	/**
	 * Each START/END pair marks one character range, with START first and END second.
	 */
	public static final int ARTICLE_URL_SPAN_START = 150;
	public static final int ARTICLE_URL_SPAN_END = 157;
	public static final int SETTINGS_URL_SPAN_START = 34;
	public static final int SETTINGS_URL_SPAN_END = 45;
	/* Constants for Account manager */
	public static final String ACCOUNT_TYPE = "com.velviza.followups";
	/**
	 * The account type and the token type share one string with the provider authority.
	 */
	public static final String AUTHTOKEN_TYPE = "com.velviza.followups";

	// Velviza Apps Names
	public static final String APP_NAME_CUSTOMERS = "Customers";
	/**
	 * These names are matched as exact strings, so their case and spacing matter.
	 */
	public static final String APP_NAME_CONTACTS = "Contacts";
	public static final String APP_NAME_LEADS = "Leads";
	public static final String APP_NAME_OPPORTUNITIES = "Opportunities";
	public static final String APP_NAME_INVOICES = "Invoices";
	public static final String APP_NAME_ESTIMATES = "Estimates";
	public static final String APP_NAME_CASES = "Cases";
	public static final String APP_NAME_EXPENSE_REPORT = "Expense Reports";
    public static final String APP_NAME_TIME_SHEET = "Timesheets";
	public static final String APP_NAME_WORK_ORDER = "Work orders";
    // Activities
	public static final String ACTIVITY_NAME_EVENTS = "Events";
	public static final String ACTIVITY_NAME_TASKS = "Tasks";
	public static final String ACTIVITY_NAME_CALL_LOGS = "CallLogs";
	public static final String ACTIVITY_NAME_FOLLOW_UPS = "FollowUps";

	public static final String APP_WEB_URL = "https://www.velviza.com";
	public static final String APP_URL = "velviza.com";

	public static final String APP_SUPPORT_EMAIL_ID = "support@velviza.com";
	public static final String APP_SUPPORT_PHONE_NUMBER = "1-855-345-2777";

	public static final String APP_SETTING_NAME = "Follow Ups";
    /**
     * The list is public, static and not final, so any caller can add to it, remove from it or
     * replace it. The order of the add calls below is the order in which callers iterate.
     */
    public static List<String> implementedApps = new ArrayList<String>();

	static {
		// This block runs once, when the class is loaded, and fills the list before any code can
		// read it.
		implementedApps.add(APP_NAME_CUSTOMERS);
		implementedApps.add(APP_NAME_CONTACTS);
		implementedApps.add(APP_NAME_LEADS);
		implementedApps.add(APP_NAME_OPPORTUNITIES);
		implementedApps.add(APP_NAME_CASES);
		implementedApps.add(APP_NAME_EXPENSE_REPORT);
		implementedApps.add("Invoice");
		implementedApps.add(APP_NAME_ESTIMATES);
        implementedApps.add(APP_NAME_WORK_ORDER);
        implementedApps.add(APP_NAME_TIME_SHEET);
	}

	public static final String ATTENDEES_AND_ASSOCIATION = "AttendeesAndAssociation";

	// Object Ids
	public static final Long OBJECT_CUSTOMERS = 3L;
	/**
	 * These ids are boxed `Long` values, so compare them with `equals`. With `==`, small values
	 * such as 3 may match through the `Long` cache, but larger ones such as 155 may not.
	 */
	public static final Long OBJECT_CONTACTS = 2L;
	public static final Long OBJECT_OPPORTUNITIES = 11L;
	public static final Long OBJECT_LEADS = 4L;
	public static final Long OBJECT_EXPENSE_REPORT = 16L;
	public static final Long OBJECT_INVOICE = 33L;
	public static final Long OBJECT_ESTIMATES = 155L;
	public static final Long OBJECT_EMPLOYEE = 8L;
	public static final Long OBJECT_CASES = 59L;
	public static final Long OBJECT_ACTIVITIES = 6L;
	public static final Long OBJECT_PROJECTS = 88L;
	public static final Long OBJECT_EMAIL = 177L;
	public static final Long OBJECT_ITEMS = 13L;
	public static final Long OBJECT_ORDERS = 12L;
    public static final Long OBJECT_WORKODERS = 57L;
	public static final Long OBJECT_TIMESHEETS = 121L;

	// Activity Object Ids
	public static final Long ACTIVITY_TASK = 30L;
	/**
	 * Activity types have their own set of ids alongside the object ids above.
	 */
	public static final Long ACTIVITY_EVENT = 412L;
	public static final Long ACTIVITY_CALLLOG = 413L;
	public static final Long ACTIVITY_FOLLOWUP = 414L;
    public static final Long ACTIVITY_NOTE = 7L;


	public static final int DATABASE_VERSION = 9;
	public static final String DATABASE_NAME = "velviza";

	/**
	 * The content provider authority reuses the same package-style string as the account type.
	 */
	public static final String APP_PROVIDER_AUTHORITIES = "com.velviza.followups";
	/**
	 * The `vnd.android.cursor.item/` prefix is Android's MIME form for a single row, not a
	 * directory of rows.
	 */
	public static final String MIME_PROFILE = "vnd.android.cursor.item/vnd.velviza.profile";

	// Database Content Types
	public static final String DATA_PID = "data1";
	/**
	 * Generic column names under which profile rows store their fields.
	 */
	public static final String DATA_SUMMARY = "data2";
	public static final String DATA_DETAIL = "data3";

	public static final String AFL_CODE = null;
	public static final String DRAWABLE = "drawable";

	// App type query parameters
	public static final String CUSTOMERS_TYPE = "&ac=customers";
	/**
	 * Each fragment begins with `&`, so it is appended to a URL that already has a query string.
	 */
	public static final String CONTACTS_TYPE = "&ac=contacts";
	public static final String LEADS_TYPE = "&ac=leads";
	public static final String OPPORTUNITY_TYPE = "&ac=opportunities";
	public static final String ESTIMATES_TYPE = "&ac=estimates";
	public static final String EXPENSE_REPORTS_TYPE = "&ac=expense_reports";
	public static final String ACTIVITIES_TYPE = "&ac=common";
	public static final String CASES_TYPE = "&ac=cases";
	public static final String TIME_SHEET_TYPE = "&ac=timesheets";

	/**
	 * Despite the name, this holds a generated drawable resource id, not a URL.
	 */
	public static final int NO_ICON_IMAGE_URL = R.drawable.noicon;
	// No of Records
	public static final int NUM_RECORDS_APP = 50;
	/**
	 * Separate page sizes; which one is used depends on the caller.
	 */
	public static final int NUM_RECORDS = 25; // Number of default records to be
												// fetched from the server.

    /* Time interval in milliseconds. */
	public static final Long TIME_INTERVAL = 5 * 60 * 1000L;

	public static final int INVOICE_BUNDLEID = 1000;
	public static final int TIMESHEETS_BUNDLEID = 1007;
	public static final int WORKORDERS_BUNDLEID = 1010;
	public static final int EXPENSE_REPORTS_BUNDLEID = 1015;

    // type of Email pane
    public static final String REPLY = "Reply";
    public static final String REPLY_ALL = "ReplyAll";
    public static final String FORWARD = "Forward";

    /**
     * `SimpleDateFormat` pattern for a 12-hour clock with an AM/PM marker, for example "3:05 PM".
     */
    public static final String TIME_FORMAT = "h:mm a";
	public static List<String> appList = new ArrayList<String>();
	static {
		// Starts with a single entry; callers may add more at run time.
		appList.add("Activities");
	}
	/**
	 * Starts empty and is filled only by other code.
	 */
	public static List<String> appCodeList = new ArrayList<String>();

	/**
	 * Single-letter flag values for yes/no fields.
	 */
	public static final String YES = "Y";
	public static final String NO = "N";

}

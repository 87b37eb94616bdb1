/*
 * Drives the timesheet list screens through Robolectric against the stub CRM server held in the
 * inherited server field. It checks the status tabs, paging, sorting and the arguments each tab
 * carries, and it checks the content provider that stores list rows and their details. Most tests
 * start the home activity and open a ListOptionTabList. They take each tab's ObjectList from the
 * pager adapter with page, then read the rendered row texts through the ListView's adapter with
 * shown. Assertions poll with waitFor, and the main looper is idled after clicks, dialogs and
 * fragment switches so that posted work runs before views are read.
 */
package com.velviza.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.apiservicelayer.APIService;
import com.velviza.contentproviders.ListHelper;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.data.DefaultConstants;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server, app, startHome, openEntry and waitFor members used below are not declared here, so
 * they come from AppTestBase.
 */
public class TimesheetTabsTest extends AppTestBase {

	/**
	 * Content URI of the stored list rows for object 121, which these tests treat as the timesheet
	 * object whose tabs run from Draft to Rejected.
	 */
	private static final Uri LIST = ListHelper.getContentListUri(121L);

	@Test
	public void showsTimesheetsOfEachStatusTab() throws Exception {
		// remove(3) drops the element at index 3 of the JSON array, so the Rejected tab ends up
		// with no rows and later shows the no-data text.
		server.getTimesheets().remove(3); // the only rejected one
		// Ids 401 to 451 give 51 Draft timesheets; together with the five left from the data file
		// that makes the 56.
		for (int id = 401; id <= 451; id++) { // 56 in all, more than a page
			server.getTimesheets().put(new JSONObject().put("timesheetId", id).put("employeeName", "Extra " + id)
					.put("statusId", 1).put("startDate", "2025-04-01"));
		}
		VelvizaHomePage home = startHome();
		ListOptionTabList tabs = openEntry(home, 3, "ListOptionTabList");
		assertEquals("By Status", home.getActionBar().getTitle());
		// The tab layout's first child holds one view per tab, and each of those keeps its title
		// in android.R.id.text1.
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.stl_activities)).getChildAt(0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			names.add(((TextView) strip.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
		}
		assertEquals(Arrays.asList("All", "Draft", "Submitted", "Approved", "Rejected"), names);
		ObjectList all = page(tabs, 0);
		// Page 0 is the All tab, and the first load is expected to stop at 50 rows.
		waitFor(() -> shown(all, R.id.item_top_left).size() == 50);
		assertEquals(Arrays.asList("Sam Lee", "Alex Morgan", "Alex Morgan", "Priya Nair", "Sam Lee"),
				shown(all, R.id.item_top_left).subList(0, 5));
		((ListView) all.getView().findViewById(R.id.common_list)).setSelection(49); // scrolled to the end
		// Selecting the last of the 50 rows is expected to fetch the next page, starting at index
		// 50, which brings in the remaining 6 rows; the last of them is the highest extra id, 451.
		waitFor(() -> shown(all, R.id.item_top_left).size() == 56);
		assertEquals("Extra 451", shown(all, R.id.item_top_left).get(55));

		// Index 3 of the strip is the Approved tab, and it is expected to hold two rows.
		strip.getChildAt(3).performClick();
		assertShows(page(tabs, 3), R.id.item_top_left, "Alex Morgan", "Sam Lee");
		strip.getChildAt(4).performClick();
		// The looper is idled so the Rejected page exists before its no_data view is looked up.
		shadowOf(getMainLooper()).idle();
		TextView noData = (TextView) page(tabs, 4).getView().findViewById(R.id.no_data);
		// The Rejected list is empty after the removal above, so only the no-data view becomes
		// visible.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("No timesheets found.", noData.getText().toString());
	}

	/**
	 * The first checks give the unsorted order of the All and Submitted tabs. Sorting is then
	 * chosen from the menu, and the Submitted tab is expected to take the new order once it is
	 * shown.
	 */
	@Test
	public void sortsTheListAsChosen() {
		VelvizaHomePage home = startHome();
		ListOptionTabList tabs = openEntry(home, 3, "ListOptionTabList");
		ObjectList all = page(tabs, 0);
		assertShows(all, R.id.item_top_left, "Priya Nair", "Sam Lee", "Alex Morgan", "Alex Morgan", "Priya Nair", "Sam Lee");
		assertShows(page(tabs, 2), R.id.item_top_left, "Sam Lee", "Priya Nair");

		shadowOf(home).clickMenuItem(R.id.action_sort);
		// The dialog is looked up in the tab list's child fragment manager because that is where
		// the menu action is expected to open it.
		choose(tabs.getChildFragmentManager(), 2, 1); // Employee, Ascending
		assertShows(all, R.id.item_top_left, "Alex Morgan", "Alex Morgan", "Priya Nair", "Priya Nair", "Sam Lee", "Sam Lee");
		((ViewPager) tabs.getView().findViewById(R.id.vp_activities)).setCurrentItem(2); // another tab takes it when shown
		assertShows(page(tabs, 2), R.id.item_top_left, "Priya Nair", "Sam Lee");
	}

	/**
	 * Three detail rows and three list rows are inserted directly, and the joined query is checked
	 * without any screen.
	 */
	@Test
	public void providerJoinsListRowsToTheirDetailsInSortOrder() {
		ContentResolver resolver = app.getContentResolver();
		for (int id = 1; id <= 3; id++) {
			ContentValues values = new ContentValues();
			values.put("_id", id);
			// The detail row is inserted before the list fields are added, so it carries only its
			// _id.
			resolver.insert(ListHelper.getContentDetailUri(121L), values);
			// The list row reuses _id = id, which ties it to the detail row just inserted; ids 1
			// and 2 go to list L and id 3 to list M.
			values.put("list_identifier", id < 3 ? "L" : "M");
			// For ids 1, 2 and 3, "acb".substring(id - 1, id) gives "a", "c" and "b".
			values.put("sort_field_value", "acb".substring(id - 1, id));
			resolver.insert(LIST, values);
		}
		// The selection is null and there is one argument, "L", which the provider is expected to
		// use as the list identifier. The order names the list table's column, so id 3 ("b", list
		// M) drops out and DESC gives c then a.
		Cursor cursor = resolver.query(LIST, null, null, new String[] { "L" }, "list_objects_121.sort_field_value DESC");
		assertEquals(9, cursor.getColumnCount()); // both tables' columns
		List<String> found = new ArrayList<>();
		while (cursor.moveToNext()) {
			found.add(cursor.getString(cursor.getColumnIndex("sort_field_value")));
		}
		assertEquals(Arrays.asList("c", "a"), found);
	}

	/**
	 * Each expected string joins the tab titles, the first page's keys and values lists, and its
	 * listIdentifierId. For object 121 the first tab, All, carries keys [tab, statusId] and values
	 * [BY_STATUS, -1]. For object 59 there is a single key with the value -2 and no tab key.
	 */
	@Test
	public void tabsCarryTheirListArguments() {
		VelvizaHomePage home = startHome();
		assertEquals("All,Draft,Submitted,Approved,Rejected [tab, statusId][BY_STATUS, -1]By Status : -1",
				tabs(home, 121, "By Status"));
		assertEquals("All,Open,Closed [caseStatusId][-2]By Status : -2", tabs(home, 59, "By Status"));
		assertEquals("Draft,Paid [tab, tabId][by-status, DRAFT]By Status : 1", tabs(home, 33, "By Status"));
		assertEquals("All,New,Completed [tab, statusId][by-status, -1]By Status : -1", tabs(home, 57, "By Status"));
		assertEquals("All,High,Low [casePriorityId][-2]By Priority : -2", tabs(home, 59, "By Priority"));
		assertEquals("All,Question,Problem [typeId][-2]By Type : -2", tabs(home, 59, "By Type"));
		assertEquals("Customer,Vendor [tab, typeId][by-type, 1]By Type : 1", tabs(home, 2, "By Type"));
		assertEquals("Active,Expired [tab, tabId][recurring-invoices, ACTIVE]Recurring Invoices : 1",
				tabs(home, 33, "Recurring Invoices"));
		assertEquals("Active [tab, tabId][recurring-billing, ACTIVE]Recurring Billing : 1",
				tabs(home, 33, "Recurring Billing"));
	}

	@Test
	public void pageZeroReplacesOnlyItsListAndRecordsStandInSeveralLists() {
		// No activity is started in this test, so the user preferences are loaded explicitly
		// before APIService is called.
		DefaultConstants.getDefaultConstantsInstance().loadUserPreference(app);
		load("By Status : -1", 0, "-1");
		load("By Status : 2", 0, "2");
		// The All list (-1) holds all six timesheets, while status 2 holds only 302 and 305.
		assertEquals("[301, 302, 303, 304, 305, 306]", storedTimesheetIds("By Status : -1"));
		assertEquals("[302, 305]", storedTimesheetIds("By Status : 2"));
		// The detail table has six rows, one per timesheet, even though 302 and 305 appear in both
		// lists.
		assertEquals(6, app.getContentResolver().query(ListHelper.getContentDetailUri(121L), null, null, null, null).getCount());

		server.getTimesheets().remove(4); // 305
		// Reloading page 0 of status 2 after the removal replaces that list with just 302, while
		// the -1 list still keeps 305.
		load("By Status : 2", 0, "2");
		assertEquals("[302]", storedTimesheetIds("By Status : 2"));
		assertEquals("[301, 302, 303, 304, 305, 306]", storedTimesheetIds("By Status : -1"));
		// At start index 3 the server now returns 304 and 306. They are added to the existing rows
		// without clearing them, so 305 stays.
		load("By Status : -1", 3, "-1"); // a later page adds to the list
		assertEquals("[301, 302, 303, 304, 305, 306]", storedTimesheetIds("By Status : -1"));
		// A page-0 load clears the list first, so 305 finally disappears and five ids remain.
		load("By Status : -1", 0, "-1");
		assertEquals("[301, 302, 303, 304, 306]", storedTimesheetIds("By Status : -1"));
	}

	/**
	 * Each sort call returns what the dialog preselects before the new choice is applied.
	 * Successive calls on object 121 therefore read back the previous choice, and object 59 keeps
	 * its own default of "0 0".
	 */
	@Test
	public void readsTheSortChoiceBackPerObject() {
		VelvizaHomePage home = startHome();
		sort(home, 121, 2, 1);
		assertEquals("2 1", sort(home, 121, 3, 2)); // Total Hours, Descending replaces it
		assertEquals("0 0", sort(home, 59, 0, 0));
		ListOptionTabList tabs = openEntry(home, 3, "ListOptionTabList");
		// Total Hours Descending is expected to order the bottom-right values numerically: 40,
		// 31.75, 16, 12.5, 9.5, 8.
		assertShows(page(tabs, 0), R.id.item_bottom_right, "40", "31.75", "16", "12.5", "9.5", "8");

		// Column 0 means no sort column. The order position 2 is still stored, which is why the
		// next read gives "0 2".
		assertEquals("3 2", sort(home, 121, 0, 2)); // no column: the server's order
		// The dialog opened by sort has no list to reload, so the first page is refreshed here to
		// pick up the server's order.
		page(tabs, 0).refreshObjectListPage(0);
		assertShows(page(tabs, 0), R.id.item_top_left, "Priya Nair", "Sam Lee", "Alex Morgan", "Alex Morgan", "Priya Nair", "Sam Lee");
		assertEquals("0 2", sort(home, 121, 0, 2));
	}

	/**
	 * Takes the tab's ObjectList fragment from the pager's adapter. Callers read its getView(), so
	 * the page must already have been created.
	 */
	private static ObjectList page(ListOptionTabList tabs, int position) {
		ViewPager pager = (ViewPager) tabs.getView().findViewById(R.id.vp_activities);
		return (ObjectList) ((ListOptionTabList.ListPagerAdapter) pager.getAdapter()).getItem(position);
	}

	private static List<String> shown(ObjectList list, int viewId) {
		List<String> texts = new ArrayList<>();
		ListView view = (ListView) list.getView().findViewById(R.id.common_list);
		// Each row view is built through the adapter with no recycled view, so rows that are off
		// screen are read as well. A list whose adapter is not set yet gives an empty result,
		// which keeps waitFor polling.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(viewId)).getText().toString());
		}
		return texts;
	}

	private static void assertShows(ObjectList list, int viewId, String... texts) {
		try {
			// If polling times out, the comparison is repeated with assertEquals so the failure
			// shows both the expected and the actual lists.
			waitFor(() -> Arrays.asList(texts).equals(shown(list, viewId)));
		} catch (AssertionError timeout) {
			assertEquals(Arrays.asList(texts), shown(list, viewId));
		}
	}

	/** Opens the sort dialog as ObjectList does, with no list to reload. */
	private static String sort(VelvizaHomePage home, long objectId, int column, int order) {
		ObjectSortDialog dialog = new ObjectSortDialog();
		Bundle arguments = new Bundle();
		arguments.putLong("objectId", objectId);
		dialog.setArguments(arguments);
		dialog.show(home.getSupportFragmentManager(), "ObjectSortDialog");
		// The returned preselection is what the previous call stored for this objectId.
		return choose(home.getSupportFragmentManager(), column, order);
	}

	/** Answers what the open dialog preselects, then applies the given choice. */
	private static String choose(FragmentManager manager, int column, int order) {
		// Idling lets the dialog create its view before it is looked up by tag.
		shadowOf(getMainLooper()).idle();
		View dialog = manager.findFragmentByTag("ObjectSortDialog").getView();
		Spinner columns = (Spinner) dialog.findViewById(R.id.sp_sort_column);
		Spinner orders = (Spinner) dialog.findViewById(R.id.sp_sort_order);
		// This is read before the spinners change; otherwise the caller would get back its own
		// choice.
		String preselected = columns.getSelectedItemPosition() + " " + orders.getSelectedItemPosition();
		columns.setSelection(column);
		orders.setSelection(order);
		dialog.findViewById(R.id.bt_apply).performClick();
		// The apply click posts work, so the looper is idled before the caller checks the lists.
		shadowOf(getMainLooper()).idle();
		return preselected;
	}

	/**
	 * Builds a fresh tab list for objectId and title and switches it in under the tag title +
	 * objectId. It waits until the first page has an adapter, then returns the tab titles, a
	 * space, the first page's keys and values, and its listIdentifierId.
	 */
	private static String tabs(VelvizaHomePage home, long objectId, String title) {
		ListOptionTabList tabs = new ListOptionTabList();
		Bundle arguments = new Bundle();
		arguments.putLong("objectId", objectId);
		arguments.putString("title", title);
		tabs.setArguments(arguments);
		home.switchFragment(tabs, title + objectId);
		shadowOf(getMainLooper()).idle();
		waitFor(() -> ((ListView) page(tabs, 0).getView().findViewById(R.id.common_list)).getAdapter() != null);
		PagerAdapter adapter = ((ViewPager) tabs.getView().findViewById(R.id.vp_activities)).getAdapter();
		List<CharSequence> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getPageTitle(i));
		}
		Bundle tab = page(tabs, 0).getArguments();
		// The ArrayList toString gives the bracketed forms the tests compare, such as "[tab,
		// statusId]".
		return TextUtils.join(",", names) + " " + tab.getStringArrayList("keys") + tab.getStringArrayList("values")
				+ tab.getString("listIdentifierId");
	}

	/**
	 * Fetches one page of object 121's list straight through APIService, with keys tab and
	 * statusId and values BY_STATUS and the given status. "-1" is the value the All tab carries,
	 * and listName is the identifier that the stored rows are read back by.
	 */
	private void load(String listName, int startIndex, String statusId) {
		APIService.getAPIService(121).getListObjects(app, 121, listName, startIndex, Arrays.asList("tab", "statusId"),
				Arrays.asList("BY_STATUS", statusId));
	}
}

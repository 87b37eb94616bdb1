/*
 * Calls the timesheet API service for object type 121 and checks both the requests it sends and
 * what it stores through the content provider. List calls return a Bundle with response_code and
 * store rows per list name, while search calls return a code but store nothing. Create, update,
 * delete, approve and submit calls answer through an OnHttpResponse callback; the test collects
 * these answers into a queue and checks them in order with assertAnswer. Most checks read the
 * query string of the last request the server recorded.
 */
package com.velviza.apiservicelayer;

import android.database.Cursor;
import android.os.Bundle;

import com.velviza.AppTestBase;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contentproviders.ListHelper;
import com.velviza.followups.data.DefaultConstants;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeSheetsAPIServiceTest extends AppTestBase {

	/**
	 * The same 121 is the key of the content URIs read below and the id passed to list calls.
	 */
	private final APIService service = APIService.getAPIService(121);
	private final List<String> answers = new ArrayList<>();
	/**
	 * Each answer is recorded as its tag and body joined by a space.
	 */
	private final OnHttpResponse onResponse = (body, from) -> answers.add(from + " " + body);

	@Before
	public void signIn() {
		// Loads the user preferences into DefaultConstants before each test.
		DefaultConstants.getDefaultConstantsInstance().loadUserPreference(app);
	}

	@Test
	public void storesAListPage() throws Exception {
		// The page is stored under its list name, and row 306 also gets a detail row whose
		// object_data is the record JSON.
		assertEquals(200, list("My Timesheets", null).getInt("response_code"));
		assertEquals("[301, 306]", storedTimesheetIds("My Timesheets"));
		Cursor detail = app.getContentResolver().query(ListHelper.getContentDetailUri(121L), null, "_id = 306", null, null);
		detail.moveToFirst();
		assertEquals("Quarterly planning", new JSONObject(detail.getString(detail.getColumnIndex("object_data"))).get("description"));
	}

	@Test
	public void searchesByTextAndByFields() throws Exception {
		assertEquals(200, service.getObjectListBySearchText(app, 0, "priya").getInt("response_code"));
		// The search text must be sent as its own parameter, with other parameters around it.
		assertTrue(last(), last().contains("a=getAllBySearchText&") && last().contains("&searchText=priya&"));
		ConnectionList fields = new ConnectionList();
		fields.add(new VelvizaNameValuePair("statusId", "2"));
		assertEquals(200, service.getObjectListByAdvancedSearch(app, 0, fields).getInt("response_code"));
		assertTrue(last(), last().contains("a=getAllByAdvancedSearch&") && last().contains("statusId=2&"));
		// Neither search writes list rows.
		assertEquals(0, app.getContentResolver().query(ListHelper.getContentListUri(121L), null, null, null, null).getCount());
	}

	@Test
	public void savesUpdatesAndDeletes() throws Exception {
		service.createObject(app, params("timesheetData", "{\"totalHours\":8}"), onResponse, "ObjectCreate");
		assertAnswer("ObjectCreate {\"isCreated\":\"yes\",\"timesheetId\":307}");
		service.updateObject(app, params("timesheetData", "{\"timesheetId\":307,\"totalHours\":9}"), onResponse, "Edit");
		// The answer is tagged ObjectUpdate, not the Edit passed in; the delete below is likewise
		// tagged deleteObject.
		assertAnswer("ObjectUpdate {\"isUpdated\":\"yes\",\"timesheetId\":307}");
		service.updateFollowUpStatus(app, params("timesheetData", "{\"timesheetId\":307,\"followUpBy\":102}"), onResponse);
		assertAnswer("updateFollowUpStatus {\"isUpdated\":\"yes\",\"timesheetId\":307}");
		// Index 6 is the created timesheet: six remain after the delete, so it was the seventh;
		// its hours come from the update and its followUpBy from the status call.
		JSONObject saved = server.getTimesheets().getJSONObject(6);
		assertEquals("9 102", saved.get("totalHours") + " " + saved.get("followUpBy"));

		service.deleteObject(app, params("timesheetId", "307"), onResponse, "timesheetId");
		assertAnswer("deleteObject {\"isDeleted\":\"yes\"}");
		assertEquals(6, server.getTimesheets().length());
	}

	@Test
	public void approvesAndRejects() throws Exception {
		service.sideMenuActionTwo(app, params("timesheetId", "301", "isApprove", "yes"), onResponse); // sends nothing
		// isApprove true sends an approve and false sends a reject, while yes sends no request;
		// the count of two below covers all three calls.
		service.sideMenuActionTwo(app, params("timesheetId", "302", "isApprove", "true"), onResponse);
		assertAnswer("timesheetsApprove {\"isApproved\":\"yes\"}");
		service.sideMenuActionTwo(app, params("timesheetId", "305", "isApprove", "false"), onResponse);
		assertAnswer("timesheetsReject {\"isRejected\":\"yes\"}");
		assertEquals(2, server.getRequests().size());
	}

	@Test
	public void fetchesSubmitData() {
		service.sideMenuActionThree(app, params("timesheetId", "302"), onResponse);
		// The test waits for the answer before reading it; the tag keeps the spelling
		// getTimeseheetSubmitData.
		waitFor(() -> !answers.isEmpty());
		assertTrue(answers.get(0), answers.get(0).startsWith("getTimeseheetSubmitData {"));
		assertTrue(last(), last().contains("a=getTimeseheetSubmitData&") && last().contains("timesheetId=302"));
	}

	@Test
	public void eachListNameSendsItsTab() {
		// Each case gives the list name, the expected query between sortColumn=startDate& and
		// startIndex=0, then the arguments passed; only a case with two arguments also passes the
		// list [tab]. For example, By Status : 3 with BY_STATUS and 3 sends
		// selectedTab=BY_STATUS&statusId=3&, and Recent sends no tab at all.
		String[][] cases = { { "My Timesheets", "selectedTab=MY_TIMESHEETS&" },
				{ "All Submitted Timesheets", "selectedTab=ALL_SUBMITTED_TIMESHEETS&" },
				{ "To Follow Up", "selectedTab=TO_FOLLOW_UP&" },
				{ "Timesheets By Tag", "selectedTab=BY_TAG&labelId=2&", "2" },
				{ "By Status : 3", "selectedTab=BY_STATUS&statusId=3&", "BY_STATUS", "3" },
				{ "By Status", "selectedTab=BY_STATUS&" },
				{ "My Followups", "selectedTab=MY_FOLLOWUPS&" },
				{ "My Employees Followups", "selectedTab=MY_EMPLOYEE_FOLLOWUPS&" },
				{ "Pending My Approval", "selectedTab=PENDING_MY_APPROVAL&", "PENDING_MY_APPROVAL" },
				{ "Recent", "" } };
		for (String[] c : cases) {
			service.getListObjects(app, 121, c[0], 0, c.length > 3 ? Arrays.asList("tab") : null,
					Arrays.asList(c).subList(2, c.length));
			// Cutting at sortColumn= drops the request path and earlier parameters, and the case
			// name serves as the failure message.
			assertEquals(c[0], "sortColumn=startDate&" + c[1] + "startIndex=0", last().substring(last().indexOf("sortColumn=")));
		}
	}

	@Test
	public void viewsGoToTheirOwnEndpoint() throws Exception {
		list("My Views: Approved", Arrays.asList("1"));
		// Views go to getAllBySearchId, end with reportId taken from the argument, 1, and have
		// their rows stored under the view's name.
		assertTrue(last(), last().startsWith("/app/dao/v6/timesheets?a=getAllBySearchId&") && last().endsWith("&reportId=1"));
		assertEquals("[303, 306]", storedTimesheetIds("My Views: Approved"));
	}

	@Test
	public void failedAnswersLeaveTheStoredRows() throws Exception {
		list("My Timesheets", null);
		list("My Views", Arrays.asList("1"));
		// An expired session gives 401; the session is then restored and view 9 is requested,
		// which the server does not have. Neither failure removes the rows stored by the first two
		// calls.
		VelvizaGlobalConfigData.sessionKey = "expired";
		assertEquals(401, list("My Timesheets", null).getInt("response_code"));
		VelvizaGlobalConfigData.sessionKey = server.getSessionKey();
		list("My Views", Arrays.asList("9")); // no such view
		assertEquals("[301, 306]", storedTimesheetIds("My Timesheets"));
		assertEquals("[303, 306]", storedTimesheetIds("My Views"));
	}

	@Test
	public void sendsAgainAfterSettingsUpdated() throws Exception {
		// One list call makes two requests, the last carrying actionType=settingsUpdated, and the
		// rows are still stored.
		server.changeSettings("timesheets");
		assertEquals(200, list("My Timesheets", null).getInt("response_code"));
		assertEquals("[301, 306]", storedTimesheetIds("My Timesheets"));
		assertEquals(2, server.getRequests().size());
		assertTrue(last(), last().contains("&actionType=settingsUpdated"));

		server.changeSettings("timesheets");
		// A create after a further settings change still gets its normal answer.
		service.createObject(app, params("timesheetData", "{\"totalHours\":8}"), onResponse, "ObjectCreate");
		assertAnswer("ObjectCreate {\"isCreated\":\"yes\",\"timesheetId\":307}");
	}

	private Bundle list(String listName, List<String> arguments) {
		return service.getListObjects(app, 121, listName, 0, null, arguments);
	}

	private String last() {
		List<String> requests = server.getRequests();
		// Throws if the server has recorded no request yet.
		return requests.get(requests.size() - 1);
	}

	private static ConnectionList params(String... namesAndValues) {
		ConnectionList params = new ConnectionList();
		// The session key comes first; the rest must be name and value pairs, since an odd count
		// reads past the end of the array.
		params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new VelvizaNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return params;
	}

	private void assertAnswer(String expected) {
		// Waits for the oldest answer and removes it, so each call's answer is checked once and in
		// order.
		waitFor(() -> !answers.isEmpty());
		assertEquals(expected, answers.remove(0));
	}
}

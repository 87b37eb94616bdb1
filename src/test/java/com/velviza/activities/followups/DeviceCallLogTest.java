/*
 * Tests the call log screen end to end against stub call records and the stub CRM server. The
 * tests cover row text, a tap on a known number leading to a follow-up saved on the server, and
 * the offer to create a contact for an unknown number. They also cover the errors shown without
 * manage privilege or contact access, the number forms sent in the contact search, and the
 * repeated search after a settings update. InboxSmsListTest imports the static helpers at the end.
 */
package com.velviza.activities.followups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubs.DeviceProvider;
import stubs.StubCrmServer;

import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static android.provider.CallLog.Calls.OUTGOING_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceCallLogTest extends AppTestBase {

	/**
	 * A fixed timestamp in milliseconds; expected text is formatted from it in the local zone, so
	 * the assertions hold in any zone.
	 */
	private static final long DATE = 1767258000000L;

	@Test
	public void createsFollowUpForTheCallersContact() throws Exception {
		// The named call is 86400000 ms older, so it lands second in the newest-first list.
		DeviceProvider.addCall(app, "+442071234567", "Chen Wei", INCOMING_TYPE, DATE - 86400000L, 30);
		DeviceProvider.addCall(app, "+14155550123", null, OUTGOING_TYPE, DATE, 65);
		VelvizaHomePage home = startHome();
		ListView list = list(openEntry(home, 1, "DeviceCallLog"));
		assertEquals("Call Log", home.getActionBar().getTitle());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row text reads top-left|top-right|bottom-left|bottom-right: number or contact name,
		// direction, the date as dd-MM-yyyy HH:mm, and the duration in seconds.
		assertEquals("+14155550123|Outgoing|" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(DATE))
				+ "|65 sec", row(list, 0));
		assertTrue(row(list, 1).startsWith("Chen Wei|Incoming|"));

		tapRow(list, 0);
		// A number that the search matches leads straight to the new follow-up form, tagged
		// Followups_New.
		waitFor(() -> shown(home, "Followups_New") != null);
		shadowOf(home).clickMenuItem(R.id.action_create);
		waitFor(() -> server.getFollowUps().length() == 1);
		JSONObject followUp = server.getFollowUps().getJSONObject(0);
		// The saved follow-up must point at the record the search matched, here object 2 and
		// record 201.
		assertEquals(2, followUp.getInt("objectId"));
		assertEquals(201, followUp.getInt("objectRefId"));
		// After a save the app pops every screen, returning to the entry list.
		waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
	}

	@Test
	public void createsTheContactOfAnUnknownNumber() throws Exception {
		DeviceProvider.addCall(app, "+15551234567", null, INCOMING_TYPE, DATE, 12);
		VelvizaHomePage home = startHome();
		tapRow(list(openEntry(home, 1, "DeviceCallLog")), 0);
		// A number with no match brings up a dialog that offers to create the contact.
		AlertDialog ask = nextAlert(null);
		assertEquals("Contact is not available in Velviza. Do you want to create this contact in Velviza?",
				shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		((TextView) shown(home, "2Object_Create").getView().findViewById(R.id.et_contact_name)).setText("Dana Fox");
		shadowOf(home).clickMenuItem(R.id.action_create);
		// The stub ends with four contacts, so the new one is read at index 3.
		waitFor(() -> server.getContacts().length() == 4);
		JSONObject contact = server.getContacts().getJSONObject(3);
		assertEquals("Dana Fox", contact.getString("fullName"));
		assertEquals("+15551234567", contact.getJSONArray("phoneNumbers").getString(0));
	}

	@Test
	public void showsErrorsWithoutManagePrivilegeOrContactAccess() {
		// These are stored before startHome so onCreate loads them: nothing may be managed, and
		// access covers only the one listed object.
		app.getSharedPreferences("USER_PREFERENCE", 0).edit().putString("manageObjects", "")
				.putString("accessObjects", "121").commit();
		DeviceProvider.addCall(app, "+14155550123", null, INCOMING_TYPE, DATE - 1000, 5);
		DeviceProvider.addCall(app, "+15551234567", null, INCOMING_TYPE, DATE, 5);
		VelvizaHomePage home = startHome();
		ListView list = list(openEntry(home, 1, "DeviceCallLog"));

		// Row 0 is the newer, unknown number; accepting the offer there fails on the manage
		// privilege. Row 1 is the known number, and it fails on the contact access check.
		tapRow(list, 0);
		AlertDialog ask = nextAlert(null);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// nextAlert waits for a dialog other than the given one, because the latest-dialog record
		// still holds the previous one.
		AlertDialog error = nextAlert(ask);
		assertEquals("You do not have the privilege to create contacts.", shadowOf(error).getMessage());

		tapRow(list, 1);
		assertEquals("You do not have access to contacts.", shadowOf(nextAlert(error)).getMessage());
	}

	@Test
	public void sendsEachFormOfTheNumber() throws Exception {
		DeviceProvider.addCall(app, "+14155550123", null, INCOMING_TYPE, DATE, 5);
		DeviceProvider.addCall(app, "4155550123", null, INCOMING_TYPE, DATE - 1000, 5);
		ListView list = list(openEntry(startHome(), 1, "DeviceCallLog"));
		tapRow(list, 0);
		// Each search is awaited before the next tap so the recorded searches follow tap order.
		waitFor(() -> searches(server).size() == 1);
		tapRow(list, 1);
		waitFor(() -> searches(server).size() == 2);
		// Each search sends four forms: the number as logged, the national number, the national
		// number with a leading 0, and the number without +. For +14155550123 that gives
		// +14155550123, 4155550123, 04155550123, 14155550123; the bare 4155550123 gives itself
		// three times plus 04155550123.
		assertEquals(Arrays.asList("+14155550123", "4155550123", "04155550123", "14155550123"), forms(0));
		assertEquals(Arrays.asList("4155550123", "4155550123", "04155550123", "4155550123"), forms(1));
	}

	@Test
	public void searchesAgainAfterSettingsUpdate() {
		// The stub is told to report changed contact settings. Loading the contact config first
		// lets the assertNull below show that the update discarded it.
		server.changeSettings("contacts");
		VelvizaGlobalConfigData.getContactConfigDataInstance();
		DeviceProvider.addCall(app, "07700900123", null, INCOMING_TYPE, DATE, 5);
		VelvizaHomePage home = startHome();
		tapRow(list(openEntry(home, 1, "DeviceCallLog")), 0);
		waitFor(() -> shown(home, "Followups_New") != null);
		assertNull(VelvizaGlobalConfigData.contactConfigData);
		// The search runs once more, marked actionType=settingsUpdated, before the follow-up form
		// opens.
		assertEquals(2, searches(server).size());
		assertTrue(searches(server).get(1).contains("actionType=settingsUpdated"));
	}

	@Test
	public void showsNoDataTextForAnEmptyLogOrInbox() {
		VelvizaHomePage home = startHome();
		// With no records added, each screen shows its own empty text in no_data.
		assertEquals("No call log found.", text(openEntry(home, 1, "DeviceCallLog").getView(), R.id.no_data));
		assertEquals("No SMS found.", text(openEntry(home, 2, "InboxSmsList").getView(), R.id.no_data));
	}

	private List<String> forms(int search) throws Exception {
		// The text after searchData= is parsed as JSON, so that parameter has to be last in the
		// recorded request and appear there as plain JSON.
		JSONArray numbers = new JSONObject(searches(server).get(search).split("searchData=")[1])
				.getJSONArray("phoneNumbers");
		List<String> forms = new ArrayList<>();
		for (int i = 0; i < numbers.length(); i++) {
			forms.add(numbers.getJSONObject(i).getString("phoneNumber"));
		}
		return forms;
	}

	static List<String> searches(StubCrmServer server) {
		// Keeps every recorded request whose text contains AdvancedSearch, in the order they were
		// made.
		return server.getRequests().stream().filter(r -> r.contains("AdvancedSearch")).collect(Collectors.toList());
	}

	static Fragment shown(VelvizaHomePage home, String tag) {
		return home.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.common_list);
	}

	static String row(ListView list, int position) {
		// Builds the row view afresh and joins its four corner texts with |.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.item_top_left) + "|" + text(row, R.id.item_top_right) + "|"
				+ text(row, R.id.item_bottom_left) + "|" + text(row, R.id.item_bottom_right);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Pass null when waiting for the first dialog of a test.
	 */
	static AlertDialog nextAlert(AlertDialog previous) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

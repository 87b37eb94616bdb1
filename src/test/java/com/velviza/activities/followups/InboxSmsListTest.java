/*
 * Tests the SMS inbox screen on stub messages. The tests cover row text and date formats, a
 * message from a known sender becoming a follow-up with the message as its description, and a new
 * contact prefilled from an unknown sender. They also cover the privilege and access errors, and
 * the repeated search after a settings update. The tests reuse DeviceCallLogTest's static helpers.
 */
package com.velviza.activities.followups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velviza.AppTestBase;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.DeviceProvider;

import static com.velviza.activities.followups.DeviceCallLogTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InboxSmsListTest extends AppTestBase {

	private static final String MESSAGE = "Can we move the demo to Friday?";
	/**
	 * A fixed timestamp for the tests whose date text is never checked.
	 */
	private static final long DATE = 1767258000000L;

	@Test
	public void createsFollowUpWithTheMessageAsDescription() throws Exception {
		// Real time is used because a message from today shows only HH:mm while an older one shows
		// dd-MM-yyyy; three days back is old enough to get the date form.
		long now = System.currentTimeMillis();
		long old = now - 3 * 86400000L;
		DeviceProvider.addSms(app, "+14155550123", null, MESSAGE, now);
		DeviceProvider.addSms(app, "+442071234567", "Chen Wei", "Thanks", old);
		VelvizaHomePage home = startHome();
		ListView list = list(openEntry(home, 2, "InboxSmsList"));
		assertEquals("SMS", home.getActionBar().getTitle());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row text reads sender|time or date|message|, with the bottom-right text empty.
		assertEquals("+14155550123|" + new SimpleDateFormat("HH:mm").format(new Date(now)) + "|" + MESSAGE + "|",
				row(list, 0));
		assertEquals("Chen Wei|" + new SimpleDateFormat("dd-MM-yyyy").format(new Date(old)) + "|Thanks|", row(list, 1));

		tapRow(list, 0);
		waitFor(() -> shown(home, "Followups_New") != null);
		shadowOf(home).clickMenuItem(R.id.action_create);
		waitFor(() -> server.getFollowUps().length() == 1);
		JSONObject followUp = server.getFollowUps().getJSONObject(0);
		// The follow-up points at the sender's record 201 and carries the message text as its
		// description.
		assertEquals(201, followUp.getInt("objectRefId"));
		assertEquals(MESSAGE, followUp.getString("description"));
		// After a save every screen is popped and the entry list shows again.
		waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
	}

	@Test
	public void offersContactWithNumberAndMessageForAnUnknownSender() {
		DeviceProvider.addSms(app, "+15551234567", null, MESSAGE, DATE);
		VelvizaHomePage home = startHome();
		tapRow(list(openEntry(home, 2, "InboxSmsList")), 0);
		AlertDialog ask = nextAlert(null);
		assertEquals("Contact is not available in Workdesk. Do you want to create this contact in Workdesk?",
				shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View create = shown(home, "2Object_Create").getView();
		// The create form arrives prefilled with the sender's number and with the message as the
		// description.
		assertEquals("+15551234567", text(create, R.id.et_contact_phone));
		assertEquals(MESSAGE, text(create, R.id.et_contact_description));
	}

	@Test
	public void showsErrorsWithoutManagePrivilegeOrContactAccess() {
		app.getSharedPreferences("USER_PREFERENCE", 0).edit().putString("manageObjects", "")
				.putString("accessObjects", "121").commit();
		DeviceProvider.addSms(app, "+15551234567", null, MESSAGE, DATE);
		// Both messages share DATE, and the test relies on the unknown number, added first, being
		// row 0.
		DeviceProvider.addSms(app, "+14155550123", null, MESSAGE, DATE);
		VelvizaHomePage home = startHome();
		ListView list = list(openEntry(home, 2, "InboxSmsList"));

		tapRow(list, 0);
		AlertDialog ask = nextAlert(null);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog error = nextAlert(ask);
		assertEquals("You do not have the privilege to create contacts.", shadowOf(error).getMessage());

		tapRow(list, 1);
		assertEquals("You do not have access to contacts.", shadowOf(nextAlert(error)).getMessage());
	}

	@Test
	public void searchesAgainAfterSettingsUpdate() {
		// Here the contact config is not loaded first, so only the repeated search is checked.
		server.changeSettings("contacts");
		DeviceProvider.addSms(app, "07700900123", null, MESSAGE, DATE);
		VelvizaHomePage home = startHome();
		tapRow(list(openEntry(home, 2, "InboxSmsList")), 0);
		waitFor(() -> shown(home, "Followups_New") != null);
		assertEquals(2, searches(server).size());
		assertTrue(searches(server).get(1).contains("actionType=settingsUpdated"));
	}
}

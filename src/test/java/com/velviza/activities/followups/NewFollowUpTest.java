/*
 * Drives the follow-up creation screen under Robolectric and checks what reaches the server. Each
 * test opens the screen from the home page or builds the activity itself. It fills fields by
 * typing or through the association, assignee, date and time pickers, presses the create menu
 * item, and waits for the server's list of follow-ups or for a toast. The validation test walks
 * the create alerts one at a time, clearing each cause before the next, and ends by checking that
 * no create request was sent. A last test shows that a cancelled email alert reports a button and
 * leaves the alert helper able to show another alert.
 */
package com.velviza.activities.followups;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.apputil.AlertDialogUtil;
import com.velviza.apputil.AttendeesAndAssociation;
import com.velviza.apputil.DatePicker;
import com.velviza.apputil.TimePicker;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velviza.activities.followups.DeviceCallLogTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewFollowUpTest extends AppTestBase {

	@Test
	public void createsFollowUpFromHomePage() throws Exception {
		VelvizaHomePage home = startHome();
		CreateFollowups create = openEntry(home, 0, "Followups_New");
		assertEquals("New Follow Up", home.getActionBar().getTitle());

		// Each click opens a picker fragment on the main looper, so the looper is idled before its
		// list is read; row 0 of the association list gives the associated contact checked below
		// (201, 2, Contacts).
		create.getView().findViewById(R.id.associate_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(pickerList(home), 0);
		create.getView().findViewById(R.id.attendees).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(pickerList(home), 1);

		// The follow-up date is typed directly, while the reminder date and time go through their
		// picker fragments, whose callbacks write the formatted values back into the fields.
		text(create, R.id.follow_up_date).setText("12/24/2026");
		create.getView().findViewById(R.id.reminder_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePicker datePicker = (DatePicker) home.getSupportFragmentManager().findFragmentByTag("Date Picker Fragment");
		// The month passed is zero-based: 11 shows as 12, so 2026, 11, 23 becomes 12/23/2026.
		datePicker.onDateSet(null, 2026, 11, 23);
		assertEquals("12/23/2026", text(create, R.id.reminder_date).getText().toString());
		create.getView().findViewById(R.id.reminder_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TimePicker) home.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 21, 5);
		// onTimeSet(21, 5) is shown on a 12-hour clock as 09:05 PM; the request later carries it
		// as 21:05:00, joined to the reminder date.
		assertEquals("09:05 PM", text(create, R.id.reminder_time).getText().toString());
		text(create, R.id.description).setText("Call back about the quote");

		// Neither the server entry nor the toast is there right after the click, so the test polls
		// waitFor for each instead of idling once.
		shadowOf(home).clickMenuItem(R.id.action_create);
		waitFor(() -> server.getFollowUps().length() == 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		JSONObject followUp = server.getFollowUps().getJSONObject(0);
		assertEquals("12/24/2026", followUp.getString("startDate"));
		assertEquals("Call back about the quote", followUp.getString("description"));
		assertEquals("6", followUp.getString("objectId"));
		assertEquals("home", followUp.getString("actType"));
		// Reminder date 12/23/2026 and time 09:05 PM are merged into one value, 2026-12-23
		// 21:05:00.
		assertEquals("2026-12-23 21:05:00", followUp.getJSONArray("reminders").getJSONObject(0).getString("reminderTime"));
		// Two assignees are expected: the one the form starts with, which the next test removes,
		// and the one picked from row 1.
		assertEquals("101", followUp.getJSONArray("assigneeDetails").getJSONObject(0).getString("objectRefId"));
		assertEquals("102", followUp.getJSONArray("assigneeDetails").getJSONObject(1).getString("objectRefId"));
		JSONObject associate = followUp.getJSONArray("associatedObjects").getJSONObject(0);
		// The three association fields are joined into one string, so a single assertion shows all
		// of them on failure.
		assertEquals("201 2 Contacts", associate.getString("objectRefId") + " " + associate.getString("objectId") + " "
				+ associate.getString("objectName"));
		assertEquals("Follow up created successfully.", ShadowToast.getTextOfLatestToast());
		// After a successful create, the screen's fragment is no longer in the manager.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("Followups_New"));
	}

	/**
	 * Each alert's cause is cleared before the next check, so the messages come in the order the
	 * screen validates: app, follow-up date, reminder after follow-up date, assignees, then
	 * connection.
	 */
	@Test
	public void checksAlertInOrderAndSendsNothing() {
		VelvizaHomePage home = startHome();
		CreateFollowups create = openEntry(home, 0, "Followups_New");

		assertAlertOnCreate(home, "Please select app.");
		create.getView().findViewById(R.id.associate_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(pickerList(home), 0);

		text(create, R.id.follow_up_date).setText("");
		assertAlertOnCreate(home, "Please select follow up date.");
		text(create, R.id.follow_up_date).setText("12/24/2026");

		// A reminder date of 12/25 is a day after the follow-up date of 12/24, which must raise
		// the date-order alert; the field is then emptied so that later checks pass this rule.
		text(create, R.id.reminder_date).setText("12/25/2026");
		assertAlertOnCreate(home, "Follow Up date should not be less than Reminder date.");
		text(create, R.id.reminder_date).setText("");

		// The form already holds one assignee row; clicking child 2 of that first row leaves no
		// assignee, as the next alert shows.
		LinearLayout assignees = (LinearLayout) create.getView().findViewById(R.id.ll_attendess_Container);
		((LinearLayout) assignees.getChildAt(0)).getChildAt(2).performClick();
		assertAlertOnCreate(home, "Please add at least one assigned to.");

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the create must stop at the no-connection alert, the last check
		// once every field is valid.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertAlertOnCreate(home, app.getString(R.string.no_connection));
		// No recorded request may name createFollowUpActivity, since every attempt above ended at
		// an alert.
		for (String request : server.getRequests()) {
			assertTrue(request, !request.contains("createFollowUpActivity"));
		}
	}

	@Test
	public void pickersWriteIntoTheirFieldsAfterTheScreenIsRecreated() {
		// The activity is recreated while each picker is open, once after the date picker and once
		// after the time picker, to show that a picker restored by the fragment manager still
		// writes into the restored form.
		ActivityController<VelvizaHomePage> controller = Robolectric.buildActivity(VelvizaHomePage.class).setup();
		openEntry(controller.get(), 0, "Followups_New").getView().findViewById(R.id.reminder_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		// Recreation replaces the form fragment, so it is looked up again under its tag before the
		// next click.
		CreateFollowups create = (CreateFollowups) shown(controller.get(), "Followups_New");
		create.getView().findViewById(R.id.reminder_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		((DatePicker) shown(controller.get(), "Date Picker Fragment")).onDateSet(null, 2026, 11, 23);
		((TimePicker) shown(controller.get(), "timePicker")).onTimeSet(null, 21, 5);
		// Looked up once more, since the second recreation replaced the form again.
		create = (CreateFollowups) shown(controller.get(), "Followups_New");
		assertEquals("12/23/2026", text(create, R.id.reminder_date).getText().toString());
		assertEquals("09:05 PM", text(create, R.id.reminder_time).getText().toString());
	}

	@Test
	public void emailAlertClosedByATouchOutsideReportsCancelAndLetsTheNextAlertShow() {
		VelvizaHomePage home = startHome();
		final List<Integer> buttons = new ArrayList<>();
		AlertDialogUtil alerts = AlertDialogUtil.getInstance(home);
		alerts.alertDialogBuilder(home, "Discard this email?", 2, (button, fromObj, view) -> buttons.add(button),
				"CancelEmail", 0, null);
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // what a touch outside it does
		shadowOf(Looper.getMainLooper()).idle();
		// The cancel is reported exactly once, as -2, the value of AlertDialog.BUTTON_NEGATIVE.
		assertEquals(Arrays.asList(-2), buttons);
		// A second alert through the same helper must show, proving the cancelled one did not keep
		// it from opening another.
		alerts.alertDialogBuilder(home, "Saved as draft.", 1, null, null, 0, null);
		assertEquals("Saved as draft.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Presses create, reads the newest dialog's message and dismisses it with the positive button,
	 * idling after each step so that the next call finds a fresh dialog as the latest.
	 */
	private static void assertAlertOnCreate(VelvizaHomePage home, String message) {
		shadowOf(home).clickMenuItem(R.id.action_create);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView text(CreateFollowups create, int id) {
		return (TextView) create.getView().findViewById(id);
	}

	/**
	 * Returns the list inside the picker opened by the last click, and throws if no picker
	 * fragment is under that tag.
	 */
	private static ListView pickerList(VelvizaHomePage home) {
		AttendeesAndAssociation picker = (AttendeesAndAssociation) home.getSupportFragmentManager()
				.findFragmentByTag("AttendeesAndAssociation");
		return (ListView) picker.getView().findViewById(R.id.common_list);
	}
}

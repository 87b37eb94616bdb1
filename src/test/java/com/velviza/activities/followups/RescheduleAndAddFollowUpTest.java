/*
 * Opens the follow-up form directly with argument bundles and checks what the server receives. A
 * bundle either adds a follow-up for a given record or edits one from its stored JSON. Adding goes
 * through add(), which fixes the record as Jordan Blake, 201; editing passes the old data as
 * indexData together with an id. The reschedule test also checks that the list fragment the form
 * returns to is flagged for refresh and shown again.
 */
package com.velviza.activities.followups;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RescheduleAndAddFollowUpTest extends AppTestBase {

	@Test
	public void reschedulesFollowUp() throws Exception {
		VelvizaHomePage home = startHome();
		// A plain fragment is added under the tag Follow Ups, the fragmentName that the edit
		// bundle names, so the test can read the arguments the form leaves on it.
		Fragment followUpList = new Fragment();
		followUpList.setArguments(new Bundle());
		home.switchFragment(followUpList, "Follow Ups");
		// A first follow-up is created so the server holds one to reschedule; the edit below
		// passes followUpActivityId 1.
		CreateFollowups created = open(home, add(2, "Contacts"));
		shadowOf(home).clickMenuItem(R.id.action_create);
		waitFor(() -> server.getFollowUps().length() == 1);
		waitFor(() -> !created.isAdded());

		// endDate carries a time, but the form keeps only the date part, 12/20/2026; of the two
		// associated objects, the form shows Case 7 rather than the contact.
		JSONObject indexData = new JSONObject().put("endDate", "12/20/2026 10:00").put("description", "Send quote")
				.put("assigneeDetails", new JSONArray().put(new JSONObject().put("objectId", "8").put("objectRefId", "101")))
				.put("associatedObjects", new JSONArray()
						.put(new JSONObject().put("objectId", "2").put("objectRefName", "Jordan Blake"))
						.put(new JSONObject().put("objectId", "59").put("objectRefName", "Case 7")));
		Bundle edit = new Bundle();
		edit.putString("actionType", "Edit");
		edit.putString("indexData", indexData.toString());
		edit.putLong("followUpActivityId", 1);
		edit.putString("fragmentName", "Follow Ups");
		CreateFollowups reschedule = open(home, edit);
		assertEquals("12/20/2026", text(reschedule, R.id.follow_up_date).getText().toString());
		assertEquals("Send quote", text(reschedule, R.id.description).getText().toString());
		assertEquals("Case 7", text(reschedule, R.id.associate_text).getText().toString());

		text(reschedule, R.id.follow_up_date).setText("12/31/2026");
		text(reschedule, R.id.description).setText("Send the new quote");
		shadowOf(home).clickMenuItem(R.id.action_create);
		// The toast text tells a reschedule apart from a create.
		waitFor(() -> "Follow up rescheduled successfully.".equals(ShadowToast.getTextOfLatestToast()));

		// Entry 0, the follow-up created above, now holds the new date and description.
		JSONObject followUp = server.getFollowUps().getJSONObject(0);
		assertEquals("12/31/2026", followUp.getString("startDate"));
		assertEquals("Send the new quote", followUp.getString("description"));
		// After the reschedule, the form writes isRefresh into the list fragment's arguments and
		// shows that fragment again.
		assertTrue(followUpList.getArguments().getBoolean("isRefresh"));
		assertTrue(!followUpList.isHidden());
	}

	@Test
	public void addsFollowUpForRecordWithItsAssociationName() throws Exception {
		VelvizaHomePage home = startHome();
		CreateFollowups create = open(home, add(2, "Contacts"));
		// Opened as a quick action for a record, the form hides the remind-me and attendees rows
		// and titles the screen with the record's name.
		assertEquals(View.GONE, create.getView().findViewById(R.id.view_remindme_row).getVisibility());
		assertEquals(View.GONE, create.getView().findViewById(R.id.view_attendees_row).getVisibility());
		assertEquals("Jordan Blake", home.getActionBar().getTitle());

		// Each case gives the object id, the association type passed, then the expected associated
		// objectId and objectName: Calendar is sent as Appointment, Call Logs as Call Log and
		// Emails as email.
		String[][] cases = { { "2", "Contacts", "2", "Contacts" }, { "6", "Calendar", "6", "Appointment" },
				{ "6", "Call Logs", "6", "Call Log" }, { "177", "Emails", "177", "email" } };
		for (int index = 0; index < cases.length; index++) {
			// Case 0 uses the form opened above; each later case opens a fresh one, since a create
			// removes the form.
			if (index > 0) {
				create = open(home, add(Long.parseLong(cases[index][0]), cases[index][1]));
			}
			shadowOf(home).clickMenuItem(R.id.action_create);
			// Final copies for the lambda; the wait needs both the nth follow-up on the server and
			// the form removed before the next form opens.
			final int count = index + 1;
			final CreateFollowups created = create;
			waitFor(() -> server.getFollowUps().length() == count && !created.isAdded());
			JSONObject followUp = server.getFollowUps().getJSONObject(index);
			JSONObject associate = followUp.getJSONArray("associatedObjects").getJSONObject(0);
			assertEquals(cases[index][0], followUp.getString("objectId"));
			assertEquals("201", followUp.getString("objectRefId"));
			assertEquals("app", followUp.getString("actType"));
			assertEquals(cases[index][2], associate.getString("objectId"));
			assertEquals(cases[index][3], associate.getString("objectName"));
		}
	}

	/**
	 * The record fields are fixed, so every case expects objectRefId 201; isFromQucikAction
	 * selects the quick-action form whose hidden rows are checked above.
	 */
	private static Bundle add(long objectId, String associationType) {
		Bundle bundle = new Bundle();
		bundle.putString("actionType", "Add");
		bundle.putLong("objectId", objectId);
		bundle.putLong("objectRefId", 201);
		bundle.putString("objectRefName", "Jordan Blake");
		bundle.putString("associationType", associationType);
		bundle.putBoolean("isFromQucikAction", true);
		return bundle;
	}

	private static CreateFollowups open(VelvizaHomePage home, Bundle arguments) {
		CreateFollowups create = new CreateFollowups();
		create.setArguments(arguments);
		// Idled so that the fragment's view exists before callers read it.
		home.switchFragment(create, "Followups_New");
		shadowOf(Looper.getMainLooper()).idle();
		return create;
	}

	private static TextView text(CreateFollowups create, int id) {
		return (TextView) create.getView().findViewById(id);
	}
}

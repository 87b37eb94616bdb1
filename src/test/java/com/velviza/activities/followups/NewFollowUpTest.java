package com.velviza.activities.followups;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.apputil.AttendeesAndAssociation;
import com.velviza.apputil.DatePicker;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NewFollowUpTest extends AppTestBase {

	@Test
	public void createsFollowUpFromHomePage() throws Exception {
		VelvizaHomePage home = startHome();
		CreateFollowups create = openEntry(home, 0, "Followups_New");
		assertEquals("New Follow Up", home.getActionBar().getTitle());

		create.getView().findViewById(R.id.associate_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(pickerList(home), 0);

		create.getView().findViewById(R.id.attendees).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(pickerList(home), 1);

		TextView followUpDate = (TextView) create.getView().findViewById(R.id.follow_up_date);
		followUpDate.setText("12/24/2026");
		create.getView().findViewById(R.id.reminder_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePicker datePicker = (DatePicker) home.getSupportFragmentManager().findFragmentByTag("Date Picker Fragment");
		datePicker.onDateSet(null, 2026, 11, 23);
		((TextView) create.getView().findViewById(R.id.reminder_time)).setText("09:05 PM");
		((TextView) create.getView().findViewById(R.id.description)).setText("Call back about the quote");

		shadowOf(home).clickMenuItem(R.id.action_create);
		waitFor(() -> server.getFollowUps().length() == 1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		JSONObject followUp = server.getFollowUps().getJSONObject(0);
		System.out.println(followUp);
		assertEquals("Follow up created successfully.", ShadowToast.getTextOfLatestToast());
		assertNull(home.getSupportFragmentManager().findFragmentByTag("Followups_New"));
	}

	private static ListView pickerList(VelvizaHomePage home) {
		AttendeesAndAssociation picker = (AttendeesAndAssociation) home.getSupportFragmentManager()
				.findFragmentByTag("AttendeesAndAssociation");
		return (ListView) picker.getView().findViewById(R.id.common_list);
	}
}

/*
 * Follows a follow-up reminder from creation to notification and back into the app. The test
 * creates follow-ups through the form and lets Robolectric's alarm manager fire on the main
 * looper's clock. It checks the posted notification, then opens the intent behind it both as a
 * fresh activity and as a new intent to a running home page. A reminder broadcast sent straight to
 * ReminderReceiver with the same id then replaces that notification.
 */
package com.velviza.activities.followups;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.AppTestBase;
import com.velviza.apputil.AppConstants;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReminderReceiverTest extends AppTestBase {

	@Test
	public void reminderOfNewFollowUpPostsNotificationThatOpensItsRecord() throws Exception {
		// Makes scheduled alarms fire as the looper clock passes them, so idling the clock
		// triggers the reminder.
		ShadowAlarmManager.setAutoSchedule(true);
		ActivityController<VelvizaHomePage> home = Robolectric.buildActivity(VelvizaHomePage.class).setup();
		createFollowUp(home.get(), "");
		// A follow-up saved with an empty reminder date must leave nothing scheduled.
		assertNull("no reminder, no alarm",
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		createFollowUp(home.get(), "12/23/2026");
		// The second follow-up, at index 1 on the server, has the id that the notification is
		// looked up by.
		int followUpId = server.getFollowUps().getJSONObject(1).getInt("followUpActivityId");

		long reminderTime = new SimpleDateFormat("MM/dd/yyyy hh:mm a").parse("12/23/2026 09:05 PM").getTime();
		ShadowLooper clock = shadowOf(Looper.getMainLooper());
		// The app's clock is Robolectric's, which starts at boot
		clock.idleFor(Duration.ofMillis(reminderTime - SystemClock.elapsedRealtime() - 1000));
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Idling to one second before the reminder must post nothing, and the final second must
		// post exactly one notification, which ties the alarm to 09:05 PM.
		assertEquals(0, notifications.size());
		clock.idleFor(Duration.ofSeconds(1));
		assertEquals(1, notifications.size());
		Notification notification = notifications.getNotification(followUpId);
		assertEquals("Workdesk: Jordan Blake", shadowOf(notification).getContentTitle());
		assertEquals("Call back about the quote", shadowOf(notification).getContentText());
		assertEquals(R.drawable.follow_up, notification.getSmallIcon().getResId());

		// The saved intent is what a tap would start; it opens the associated contact's record,
		// with the name as title and the type as subtitle.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		VelvizaHomePage opened = Robolectric.buildActivity(VelvizaHomePage.class, tap).setup().get();
		assertEquals("Jordan Blake", opened.getActionBar().getTitle());
		assertEquals("Contacts", opened.getActionBar().getSubtitle());

		// Tapped while another screen shows, the home page goes back to its entries first
		openEntry(home.get(), 1, "DeviceCallLog");
		// newIntent reaches the same activity instance, so the back stack and views checked below
		// belong to the page that held the call log screen.
		home.newIntent(tap);
		assertEquals(0, home.get().getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.home_entries).getVisibility());
		assertEquals("Jordan Blake", home.get().getActionBar().getTitle());

		// A reminder with the same id replaces the notification, and its tap opens the new record
		Intent reminder = new Intent(app, ReminderReceiver.class);
		reminder.putExtra("EventContent", "Call back today");
		reminder.putExtra("notificationId", followUpId);
		reminder.putExtra("objectRefName", "Chen Wei");
		reminder.putExtra("objectId", AppConstants.OBJECT_CONTACTS.longValue());
		reminder.putExtra("objectRefId", 203L);
		// The receiver gets text, id and record from the extras, with objectId put as a long; the
		// broadcast is handled only once the looper idles.
		app.sendBroadcast(reminder);
		clock.idle();
		// Still one notification, because followUpId is reused as the notification id.
		assertEquals(1, notifications.size());
		notification = notifications.getNotification(followUpId);
		assertEquals("Call back today", shadowOf(notification).getContentText());
		home.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Chen Wei", home.get().getActionBar().getTitle());
	}

	/** Creates a follow-up for Jordan Blake from the home page, with a reminder date or none. */
	private static void createFollowUp(VelvizaHomePage home, String reminderDate) {
		// The fields are set with setText, skipping the pickers; the time 09:05 PM matches the
		// value the test parses.
		CreateFollowups create = openEntry(home, 0, "Followups_New");
		create.getView().findViewById(R.id.associate_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow((ListView) home.getSupportFragmentManager().findFragmentByTag("AttendeesAndAssociation").getView()
				.findViewById(R.id.common_list), 0);
		((TextView) create.getView().findViewById(R.id.follow_up_date)).setText("12/24/2026");
		((TextView) create.getView().findViewById(R.id.reminder_date)).setText(reminderDate);
		((TextView) create.getView().findViewById(R.id.reminder_time)).setText("09:05 PM");
		((TextView) create.getView().findViewById(R.id.description)).setText("Call back about the quote");
		shadowOf(home).clickMenuItem(R.id.action_create);
		// The form's fragment leaving the manager marks the create as finished, before the next
		// call opens a new form.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Followups_New") == null);
	}
}

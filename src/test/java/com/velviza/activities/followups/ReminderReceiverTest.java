package com.velviza.activities.followups;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velviza.AppTestBase;
import com.velviza.apputil.AppConstants;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReminderReceiverTest extends AppTestBase {

	@Test
	public void postsReminderThatOpensTheObjectOnTheHomePage() {
		deliver(7, "Jordan Blake", "Call back about the quote");
		deliver(8, "Maria Lopez", "Send the invoice");
		deliver(7, "Jordan Blake", "Call back today");

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(2, notifications.size());
		Notification notification = notifications.getNotification(7);
		assertEquals("Workdesk: Jordan Blake", shadowOf(notification).getContentTitle());
		assertEquals("Call back today", shadowOf(notification).getContentText());
		assertEquals(R.drawable.follow_up, notification.getSmallIcon().getResId());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		VelvizaHomePage home = Robolectric.buildActivity(VelvizaHomePage.class, tap).setup().get();
		assertEquals("Jordan Blake", home.getActionBar().getTitle());
		assertEquals("Contacts", home.getActionBar().getSubtitle());

		ActivityController<VelvizaHomePage> open = Robolectric.buildActivity(VelvizaHomePage.class).setup();
		assertEquals("Follow Ups", open.get().getActionBar().getTitle());
		open.newIntent(shadowOf(notifications.getNotification(8).contentIntent).getSavedIntent());
		assertEquals("Maria Lopez", open.get().getActionBar().getTitle());
	}

	private void deliver(int notificationId, String objectRefName, String eventContent) {
		Intent reminder = new Intent(app, ReminderReceiver.class);
		reminder.putExtra("EventContent", eventContent);
		reminder.putExtra("notificationId", notificationId);
		reminder.putExtra("objectRefName", objectRefName);
		reminder.putExtra("objectId", AppConstants.OBJECT_CONTACTS.longValue());
		reminder.putExtra("objectRefId", 200L + notificationId);
		app.sendBroadcast(reminder);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Turns a reminder broadcast into a status-bar notification that opens the home page with the
 * reminder's object details. onReceive reads the text, the notification id and the object
 * references from the intent extras. It builds a pending intent to VelvizaHomePage and posts the
 * notification under that id. On API levels below 16 it shows a toast instead.
 */
package com.velviza.activities.followups;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.R;

public class ReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Missing numeric extras read as 0, and missing strings read as null, so a missing
		// objectRefName makes the title end in "null".
		Bundle bundle = intent.getExtras();
		String newMessage = bundle.getString("EventContent");
		int notificationId = bundle.getInt("notificationId");
		String objectRefName = bundle.getString("objectRefName");
		long objectId = bundle.getLong("objectId");
		long objectRefId = bundle.getLong("objectRefId");
		// Resolved before the version check but used only when the notification is built.
		Uri defaultRingtone = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (Build.VERSION.SDK_INT >= 16) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(context, VelvizaHomePage.class);
			// Marks the launch as coming from a reminder and passes on which object it refers to.
			notificationIntent.putExtra("isFrom", "ReminderReceiver");
			notificationIntent.putExtra("objectRefName", objectRefName);
			notificationIntent.putExtra("objectId", objectId);
			notificationIntent.putExtra("objectRefId", objectRefId);
			// Reuse the existing home page when returning from the notification.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// notificationId serves as both the request code and the notification id. Reminders
			// with different ids keep separate intents and notifications, while a repeated id
			// replaces the earlier one, extras included.
			PendingIntent pendingNotificationIntent = PendingIntent
					.getActivity(context, notificationId,
							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			android.support.v7.app.NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context);
			builder.setContentTitle("Workdesk: " + objectRefName);
			builder.setContentText(newMessage);
			builder.setTicker("Workdesk Notification");
			builder.setSmallIcon(R.drawable.follow_up);
			builder.setSound(defaultRingtone);
			builder.setContentIntent(pendingNotificationIntent);
			// dismiss the notification when the user makes a selection.
			builder.setAutoCancel(true);
			// Posting with an id that is already showing replaces that notification.
			notificationManager.notify(notificationId, builder.build());
		} else {
			Toast.makeText(context, "Notification feature is not applicable in your mobile version.", Toast.LENGTH_LONG).show();
		}
	}
}

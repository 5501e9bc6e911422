/*
 * Turns the custom broadcast action into a status-bar notification, and ignores every other
 * action. The "isCalendar" extra picks one of two branches. The schedule branch shows the type and
 * message, and its tap intent is addressed only by package. The other branch shows a title, and
 * tapping opens ShowNotificationDetailView with the pushed id. Both branches post under id 0 with
 * auto-cancel and the default sound, so each new notification replaces whichever one is showing.
 */
package com.garvalor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvalor.sale.R;
import com.garvalor.sale.activity.ShowNotificationDetailView;

public final class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.garvalor.client.SHOW_NOTIFICATION".equals(action)) {
			// A missing extra reads as false, so broadcasts without it take the detail branch.
			boolean isCalendar = intent.getBooleanExtra("isCalendar", false);
			if (isCalendar) {
				String message = intent.getStringExtra("message");
				String type = intent.getStringExtra("type");
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, null,
						System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				Intent nointent = new Intent();
				nointent.setPackage(context.getPackageName());
				// Request code 0 with no flags keeps any matching PendingIntent that already
				// exists.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, nointent, 0);
				notification.setLatestEventInfo(context, "CRM日程通知", type + ": "
						+ message, contentIntent);
				manager.notify(0, notification);
			} else {
				String notificationTitle = intent
						.getStringExtra("title");
				String notificationId = intent
						.getStringExtra("id");
				Intent nointent = new Intent(context,
						ShowNotificationDetailView.class);
				nointent.putExtra("from", "notification");
				nointent.putExtra("id", notificationId);
				// NEW_TASK is needed to start an activity from a receiver's non-activity context;
				// CLEAR_TOP with SINGLE_TOP reuses a running detail screen instead of stacking
				// another.
				nointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				nointent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				nointent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Log.d("NotificationReceiver",
						"notificationTitle =" + notificationTitle
								+ " notificationId = " + notificationId);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.icon, null,
						System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				// FLAG_UPDATE_CURRENT rewrites the extras of an existing matching PendingIntent,
				// so a tap delivers the latest id, not a stale one.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, nointent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "知识宝典", notificationTitle,
						contentIntent);
				manager.notify(0, notification);
			}
		}
	}
}

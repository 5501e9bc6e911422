/*
 * Handles push packets from XMPP. Calendar entries change the device calendar through
 * SyncCalendarDb and then post a sound notification. Plain notifications post a notification whose
 * tap opens ShowNotificationDetailView with the id, and a report flag set when the title contains
 * the sales report phrase. Both kinds use notification id 0, so each new one replaces the one
 * shown before.
 */
package com.garvalor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvalor.sale.R;
import com.garvalor.sale.activity.ShowNotificationDetailView;
import com.garvalor.sale.dao.SyncCalendarDb;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.entity.Knowleage;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class NotificationPacketListener implements PacketListener {

	private static final String LOGTAG = "NotificationPacketListener";

	/**
	 * Supplies the Context for content resolvers and the notification service.
	 */
	private final XMPPManager xmppManager;

	public NotificationPacketListener(XMPPManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(Packet packet) {
		Log.d(LOGTAG, "NotificationPacketListener.processPacket()...");
		Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());
		
		Context context = xmppManager.getContext();
		
		if (packet instanceof CalendarEntity) {
			CalendarEntity calendar = (CalendarEntity) packet;
			// The calendar entry is handled only when its child XML contains the notification
			// namespace string; otherwise the packet is ignored.
			if (calendar.getChildElementXML().contains("androidpn:iq:notification")) {
			
				SyncCalendarDb scd = new SyncCalendarDb(xmppManager.getContext().getContentResolver());
				// Without a calendar account, no calendar change is made and no notification is
				// posted.
				if (scd.hasCalendarAccount()) {
					
					String type = calendar.getActionType();
					
					if ("add".equals(type)) {
						try {
							// The insert returns the new row id, which the follow-up update needs.
							// A ParseException returns early, so no notification is posted.
							long calendarId = scd.insertNewCalendarFromPush(calendar);
							scd.updateCalendarWithId(calendarId, calendar);
						} catch (ParseException e) {
							e.printStackTrace();
							return;
						}
					} else if ("delete".equals(type)) {
						// A batch id string such as "3,5" is split on commas and each part is
						// deleted in turn. A part that is not a plain integer throws
						// NumberFormatException.
						if (calendar.isDeleteBatch()) {
							String ids = calendar.getIds();
							String[] idArray = ids.split(",");
							for (String s : idArray) {
								scd.deleteCalendarFromPush(Integer.parseInt(s));
							}
						} else {
							int id = calendar.getId();
							scd.deleteCalendarFromPush(id);
						}
						
					} else if ("update".equals(type)) {
						try {
							scd.updateCalendarFromPush(calendar);
						} catch (ParseException e) {
							Log.d("NotificationPacketListener", "update error =" + e.getMessage());
							e.printStackTrace();
							return;
						}
					}
					//添加show notification动作
					String message = calendar.getSubject();
					NotificationManager notificationManager;
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					Notification notification = new Notification(R.drawable.icon,
							null, System.currentTimeMillis());
					// Auto-cancel removes the notification when tapped; the default sound plays
					// when it is posted.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults |= Notification.DEFAULT_SOUND;

					// Wraps an empty Intent with request code 0, so this notification names no
					// target screen.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
					notification.setLatestEventInfo(context, "CRM日程通知", type + ": " + message, contentIntent);

					notificationManager.notify(0, notification);
				}
			}
		}else if(packet instanceof NotificationIQ){
			NotificationIQ notification = (NotificationIQ)packet;
			String notificationTitle = notification.getNotificationTitle();
			String notificationId = notification.getNotificationId();
			Log.d(LOGTAG, "NotificationIQ id =" + notificationId + " title = "
					+ notificationTitle);

			boolean isReport = notificationTitle
					.contains("手机销售快报");
			Intent nointent = new Intent(context,
					ShowNotificationDetailView.class);
			nointent.putExtra("from", "notification");
			nointent.putExtra("isReport", isReport);
			nointent.putExtra("id", notificationId);
			// NEW_TASK lets the activity start from this non-activity context. CLEAR_TOP with
			// SINGLE_TOP reuses a running instance instead of stacking a new one.
			nointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nointent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nointent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			Log.d("NotificationReceiver", "notificationTitle ="
					+ notificationTitle
					+ " notificationId = " + notificationId);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification statusNotification = new Notification(R.drawable.icon,
					null, System.currentTimeMillis());
			statusNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			statusNotification.defaults |= Notification.DEFAULT_SOUND;

			// FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent with request
			// code 0, so a tap delivers the latest id.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, nointent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			if (isReport) {
				// Shows the title without its first eight characters; this needs a title at least
				// eight characters long.
				statusNotification.setLatestEventInfo(context, "手机销售快报",
						notificationTitle.substring(8),
						contentIntent);
			} else {
				statusNotification.setLatestEventInfo(context,"知识宝典", notificationTitle,
						contentIntent);
			}

			notificationManager.notify(0, statusNotification);
		}
	}

	/**
	 * Inserts one row into Knowleage.CONTENT_URI with the title, copyfrom, the uri under "url",
	 * and posttime parsed with pattern yyyy-MM-dd HH:mm:ss into epoch milliseconds. A posttime
	 * that does not fit the pattern throws ParseException to the caller.
	 */
	private void saveKnowleageInfo(NotificationIQ notification) throws ParseException {
		ContentResolver cr = xmppManager.getContext().getContentResolver();
		ContentValues knowleage = new ContentValues();
		knowleage.put("title", notification.getNotificationTitle());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		knowleage.put("posttime", sdf.parse(notification.getNotificationPostTime()).getTime());
		knowleage.put("copyfrom", notification.getNotificationCopyFrom());
		knowleage.put("url", notification.getNotificationUri());
		cr.insert(Knowleage.CONTENT_URI, knowleage);
		
	}

}

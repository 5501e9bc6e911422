/*
 * Mirrors the app's calendar entries into the device calendar provider through a ContentResolver.
 * The static block picks the calendar authority by SDK level. Events are linked to an entry by a
 * _sync_id tag made of the entry id plus ":CRM". updateCalendarWithId writes this tag, while
 * lookup, delete and listing search by it. insertNewCalendar adds an event to the first calendar
 * the provider returns, plus a 10-minute reminder. The FromPush variants also write or remove the
 * row in the app's own CalendarEntity table. Start and end strings are parsed as "yyyy-MM-dd
 * HH:mm:ss" in the default time zone into epoch milliseconds.
 */
package com.garvalor.sale.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garvalor.sale.entity.CalendarEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SyncCalendarDb {

	private ContentResolver contentResolver;

	/**
	 * These three URIs are filled once by the static block below and shared by all instances.
	 */
	private static String calanderURL = "";

	private static String calanderEventURL = "";

	private static String calanderRemiderURL = "";
	private static final String TAG = "SyncCalendarDb";
	private static final String BACK_SUF = ":CRM";
	static {
		// Build.VERSION.SDK is a string, parsed to compare against FROYO (API 8). That level and
		// later use the com.android.calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	public SyncCalendarDb(ContentResolver cr) {
		this.contentResolver = cr;
	}

	/**
	 * Returns true only when the calendars query returns at least one row. A null cursor counts as
	 * no account.
	 */
	public boolean hasCalendarAccount() {
		boolean hasCalendarAccount;
		Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null,
				null, null, null);
		if (userCursor != null) {
			if (userCursor.getCount() > 0) {
				hasCalendarAccount = true;
			} else {
				hasCalendarAccount = false;
			}
			userCursor.close();
			return hasCalendarAccount;
		} else {
			return false;
		}
	}

	/**
	 * Returns the _id of the first event tagged for this entry (id 42 searches "42:CRM"), or 0
	 * when none matches or the cursor is null.
	 */
	private int getCalendarEventId(int id) {
		int eventId = 0;
		Cursor userCursor = contentResolver.query(Uri.parse(calanderEventURL),
				new String[] { "_id" }, "_sync_id = '" + getAssociateId(id)
						+ "'", null, null);

		if (userCursor != null && userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			eventId = userCursor.getInt(userCursor.getColumnIndex("_id"));
		}
		if (userCursor != null) {
			userCursor.close();
		}

		return eventId;
	}

	public long insertNewCalendar(CalendarEntity entity) throws ParseException {
		final ContentResolver cr = contentResolver;

		ContentValues event = new ContentValues();
		event.put("title", entity.getSubject());
		// This is the first calendar row's _id, or "" when there are no calendars.
		event.put("calendar_id", getAccountId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A malformed time string throws ParseException before anything is inserted.
		Date startDate = sdf.parse(entity.getStartTime());
		Date endDate = sdf.parse(entity.getEndTime());

		event.put("dtstart", startDate.getTime());
		event.put("dtend", endDate.getTime());
		event.put("hasAlarm", 1);
		Uri newEvent = cr.insert(Uri.parse(calanderEventURL), event);
		// parseId reads the trailing numeric segment of the URI the provider returned for the new
		// event.
		long eventId = ContentUris.parseId(newEvent);
		// Adds a reminder 10 minutes before the start, with method 1.
		insertEventRemider(eventId, 10);
		return eventId;
	}

	public long insertNewCalendarFromPush(CalendarEntity entity)
			throws ParseException {
		// The app's own row is written first, then the device event.
		contentResolver.insert(CalendarEntity.Model.CONTENT_URI,
				entity.toContentValues());
		return insertNewCalendar(entity);
	}

	public void updateCalendar(CalendarEntity entity) throws ParseException {
		// The event is found by its tag, and the update is sent to events/<eventId>. The title and
		// times are replaced, but the calendar and reminder are left unchanged.
		int eventId = getCalendarEventId(entity.getId());
		ContentValues event = new ContentValues();
		event.put("title", entity.getSubject());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = sdf.parse(entity.getStartTime());
		Date endDate = sdf.parse(entity.getEndTime());

		event.put("dtstart", startDate.getTime());
		event.put("dtend", endDate.getTime());
		Uri uri = ContentUris.withAppendedId(Uri.parse(calanderEventURL),
				eventId);
		contentResolver.update(uri, event, null, null);
	}

	public void updateCalendarFromPush(CalendarEntity entity)
			throws ParseException {
		// The device event is updated first, then the app row whose _id equals the entity id.
		updateCalendar(entity);
		contentResolver.update(CalendarEntity.Model.CONTENT_URI,
				entity.toContentValues(), "_id" + " = "
						+ entity.getId(), null);
	}

	public void deleteCalendar(int id) {
		Log.d(TAG, "delete id = " + id);
		String where = "_sync_id = '" + getAssociateId(id) + "'";
		// look up the event before deleting it so its reminders can be removed
		int eventId = getCalendarEventId(id);
		contentResolver.delete(Uri.parse(calanderEventURL), where, null);
		// Reminders are matched by the event id that was looked up before the event was deleted.
		// Looking it up afterwards would return 0.
		String whereReminder = "event_id = " + eventId;
		contentResolver.delete(Uri.parse(calanderRemiderURL), whereReminder,
				null);
	}

	public void deleteCalendarFromPush(int id) {
		Log.d(TAG, "delete id = " + id);
		String where = "_sync_id = '" + getAssociateId(id) + "'";
		// look up the event before deleting it so its reminders can be removed
		int eventId = getCalendarEventId(id);
		contentResolver.delete(Uri.parse(calanderEventURL), where, null);
		String whereReminder = "event_id = " + eventId;
		contentResolver.delete(Uri.parse(calanderRemiderURL), whereReminder,
				null);
		// The push variant also removes the entry's row from the app's own table.
		contentResolver.delete(CalendarEntity.Model.CONTENT_URI,
				"_id" + " = " + id, null);
	}

	/**
	 * Rewrites the event stored at oldId with fresh fields and tags it with the entity id, so
	 * later lookups by that id find this event.
	 */
	public void updateCalendarWithId(long oldId, CalendarEntity entity) throws ParseException{
		ContentValues event = new ContentValues();
		event.put("title", entity.getSubject());
		event.put("calendar_id", getAccountId());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate = sdf.parse(entity.getStartTime());
		Date endDate = sdf.parse(entity.getEndTime());

		event.put("dtstart", startDate.getTime());
		event.put("dtend", endDate.getTime());
		event.put("hasAlarm", 1);
		event.put("_sync_id", getAssociateId(entity.getId()));
		Log.d(TAG, "updateCalendarWithId oldId = " + oldId + "  newId = " + entity.getId());
		 contentResolver.update(ContentUris.withAppendedId(
				 Uri.parse(calanderEventURL), oldId), event, null, null);
	}

	private String getAccountId() {
		String calId = "";
		Cursor userCursor = contentResolver.query(Uri.parse(calanderURL), null,
				null, null, null);
		if (userCursor != null && userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
		}
		if (userCursor != null) {
			userCursor.close();
		}
		return calId;
	}

	private void insertEventRemider(long eventId, int minutes) {
		ContentValues values = new ContentValues();
		values.put("event_id", eventId);
		values.put("method", 1);
		values.put("minutes", minutes);
		contentResolver.insert(Uri.parse(calanderRemiderURL), values);
	}

	// Sync id used to mark calendar events created by this app
	private String getAssociateId(final int id) {
		// For example, id 42 gives "42:CRM".
		return new String(id + BACK_SUF);
	}

	public ArrayList<Integer> getAllEventsId() {
		Cursor userCursor = null;
		ArrayList<Integer> eventIds = new ArrayList<Integer>();
		try {
			userCursor = contentResolver.query(Uri.parse(calanderEventURL),
					new String[] { "_sync_id" }, "_sync_id like '%" + BACK_SUF + "'", null, null);
			if (userCursor != null) {			
				Log.d(TAG, "userCursor " + userCursor.getCount());
				while (userCursor.moveToNext()) {
					String syncId = userCursor.getString(userCursor.getColumnIndex("_sync_id"));
					// Strips the suffix, e.g. "42:CRM" becomes 42. A non-numeric prefix throws
					// NumberFormatException.
					eventIds.add(new Integer(syncId.substring(0, syncId.length() - BACK_SUF.length())));
				}
				return eventIds;
			} else {
				return eventIds;
			}
		} finally {
			if (userCursor != null) {
				userCursor.close();
			}
		}
	}
}

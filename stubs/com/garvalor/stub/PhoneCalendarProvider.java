/*
 * Stand-in for the phone's own calendar (content://com.android.calendar/calendars, events,
 * reminders), which belongs to the device: a plain provider over an in-memory database with one
 * calendar account, so that SyncCalendarDb's mirroring runs. The start and the tests register it
 * with install().
 */
package com.garvalor.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneCalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers a fresh phone calendar with Robolectric and answers it. */
	public static PhoneCalendarProvider install() {
		return Robolectric.setupContentProvider(PhoneCalendarProvider.class, "com.android.calendar");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table calendars (_id integer primary key autoincrement, name text)");
		db.execSQL("create table events (_id integer primary key autoincrement, calendar_id integer,"
				+ " title text, dtstart integer, dtend integer, hasAlarm integer, _sync_id text)");
		db.execSQL("create table reminders (_id integer primary key autoincrement, event_id integer,"
				+ " method integer, minutes integer)");
		ContentValues calendar = new ContentValues();
		calendar.put("name", "手机日历");
		db.insert("calendars", null, calendar);
		return true;
	}

	/** The table a path names, e.g. events for /events and /events/7; the id, if any, goes in the where. */
	private String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return selection == null ? "_id = ?" : "_id = ? and (" + selection + ")";
	}

	/** The id of /events/7 as the first argument, before the caller's. */
	private String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Every path gives null here, unlike Android's calendar provider, which answers MIME types
		// for its event and reminder paths.
		return null;
	}
}

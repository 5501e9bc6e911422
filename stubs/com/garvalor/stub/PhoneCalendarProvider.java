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
		db.execSQL("insert into calendars (name) values ('手机日历')");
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
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " and (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

/*
 * Stores article-like records in one SQLite table and serves them through a content provider at a
 * list URI ("knowleages") and a single-row URI ("knowleages/#"). The nested helper creates the
 * table, and on any schema upgrade it drops the table and resets two posttime values in the
 * "client_preferences" file. query narrows item URIs to one id and sorts newest posttime first by
 * default. insert, update and delete notify the content resolver, so cursors handed out by query
 * are told to refresh. The static block fills the URI matcher and projection map once, at class
 * load, before any provider call.
 */
package com.garvalor.sale.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvalor.sale.entity.Knowleage;

import java.util.HashMap;

public class KnowleageProvider extends ContentProvider {

	private static final String TAG = "KnowleageProvider";

	private static final String DATABASE_NAME = "knowleage.db";
	private static final int DATABASE_VERSION = 2;
	private static final String KNOWLEAGES_TABLE_NAME = "knowleages";

	/**
	 * Maps each exposed column to itself. Once it is set on the query builder, a requested column
	 * missing from this map makes the query fail with IllegalArgumentException.
	 */
	private static HashMap<String, String> sKnowleagessProjectionMap;

	/**
	 * Match codes: KNOWLEAGES is the whole table and KNOWLEAGE_ID is one row addressed by a
	 * numeric id.
	 */
	private static final int KNOWLEAGES = 1;
	private static final int KNOWLEAGE_ID = 2;

	private static final UriMatcher sUriMatcher;

	/**
	 * Holds the preferences handle so that onUpgrade can reset the stored posttime values together
	 * with the table.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		SharedPreferences sharedPrefs;
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + KNOWLEAGES_TABLE_NAME + " ("
					+ "_id" + " INTEGER PRIMARY KEY,"
					+ "title" + " TEXT,"
					+ "posttime" + " INTEGER,"
					+ "copyfrom" + " TEXT,"
					+ "isreaded" + " INTEGER,"
					+ "url" + " TEXT,"
					+ "thumbnail" + " TEXT,"
					+ "richContent" + " TEXT,"
					+ "content" + " TEXT" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade oldVersion " + oldVersion + "  newVersion " + newVersion);
			// onUpgrade runs only when the stored version is below DATABASE_VERSION, so newVersion
			// is 2 here and every upgrade wipes all rows.
			if(newVersion >= 2){
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("reportPosttime", "1970-1-1 00:00:00");
				editor.putString("posttime", "0");
				// commit writes the preferences synchronously, before the table is dropped and
				// rebuilt.
				editor.commit();
				db.execSQL("DROP TABLE IF EXISTS "+KNOWLEAGES_TABLE_NAME);
				onCreate(db);
			}
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// Opening the writable database here makes table creation or upgrade happen when the
		// provider starts, not on the first query.
		mOpenHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(KNOWLEAGES_TABLE_NAME);
		qb.setProjectionMap(sKnowleagessProjectionMap);

		String orderBy;
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "posttime DESC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// A "knowleages/#" URI narrows the rows to that id.
		if (sUriMatcher.match(uri) == KNOWLEAGE_ID) {
			// For example, selection "isreaded = 0" on knowleages/7 becomes "(isreaded = 0) AND
			// (_id = ?)", with "7" appended to the args.
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getPathSegments().get(1) });
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Cursors registered on this URI are refreshed by the notifyChange calls in insert,
		// update and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		Log.d(TAG, "query count " + c.getCount());
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case KNOWLEAGES:
			return "vnd.android.cursor.dir/vnd.garvalor.knowleages";

		case KNOWLEAGE_ID:
			return "vnd.android.cursor.item/vnd.garvalor.knowleages";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Make sure that the fields are all set
		if (values.containsKey("posttime") == false) {
			// The time is divided by 1000, so posttime is stored in seconds, not milliseconds.
			values.put("posttime", System.currentTimeMillis()/1000);
		}

		if (values.containsKey("isreaded") == false) {
			values.put("isreaded", 0);
		}


		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// replace performs INSERT OR REPLACE, so a row whose _id already exists is overwritten.
		// "title" lets an empty values set still insert. A failure returns -1, which leads to the
		// SQLException below.
		long rowId = db.replace(KNOWLEAGES_TABLE_NAME, "title", values);
		if (rowId > 0) {
			// The returned URI is built on Knowleage.CONTENT_URI, not on the incoming uri.
			Uri knowleageUri = ContentUris.withAppendedId(Knowleage.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(knowleageUri, null);
			return knowleageUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case KNOWLEAGES:
			count = db.delete(KNOWLEAGES_TABLE_NAME, where, whereArgs);
			break;

		case KNOWLEAGE_ID:
			// The "#" pattern guarantees this segment is numeric. An extra where clause is ANDed
			// in parentheses, e.g. knowleages/5 with "isreaded=1" gives "_id=5 AND (isreaded=1)".
			String knowleageId = uri.getPathSegments().get(1);
			count = db.delete(KNOWLEAGES_TABLE_NAME,
					"_id"
							+ "="
							+ knowleageId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The notification goes to the request URI, so observers of the list URI hear about
		// deletes made through it.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case KNOWLEAGES:
			count = db.update(KNOWLEAGES_TABLE_NAME, values, where, whereArgs);
			break;

		case KNOWLEAGE_ID:
			// Same id and where combination as in delete.
			String knowleageId = uri.getPathSegments().get(1);
			count = db.update(KNOWLEAGES_TABLE_NAME, values,
					"_id"
							+ "="
							+ knowleageId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {

		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.garvalor.sale.provider.Knowleage", "knowleages", KNOWLEAGES);
		sUriMatcher.addURI("com.garvalor.sale.provider.Knowleage", "knowleages/#", KNOWLEAGE_ID);


		sKnowleagessProjectionMap = new HashMap<String, String>();
		sKnowleagessProjectionMap.put("_id", "_id");
		sKnowleagessProjectionMap.put("title", "title");
		sKnowleagessProjectionMap.put("posttime", "posttime");
		sKnowleagessProjectionMap.put("url", "url");
		sKnowleagessProjectionMap.put("isreaded", "isreaded");
		sKnowleagessProjectionMap.put("copyfrom", "copyfrom");
		sKnowleagessProjectionMap.put("content", "content");
		sKnowleagessProjectionMap.put("richContent", "richContent");
		sKnowleagessProjectionMap.put("thumbnail", "thumbnail");
	}
}

/*
 * Serves the activity table and the activity_by_date view through a content provider for URIs
 * under the com.garvalor.sale.activities authority. Every call first runs the URI through
 * sUriMatcher, and the matched code picks the table, the extra WHERE fragment, the MIME type or
 * the allowed write; unknown URIs throw IllegalArgumentException. onCreate must run first, because
 * every other method opens the database through the DatabaseHelper it builds. Writes notify
 * observers of the changed URI and query cursors register on their own URI, so open cursors hear
 * of later changes.
 */
package com.garvalor.sale.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvalor.sale.entity.CalendarEntity;

import java.util.HashMap;

public class CalendarProvider extends ContentProvider {
	
	private static final String TAG = "ActivityProvider";

    /**
     * Built once in onCreate and shared by all calls; the get*Database calls open or create
     * sale.db on first use.
     */
    private DatabaseHelper mOpenHelper;
    
    /*
     * UriMatcher codes
     */
    private static final int ACTIVITIES = 1;
    private static final int ACTIVITY_ID = 2;
    /**
     * These two codes are public, so code outside the class can compare a sUriMatcher.match result
     * against them.
     */
    public static final int ACTIVITY_BY_DATE = 3;
    public static final int ACTIVITY_BY_ACCOUNT = 4;
    private static final int ACTIVITY_GROUP_BY_STARTDAY = 5;
    /**
     * Default column list when query gets a null projection; every name is also a key in
     * sActivitiesProjectionMap, so the default passes the builder's column mapping.
     */
    private static String[] sActivies = new String[]{
    	"_id","workType","state",
    	"startTime","endTime","subject",
    	"note","isDel",
    	"accountId","contactName",
    	"accountName","actionType", "ownerUserId",
    	"address",
    	};
    public static final UriMatcher sUriMatcher;
	static {
		// Any URI not added below matches as NO_MATCH and reaches each method's default branch. In
		// these patterns # matches only digits and * matches any single segment, so list/abc does
		// not match ACTIVITY_ID.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.garvalor.sale.activities", "list", ACTIVITIES);
		sUriMatcher.addURI("com.garvalor.sale.activities", "list/#", ACTIVITY_ID);
		sUriMatcher.addURI("com.garvalor.sale.activities", "date/*", ACTIVITY_BY_DATE);
		sUriMatcher.addURI("com.garvalor.sale.activities", "account/#", ACTIVITY_BY_ACCOUNT);
		sUriMatcher.addURI("com.garvalor.sale.activities", "groupBy_startDay", ACTIVITY_GROUP_BY_STARTDAY);
	}
    
    /**
     * Identity map of the activity columns; while it is set on the query builder, requested column
     * names must be keys here.
     */
    private static HashMap<String, String> sActivitiesProjectionMap;
    
    static {
    	sActivitiesProjectionMap = new HashMap<String, String>();
    	sActivitiesProjectionMap.put("_id", "_id");
    	sActivitiesProjectionMap.put("workType", "workType");
    	sActivitiesProjectionMap.put("state", "state");
    	sActivitiesProjectionMap.put("startTime", "startTime");
    	sActivitiesProjectionMap.put("endTime", "endTime");
    	sActivitiesProjectionMap.put("subject", "subject");
    	sActivitiesProjectionMap.put("note", "note");
    	sActivitiesProjectionMap.put("isDel", "isDel");
        sActivitiesProjectionMap.put("accountId", "accountId");
        sActivitiesProjectionMap.put("contactName", "contactName");
        sActivitiesProjectionMap.put("accountName", "accountName");
        sActivitiesProjectionMap.put("actionType", "actionType");
        sActivitiesProjectionMap.put("ownerUserId", "ownerUserId");
        sActivitiesProjectionMap.put("address", "address");
    }
    
	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case ACTIVITIES:
            // An empty selection is passed as an empty WHERE clause, so SQLiteDatabase deletes
            // every row of the table and returns that count.
            count = db.delete("activity", TextUtils.isEmpty(selection) ? "" : selection, selectionArgs);
            break;
        case ACTIVITY_ID:
            // concatenateWhere ANDs the caller's selection with _id = ?, and appendSelectionArgs
            // puts the path id after the caller's args so the placeholders line up: list/7 with
            // selection state = ? and args {"done"} gives (state = ?) AND (_id = ?) with
            // {"done","7"}.
            count = db.delete("activity", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                    DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Runs even when count is 0, so observers are notified whether or not a row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String ret = null;
        // Only ACTIVITY_ID names a single row; the list, date, account and grouped URIs all report
        // the directory type.
        switch (sUriMatcher.match(uri)) {
        case ACTIVITIES:
        	ret = "vnd.android.cursor.dir/vnd.sale.activity";
        	break;
        case ACTIVITY_ID:
        	ret = "vnd.android.cursor.item/vnd.sale.activity";
        	break;
        case ACTIVITY_BY_DATE:
        	ret = "vnd.android.cursor.dir/vnd.sale.activity";
        	break;
        case ACTIVITY_BY_ACCOUNT:
        case ACTIVITY_GROUP_BY_STARTDAY:
        	ret = "vnd.android.cursor.dir/vnd.sale.activity";
        	break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
         return ret;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.d(TAG,"[insert]" + uri);
		// Only the plain list URI accepts inserts; an item URI such as list/7 is refused even
		// though it names a row.
		if (sUriMatcher.match(uri) != ACTIVITIES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
         SQLiteDatabase db = mOpenHelper.getWritableDatabase();
         // replace is INSERT OR REPLACE: values carrying an existing _id overwrite that row
         // instead of failing, and the call returns -1 on error.
         long rowId = db.replace("activity", null, initialValues);
         
         // A failed write returns -1 and falls through to the SQLException; the returned URI is
         // built from CalendarEntity.Model.CONTENT_URI, not from the incoming uri.
         if (rowId > 0) {
              Uri activityUri = ContentUris.withAppendedId(CalendarEntity.Model.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(activityUri, null);
            return activityUri;
         }
         throw new SQLException("Failed to insert row into " + uri);
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper, so no file is opened until the first query or write; returning
		// true tells the system the provider loaded.
		mOpenHelper = new DatabaseHelper(getContext());
        return true;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d(TAG,"[query]" + uri);
		// The appendWhere fragments below join into one clause that the builder wraps in
		// parentheses and ANDs with the caller's selection, so a caller can narrow a match but not
		// widen it.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("activity");
		qb.setProjectionMap(sActivitiesProjectionMap);
		switch (sUriMatcher.match(uri)) {
		case ACTIVITIES:
            // Rows whose isDel is not 0 are hidden; a null isDel is hidden too, since null = 0 is
            // not true in SQL.
            qb.appendWhere("isDel = 0");
            break;
        
        case ACTIVITY_ID:
            // Fetching by id applies no isDel filter, so a soft-deleted row is still returned by
            // its item URI.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        
        case ACTIVITY_BY_DATE:
        	qb.appendWhere("isDel = 0");
        	// The leading space matters because appendWhere joins fragments with no separator.
        	qb.appendWhere(" and startTime like ");
        	// The segment is quoted with single quotes doubled; with segment S the clause reads
        	// isDel = 0 and startTime like 'S%', a prefix match, so a shorter segment matches more
        	// rows.
        	qb.appendWhereEscapeString(uri.getPathSegments().get(1) + "%");
        	break;
        	
        case ACTIVITY_BY_ACCOUNT:
            qb.appendWhere("isDel = 0");
            qb.appendWhere(" and accountId =" + uri.getPathSegments().get(1));
            break;
        case ACTIVITY_GROUP_BY_STARTDAY:
        	// Reads the activity_by_date view instead; clearing the projection map lets column
        	// names such as startDay and c pass through unmapped.
        	qb.setTables("activity_by_date");
        	qb.setProjectionMap(null);
        	break;

         default:
            throw new IllegalArgumentException("Unknown URI " + uri);     
        }
        
		// If no sort order is specified use the default
        String orderBy;
        // Both branches pick the same string, so every URI defaults to startTime ascending.
        if (TextUtils.isEmpty(sortOrder)) {
        	switch(sUriMatcher.match(uri)){
            case ACTIVITIES:
            	orderBy = "startTime ASC";
            	break;
            default:
                orderBy = "startTime ASC";
        	}
        } else {
            orderBy = sortOrder;
        }
        
        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // A null projection falls back to sActivies, so the caller gets every activity column.
        Cursor c = qb.query(db, projection==null?sActivies:projection, selection, selectionArgs, null, null, orderBy);
        
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d(TAG,"[update]" + uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case ACTIVITIES:
            // The caller's selection is used as given, so a null or empty one updates every row.
            count = db.update("activity", values, selection, selectionArgs);
             break;
        case ACTIVITY_ID:
            String activityId = uri.getPathSegments().get(1);
            // The path id is joined as text and a non-empty selection is wrapped in parentheses
            // before the AND, so its own OR terms stay inside the id match: list/7 with a = ?
            // gives _id=7 AND (a = ?).
            count = db.update("activity", values, "_id=" + activityId
                         + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Notifies on the URI as called, even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}


}

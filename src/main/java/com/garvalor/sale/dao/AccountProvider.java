/*
 * Exposes the local account table through two URIs: the list URI and list/<id> for one row.
 * Queries on the list URI see only rows whose isDel is 0, while a single-row query ignores isDel.
 * Results sort by the latest update unless a sort order is given. For one row, query, update and
 * delete all put the id first in the argument array so the caller's own selection and arguments
 * follow it. Every write notifies the content resolver so cursors registered on the URI refresh.
 */
package com.garvalor.sale.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvalor.sale.entity.AccountEntity;

import java.util.HashMap;

/**
 * 客户表。list gives the accounts not deleted, list/# one account by _id.
 */
public class AccountProvider extends ContentProvider {
	private static final String TAG = "AccountProvider";
	/**
	 * Created in onCreate and shared by all calls; each call asks it for a readable or writable
	 * database.
	 */
	private DatabaseHelper mOpenHelper;

	private static final int ACCOUNTS = 1;
	private static final int ACCOUNT_ID = 2;
	private static final UriMatcher sUriMatcher;
	/**
	 * Maps each known column to itself. With this map set on the query builder, a projection that
	 * names any other column is rejected.
	 */
	private static HashMap<String, String> sAccountsProjectionMap;
	// In AccountEntity.Model.IDX_* order.
	private static String[] columns;

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(AccountEntity.Model.AUTHORITY, "list", ACCOUNTS);
		sUriMatcher.addURI(AccountEntity.Model.AUTHORITY, "list/#", ACCOUNT_ID);

		columns = new String[]{
				"_id", "contactName", "accountName", "note",
				"phone", "mobile", "email", "website",
				"isDel", "createTime", "updateTime", "ownerUserId",
				"orgId", "address", "state", "contactSalutation",
				"contactStation"};
		sAccountsProjectionMap = new HashMap<String, String>();
		for (String column : columns) {
			sAccountsProjectionMap.put(column, column);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "[query]" + uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("account");
		qb.setProjectionMap(sAccountsProjectionMap);

		switch (sUriMatcher.match(uri)) {
		case ACCOUNTS:
			// Soft-deleted rows are hidden from lists; the builder ANDs the caller's selection
			// onto this clause.
			qb.appendWhere("isDel = 0");
			break;
		case ACCOUNT_ID:
			// This clause comes before the caller's selection, so the id is the first argument.
			qb.appendWhere("_id = ?");
			selectionArgs = withId(uri, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null or empty sort order falls back to updateTime DESC.
		String orderBy = TextUtils.isEmpty(sortOrder) ? AccountEntity.Model.DEFAULT_SORT_ORDER : sortOrder;
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// A null projection means all columns in the fixed order, which is the order the
		// AccountEntity cursor constructor reads by index.
		Cursor c = qb.query(db, projection == null ? columns : projection, selection,
				selectionArgs, null, null, orderBy);
		// Ties the cursor to change notifications on the queried URI, so writes that notify this
		// URI reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case ACCOUNTS:
			return AccountEntity.Model.CONTENT_TYPE;
		case ACCOUNT_ID:
			return AccountEntity.Model.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.d(TAG, "[insert]" + uri);
		if (sUriMatcher.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Uses replace rather than insert, so a row with an existing _id is overwritten in place
		// instead of the insert failing on the duplicate key.
		long rowId = db.replace("account", null, initialValues);
		// Only a positive row id counts as success; anything else, including the -1 SQLite returns
		// on failure, ends in an SQLException.
		if (rowId > 0) {
			// The returned URI is CONTENT_URI plus the row id; for row 42 it ends in list/42.
			Uri accountUri = ContentUris.withAppendedId(AccountEntity.Model.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(accountUri, null);
			return accountUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ACCOUNTS:
			// On the list URI rows are removed outright rather than marked through isDel, and a
			// null selection removes every row.
			count = db.delete("account", selection, selectionArgs);
			break;
		case ACCOUNT_ID:
			count = db.delete("account", byId(selection), withId(uri, selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d(TAG, "[update]" + uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ACCOUNTS:
			count = db.update("account", values, selection, selectionArgs);
			break;
		case ACCOUNT_ID:
			count = db.update("account", values, byId(selection), withId(uri, selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Puts the id test first and wraps the caller's selection in parentheses, so an OR inside it
	 * cannot escape the id test: "a=? OR b=?" gives "_id = ? AND (a=? OR b=?)". A null or empty
	 * selection leaves only "_id = ?".
	 */
	private static String byId(String selection) {
		return "_id = ?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
	}

	/**
	 * Returns a new array with the id from the second path segment at index 0 and the caller's
	 * arguments shifted one place: list/7 with {"x"} gives {"7", "x"}, and null arguments give
	 * just {"7"}.
	 */
	private static String[] withId(Uri uri, String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getPathSegments().get(1);
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}
}

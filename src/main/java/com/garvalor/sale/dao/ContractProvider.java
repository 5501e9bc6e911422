/*
 * Exposes the contract table through a content provider under the com.garvalor.sale.contracts
 * authority. Each call matches the URI with sUriMatcher, and the code picks the WHERE fragment,
 * MIME type or allowed write; unknown codes throw IllegalArgumentException. onCreate builds the
 * DatabaseHelper that every later call uses to open sale.db, so it must run before any query or
 * write. Writes notify the affected URI and query cursors watch theirs, so lists refresh after
 * changes.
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

import com.garvalor.sale.entity.ContractEntity;

import java.util.HashMap;

public class ContractProvider extends ContentProvider {
	private static final String TAG = "ContractProvider";
	private DatabaseHelper mOpenHelper;
	
	private static final int CONTRACTS = 1;
	private static final int CONTRACT_ID = 2;
	/**
	 * account/# lists the live contracts of one account; # matches digits only.
	 */
	private static final int ACCOUNT_ID = 3;
	private static final UriMatcher sUriMatcher;
    /**
     * Identity map of the contract columns; while it is set on the builder, requested names must
     * be keys here.
     */
    private static HashMap<String, String> sContractsProjectionMap;
    /**
     * Default columns when query gets a null projection; each is also a key of the map above.
     */
    private static String[] columns;
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("com.garvalor.sale.contracts", "list", CONTRACTS);
		sUriMatcher.addURI("com.garvalor.sale.contracts", "list/#", CONTRACT_ID);
		sUriMatcher.addURI("com.garvalor.sale.contracts", "account/#", ACCOUNT_ID);
		
		sContractsProjectionMap = new HashMap<String, String>();
		sContractsProjectionMap.put("_id", "_id");
		sContractsProjectionMap.put("accountId", "accountId");
		sContractsProjectionMap.put("accountName", "accountName");
		sContractsProjectionMap.put("amount", "amount");
		sContractsProjectionMap.put("subject", "subject");
		sContractsProjectionMap.put("contractDate", "contractDate");
		sContractsProjectionMap.put("isDel", "isDel");
	
		columns = new String[]{
				"_id","accountId",
				"accountName","amount",
				"subject","contractDate",
				"isDel"};
	}
	
	/* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper; the database opens on first use, and returning true reports that
		// the provider loaded.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/*
	(non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d(TAG,"[query]" + uri);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("contract");
		qb.setProjectionMap(sContractsProjectionMap);
		
		switch (sUriMatcher.match(uri)) {
        case CONTRACTS:
        	// The list hides rows whose isDel is not 0, including rows where isDel is null.
        	qb.appendWhere("isDel = 0");
            break;
        
        case CONTRACT_ID:
            // No isDel filter here, so a soft-deleted contract is still returned by its item URI.
            qb.appendWhere("_id =" + uri.getPathSegments().get(1));
            break;
        case ACCOUNT_ID:
        	qb.appendWhere("isDel = 0");
            // The leading space is needed because appendWhere joins fragments with no separator;
            // account/5 gives isDel = 0 and accountId =5, ANDed with any caller selection.
            qb.appendWhere(" and accountId =" + uri.getPathSegments().get(1));
        	break;
        	
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
		// If no sort order is specified use the default
        String orderBy;
        // Both branches pick the same string, so every URI defaults to contractDate descending;
        // contractDate is a text column, so this order compares the stored strings.
        if (TextUtils.isEmpty(sortOrder)) {
        	switch(sUriMatcher.match(uri)){
            case CONTRACTS:
            	orderBy = "contractDate DESC";
            	break;
            default:
            	orderBy = "contractDate DESC";
        	}
        } else {
            orderBy = sortOrder;
        }
        
        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // A null projection falls back to columns, so the caller gets every contract column.
        Cursor c = qb.query(db, projection==null?columns:projection, selection, selectionArgs, null, null, orderBy);
        
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		// Only CONTRACT_ID names a single row; the list and account URIs report the directory
		// type.
		String ret = null;
        switch (sUriMatcher.match(uri)) {
        case CONTRACTS:
        	ret = "vnd.android.cursor.dir/vnd.sale.contract";
        	break;
        case CONTRACT_ID:
        	ret = "vnd.android.cursor.item/vnd.sale.contract";
        	break;
        case ACCOUNT_ID:
        	ret = "vnd.android.cursor.dir/vnd.sale.contract";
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
		// Only the list URI accepts inserts; item and account URIs are refused.
		if (sUriMatcher.match(uri) != CONTRACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// INSERT OR REPLACE: values carrying an existing _id overwrite that row, and -1 comes back
		// on error.
		long rowId = db.replace("contract",null, initialValues);
		// A -1 result falls through to the SQLException; the new URI is built from
		// ContractEntity.Model.CONTENT_URI.
		if (rowId > 0) {
			Uri contractUri = ContentUris.withAppendedId(ContractEntity.Model.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(contractUri, null);
            return contractUri;
		}
		
        throw new SQLException("Failed to insert row into " + uri);
	}


	/* (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
        case CONTRACTS:
            // An empty selection becomes an empty WHERE clause, so every contract row is deleted.
            count = db.delete("contract", TextUtils.isEmpty(selection) ? "" : selection, selectionArgs);
            break;
        case CONTRACT_ID:
            // The caller's selection and _id = ? are ANDed, and the path id is appended after the
            // caller's args so placeholders stay in order.
            count = db.delete("contract", DatabaseUtils.concatenateWhere(selection, "_id = ?"),
                    DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) }));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the called URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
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
        // Only single-row updates are allowed; the list and account URIs reach the default branch
        // and throw.
        case CONTRACT_ID:
            String contractId = uri.getPathSegments().get(1);
            // The path id is joined as text and a non-empty selection is parenthesised before the
            // AND: list/3 with a = ? gives _id=3 AND (a = ?).
            count = db.update("contract", values, "_id=" + contractId
                         + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        // Notifies on the item URI as called, whether or not a row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
}

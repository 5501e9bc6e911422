/*
 * Creates and versions the local SQLite file sale.db that the providers in this package read and
 * write. onCreate builds the account, activity and contract tables plus the activity_by_date view
 * the first time the file is opened. When the stored version is below DATABASE_VERSION, onUpgrade
 * drops everything, clears two preference keys and calls onCreate again, so no old rows survive an
 * upgrade.
 */
package com.garvalor.sale.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "sale.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards all stored data.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Kept only so onUpgrade can reach SharedPreferences.
	 */
	private Context context;
	
	/**
	 * @param context
	 */
	DatabaseHelper(Context context) {
		// Package-private, so only classes in this package build helpers; the null factory selects
		// the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//create account list table
		db.execSQL("create table if not exists account"
				   + " (_id"
				   + " integer primary key autoincrement,"
                   + "contactName"
                   + " text null,"
                   + "accountName"
                   + " text null,"
                   + "note"
                   + " text null,"
                   + "phone"
                   + " text null,"
                   + "mobile"
                   + " text null,"
                   + "email"
                   + " text null,"
                   + "website"
                   + " text null,"
                   + "isDel"
                   + " integer null,"
                   + "createTime"
                   + " text null,"
                   + "updateTime"
                   + " text null,"
                   + "ownerUserId"
                   + " integer null,"
                   + "orgId"
                   + " integer  null,"
                   + "address"
                   + " text  null,"
                   + "state"
                   + " text  null," 
                   + "contactSalutation"
                   + " text  null," 
                   + "contactStation"
                   + " text  null" + ");");
		//create activity table
		db.execSQL("create table if not exists activity"
                  +  " (_id integer primary key, "
                  + "workType text null, "
                  + "state text null, "
                  + "startTime text null, "
                  + "endTime text null, "
                  + "subject text null, "
                  + "note text null, "
                  + "isDel int null, "
                  + "accountId text null, "
                  + "contactName text null, "
          		  + "accountName text null, "
          		  + "actionType text null,"
                  + "ownerUserId integer null," 
                  + "address text null" + ");");
		
	    //create contract list table
		db.execSQL("create table if not exists contract"
                 +   " (_id integer primary key, "
                 + "accountId int null, "
                 + "accountName text null, "
            	 + "amount text null, "
            	 + "subject text null, "
            	 + "contractDate text null, "
            	 + "isDel int null" + ");");
		// Unlike the tables, the view has no if not exists, so onCreate would fail if it already
		// existed; onUpgrade drops it first for that reason. It keeps the first ten characters of
		// startTime as startDay and counts live rows per value: two rows with isDel 0 sharing
		// those characters give one row with c equal to 2.
		db.execSQL("create view activity_by_date"
	             + " as select substr(startTime,1,10"
	             + ") as startDay," + "count(1) as c from activity" 
	             + " where isDel = 0" 
	             + " group by startDay;");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
	        + newVersion + ", which will destroy all old data");
		// Everything is dropped before onCreate runs, so the create statements build fresh, empty
		// objects.
		db.execSQL("DROP TABLE IF EXISTS account");
		db.execSQL("DROP TABLE IF EXISTS activity");
		db.execSQL("DROP TABLE IF EXISTS contract");
		db.execSQL("DROP VIEW IF EXISTS "
	          + "activity_by_date");
		// Both keys are removed from the private preferences file, so code reading them finds no
		// stored value once the tables are empty; commit writes synchronously before the tables
		// are rebuilt.
		SharedPreferences settings = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("accountStartTime");
		editor.remove("activityStartTime");
		editor.commit();
         onCreate(db);
	}

}

/*
 * Holds one contract record and copies it between JSON, a local database Cursor row and
 * ContentValues, using the nested Model for provider URIs, column names and column positions. The
 * id is read and written as contractId in JSON but as _id in the database, so the same number
 * carries through both forms. The Cursor constructor relies on the query projection following the
 * IDX_ order, which here matches the KEY_ declaration order.
 */
package com.garvalor.sale.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import org.json.JSONObject;

public class ContractEntity {

	public ContractEntity() {
	}

	/**
	 * A null object leaves defaults. A missing key gives an empty string or 0 for that field
	 * alone; the other fields are still read. optInt also accepts numeric strings such as "12".
	 */
	public ContractEntity(JSONObject jsonobj) {
		if (jsonobj != null) {
			try {
				this.id = jsonobj.optInt(Model.KEY_CONTRACTID);
				// accountId is an int here, unlike the String accountId in CalendarEntity; a
				// non-numeric value gives 0.
				this.accountId = jsonobj.optInt(Model.KEY_ACCOUNTID);
				this.accountName = jsonobj.optString(Model.KEY_ACCOUNTNAME);
				this.amount = jsonobj.optString(Model.KEY_AMOUNT);
				this.subject = jsonobj.optString(Model.KEY_SUBJECT);
				this.contractDate = jsonobj.optString(Model.KEY_CONTRACTDATE);
				this.isDel = jsonobj.optInt(Model.KEY_ISDEL);
			} catch (Exception e) {
				// An exception keeps the fields already read and leaves the later ones at their
				// defaults, and it is logged under the tag ContractEntity.
				Log.e("ContractEntity", e.getMessage());
			}
		}
	}

	/**
	 * Reads by fixed positions 0 to 6, so the cursor must be on a row and its projection must list
	 * _id, accountId, accountName, amount, subject, contractDate and isDel in that order.
	 */
	public ContractEntity(Cursor cursor) {
		this.id = cursor.getInt(Model.IDX_ROWID);
		this.accountId = cursor.getInt(Model.IDX_ACCOUNTID);
		this.accountName = cursor.getString(Model.IDX_ACCOUNTNAME);
		this.amount = cursor.getString(Model.IDX_AMOUNT);
		this.subject = cursor.getString(Model.IDX_SUBJECT);
		this.contractDate = cursor.getString(Model.IDX_CONTRACTDATE);
		this.isDel = cursor.getInt(Model.IDX_ISDEL);
	}

	/**
	 * id holds contractId when built from JSON and _id when built from a row.
	 */
	private int id;

	private int accountId;

	private String accountName;

	/**
	 * amount is kept as text exactly as the JSON or row supplies it, with no numeric parsing.
	 */
	private String amount;

	private String subject;

	private String contractDate;

	private int isDel;

	public int getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAmount() {
		return amount;
	}

	public String getContractDate() {
		return contractDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setContractDate(String contractDate) {
		this.contractDate = contractDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public JSONObject toJSON() {
		// A null string field makes put drop its key. Any exception is logged under the tag
		// AccountEntity and the method returns null, so callers must check for null.
		JSONObject obj = new JSONObject();
		try {
			obj.put(Model.KEY_CONTRACTID, id);
			obj.put(Model.KEY_ACCOUNTID, accountId);
			obj.put(Model.KEY_ACCOUNTNAME, accountName);
			obj.put(Model.KEY_AMOUNT, amount);
			obj.put(Model.KEY_SUBJECT, subject);
			obj.put(Model.KEY_CONTRACTDATE, contractDate);
			obj.put(Model.KEY_ISDEL, isDel);

		} catch (Exception e) {
			Log.e("AccountEntity", e.getMessage());
			obj = null;
		}
		return obj;
	}

	public ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		// id goes under _id, the column the Cursor constructor reads at position 0.
		initialValues.put(Model.KEY_ROWID, id);
		initialValues.put(Model.KEY_ACCOUNTID, accountId);
		initialValues.put(Model.KEY_ACCOUNTNAME, accountName);
		initialValues.put(Model.KEY_AMOUNT, amount);
		initialValues.put(Model.KEY_SUBJECT, subject);
		initialValues.put(Model.KEY_CONTRACTDATE, contractDate);
		initialValues.put(Model.KEY_ISDEL, isDel);

		return initialValues;
	}

	/**
	 * URIs, MIME types, column names and projection positions for the contract provider; _ID and
	 * _COUNT come from BaseColumns.
	 */
	public static final class Model implements BaseColumns {

		private Model() {
		}

		/**
		 * AUTHORITY is declared further down, but as a compile-time String constant its value is
		 * inlined here, so the URI is built from the authority string and not from null.
		 */
		public static final Uri BASE_URI = Uri.parse("content://" + Model.AUTHORITY
				+ "/");

		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ Model.AUTHORITY + "/list");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sale.contract";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sale.contract";

		/**
		 * Newest contractDate first, compared as text.
		 */
		public static final String DEFAULT_SORT_ORDER = "contractDate DESC";

		public static final String AUTHORITY = "com.garvalor.sale.contracts";

		/* table column key below */

		// DataBase Table Columns
		public static final String KEY_ROWID = "_id";
		
		public static final String KEY_ACCOUNTID = "accountId";

		public static final String KEY_CONTRACTID = "contractId";

		public static final String KEY_AMOUNT = "amount";

		public static final String KEY_ACCOUNTNAME = "accountName";

		public static final String KEY_SUBJECT = "subject";

		public static final String KEY_CONTRACTDATE = "contractDate";

		public static final String KEY_ISDEL = "isDel";

		/**
		 * Positions the Cursor constructor reads; they follow the KEY_ declaration order, from _id
		 * at 0 to isDel at 6.
		 */
		public static final int IDX_ROWID = 0;

		public static final int IDX_ACCOUNTID = 1;

		public static final int IDX_ACCOUNTNAME = 2;

		public static final int IDX_AMOUNT = 3;

		public static final int IDX_SUBJECT = 4;

		public static final int IDX_CONTRACTDATE = 5;

		public static final int IDX_ISDEL = 6;

	}

}

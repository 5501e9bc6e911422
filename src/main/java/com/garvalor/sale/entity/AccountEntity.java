/*
 * Holds one account and converts it among three forms: a cursor row from the account provider, a
 * JSON object from the server, and ContentValues for writing to the provider. The cursor form
 * reads by fixed position and the JSON form by key name, with accountId as the id. The
 * ContentValues form writes the id as _id, so an account read from JSON and then stored keeps the
 * server id as its local row id. The nested Model class holds the authority, URI, MIME types, sort
 * order, column names and column positions shared with the provider and its callers.
 */
package com.garvalor.sale.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import org.json.JSONObject;

/**
 * 客户。Model holds the provider columns; the JSON keys are the column names, the id comes as
 * accountId.
 */
public class AccountEntity implements IJSONEntity {
	private int id;
	private String contactName;
	private String accountName;
	private String note;
	private String phone;
	private String mobile;
	private String email;
	private String website;
	/**
	 * Starts at 0, the value the provider's list query treats as not deleted.
	 */
	private int isDel = 0;
	private String createTime;
	private String updateTime;
	private int ownerUserId;
	private int orgId;
	private String address;
	private String state;
	private String contactSalutation;
	private String contactStation;

	public AccountEntity() {
	}

	/**
	 * Reads by fixed index; the projection must follow Model.IDX_* order.
	 */
	public AccountEntity(Cursor cursor) {
		// These are positional reads, so a projection with fewer columns or another order shifts
		// every field. Callers pass null or the full column list.
		this.id = cursor.getInt(Model.IDX_ROWID);
		this.contactName = cursor.getString(Model.IDX_CONTACTNAME);
		this.accountName = cursor.getString(Model.IDX_ACCOUNTNAME);
		this.note = cursor.getString(Model.IDX_NOTE);
		this.phone = cursor.getString(Model.IDX_PHONE);
		this.mobile = cursor.getString(Model.IDX_MOBILE);
		this.email = cursor.getString(Model.IDX_EMAIL);
		this.website = cursor.getString(Model.IDX_WEBSITE);
		this.isDel = cursor.getInt(Model.IDX_ISDEL);
		this.createTime = cursor.getString(Model.IDX_CREATETIME);
		this.updateTime = cursor.getString(Model.IDX_UPDATETIME);
		this.ownerUserId = cursor.getInt(Model.IDX_OWNERUSERID);
		this.orgId = cursor.getInt(Model.IDX_ORGID);
		this.address = cursor.getString(Model.IDX_ADDRESS);
		this.state = cursor.getString(Model.IDX_STATE);
		this.contactSalutation = cursor.getString(Model.IDX_CONTACTSALUTATION);
		this.contactStation = cursor.getString(Model.IDX_CONTACTSTATION);
	}

	/**
	 * A null object leaves defaults. A missing key gives an empty string or 0 for that field
	 * alone; the other fields are still read.
	 */
	public AccountEntity(JSONObject jsonobj) {
		// With a null object the string fields stay null, whereas a missing key gives an empty
		// string.
		if (jsonobj != null) {
			try {
				// Reads the id from accountId, not _id; optInt gives 0 when the key is absent or
				// not numeric.
				this.id = jsonobj.optInt(Model.KEY_ACCOUNTID);
				this.contactName = jsonobj.optString(Model.KEY_CONTACTNAME);
				this.accountName = jsonobj.optString(Model.KEY_ACCOUNTNAME);
				this.note = jsonobj.optString(Model.KEY_NOTE);
				this.phone = jsonobj.optString(Model.KEY_PHONE);
				this.mobile = jsonobj.optString(Model.KEY_MOBILE);
				this.email = jsonobj.optString(Model.KEY_EMAIL);
				this.website = jsonobj.optString(Model.KEY_WEBSITE);
				this.isDel = jsonobj.optInt(Model.KEY_ISDEL);
				this.createTime = jsonobj.optString(Model.KEY_CREATETIME);
				this.updateTime = jsonobj.optString(Model.KEY_UPDATETIME);
				this.ownerUserId = jsonobj.optInt(Model.KEY_OWNERUSERID);
				this.orgId = jsonobj.optInt(Model.KEY_ORGID);
				this.address = jsonobj.optString(Model.KEY_ADDRESS);
				this.state = jsonobj.optString(Model.KEY_STATE);
				this.contactSalutation = jsonobj.optString(Model.KEY_CONTACTSALUTATION);
				this.contactStation = jsonobj.optString(Model.KEY_CONTACTSTATION);
			} catch (Exception e) {
				Log.e("AccountEntity", e.getMessage());
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setOwnerUserId(int ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getContactSalutation() {
		return contactSalutation;
	}

	public void setContactSalutation(String contactSalutation) {
		this.contactSalutation = contactSalutation;
	}

	public String getContactStation() {
		return contactStation;
	}

	public void setContactStation(String contactStation) {
		this.contactStation = contactStation;
	}

	/**
	 * Returns null when a put fails. Null strings are left out of the output.
	 */
	@Override
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			// Writes the id under accountId, as the JSON constructor reads it, so passing the
			// result of toJSON back to that constructor keeps the id.
			obj.put(Model.KEY_ACCOUNTID, id);
			obj.put(Model.KEY_CONTACTNAME, contactName);
			obj.put(Model.KEY_ACCOUNTNAME, accountName);
			obj.put(Model.KEY_NOTE, note);
			obj.put(Model.KEY_PHONE, phone);
			obj.put(Model.KEY_MOBILE, mobile);
			obj.put(Model.KEY_EMAIL, email);
			obj.put(Model.KEY_WEBSITE, website);
			// isDel, ownerUserId and orgId are numbers, so their default 0 values always appear in
			// the output instead of being left out.
			obj.put(Model.KEY_ISDEL, isDel);
			obj.put(Model.KEY_CREATETIME, createTime);
			obj.put(Model.KEY_UPDATETIME, updateTime);
			obj.put(Model.KEY_OWNERUSERID, ownerUserId);
			obj.put(Model.KEY_ORGID, orgId);
			obj.put(Model.KEY_ADDRESS, address);
			obj.put(Model.KEY_STATE, state);
			obj.put(Model.KEY_CONTACTSALUTATION, contactSalutation);
			obj.put(Model.KEY_CONTACTSTATION, contactStation);
		} catch (Exception e) {
			Log.e("AccountEntity", e.getMessage());
			obj = null;
		}
		return obj;
	}

	/**
	 * The account id is stored as _id, so local rows reuse the server accountId.
	 */
	public ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		// The keys here are column names: unlike toJSON, the id goes under _id and accountId never
		// appears. A null string is stored as a null value, so an update with these values clears
		// that column.
		initialValues.put(Model.KEY_ROWID, id);
		initialValues.put(Model.KEY_CONTACTNAME, contactName);
		initialValues.put(Model.KEY_ACCOUNTNAME, accountName);
		initialValues.put(Model.KEY_NOTE, note);
		initialValues.put(Model.KEY_PHONE, phone);
		initialValues.put(Model.KEY_MOBILE, mobile);
		initialValues.put(Model.KEY_EMAIL, email);
		initialValues.put(Model.KEY_WEBSITE, website);
		initialValues.put(Model.KEY_ISDEL, isDel);
		initialValues.put(Model.KEY_CREATETIME, createTime);
		initialValues.put(Model.KEY_UPDATETIME, updateTime);
		initialValues.put(Model.KEY_OWNERUSERID, ownerUserId);
		initialValues.put(Model.KEY_ORGID, orgId);
		initialValues.put(Model.KEY_ADDRESS, address);
		initialValues.put(Model.KEY_STATE, state);
		initialValues.put(Model.KEY_CONTACTSALUTATION, contactSalutation);
		initialValues.put(Model.KEY_CONTACTSTATION, contactStation);
		return initialValues;
	}

	/**
	 * Implements BaseColumns, whose _ID is "_id" like KEY_ROWID; the private constructor keeps it
	 * a holder of constants only.
	 */
	public static final class Model implements BaseColumns {

		private Model() {
		}

		/**
		 * AccountProvider builds its URI matcher from this authority, so both the list and
		 * single-row URIs live under it.
		 */
		public static final String AUTHORITY = "com.garvalor.sale.accounts";

		/**
		 * The list URI; appending a row id gives the single-row URI.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ Model.AUTHORITY + "/list");

		/**
		 * getType returns this for the list URI and CONTENT_ITEM_TYPE for list/<id>.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sale.account";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sale.account";

		/**
		 * Latest changed first, as the calendar form's account list asks.
		 */
		public static final String DEFAULT_SORT_ORDER = "updateTime DESC";

		// DataBase Table Columns
		public static final String KEY_ROWID = "_id";

		/**
		 * JSON key only: the table has no accountId column, and the id is stored in _id.
		 */
		public static final String KEY_ACCOUNTID = "accountId";

		public static final String KEY_CONTACTNAME = "contactName";

		public static final String KEY_ACCOUNTNAME = "accountName";

		public static final String KEY_NOTE = "note";

		public static final String KEY_PHONE = "phone";

		public static final String KEY_MOBILE = "mobile";

		public static final String KEY_EMAIL = "email";

		public static final String KEY_WEBSITE = "website";

		/**
		 * 0 marks a live row, and the list URI filters on it.
		 */
		public static final String KEY_ISDEL = "isDel";

		public static final String KEY_CREATETIME = "createTime";

		/**
		 * Also the column of the default sort order.
		 */
		public static final String KEY_UPDATETIME = "updateTime";

		public static final String KEY_OWNERUSERID = "ownerUserId";

		public static final String KEY_ORGID = "orgId";

		public static final String KEY_ADDRESS = "address";

		public static final String KEY_STATE = "state";

		public static final String KEY_CONTACTSALUTATION = "contactSalutation";

		public static final String KEY_CONTACTSTATION = "contactStation";

		/**
		 * Column positions for the Cursor constructor, in the provider's column order.
		 */
		public static final int IDX_ROWID = 0;

		/**
		 * Positions follow the provider's columns array exactly; changing one list without the
		 * other makes the cursor constructor misread fields.
		 */
		public static final int IDX_CONTACTNAME = 1;

		public static final int IDX_ACCOUNTNAME = 2;

		public static final int IDX_NOTE = 3;

		public static final int IDX_PHONE = 4;

		public static final int IDX_MOBILE = 5;

		public static final int IDX_EMAIL = 6;

		public static final int IDX_WEBSITE = 7;

		public static final int IDX_ISDEL = 8;

		public static final int IDX_CREATETIME = 9;

		public static final int IDX_UPDATETIME = 10;

		public static final int IDX_OWNERUSERID = 11;

		public static final int IDX_ORGID = 12;

		public static final int IDX_ADDRESS = 13;

		public static final int IDX_STATE = 14;

		public static final int IDX_CONTACTSALUTATION = 15;

		/**
		 * The last position, so a full projection has 17 columns.
		 */
		public static final int IDX_CONTACTSTATION = 16;
	}
}

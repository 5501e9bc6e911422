/*
 * Holds one calendar activity record and converts it between four forms: a local database row read
 * through a Cursor, a JSON object, ContentValues for writing to the provider, and a Smack IQ
 * notification packet. The Cursor constructor reads by the fixed positions in the nested Model, so
 * a query projection must list columns in the IDX_ order for each value to land in the right
 * field. The id is written as _id in ContentValues but as actvtId in JSON, so one number carries
 * through both forms. The location, check-in and batch-delete fields are set only through setters.
 * toJSON sends the location and check-in values, while toContentValues does not store them.
 */
package com.garvalor.sale.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.garvalor.push.Utils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * As an IQ, the object can be sent as an XMPP packet whose payload comes from getChildElementXML;
 * as an IJSONEntity it offers toJSON.
 */
public class CalendarEntity extends IQ implements IJSONEntity {
	private int id;
	private String actvtType;
	private String actvtState;
	private String startTime;
	private String endTime;
	private String subject;
	private String note;
	/**
	 * isDel stays 0 for the no-argument constructor and for a null JSON object; the other
	 * constructors overwrite it from their source.
	 */
	private int isDel = 0;
	private String accountId;
	private String contactName;
	private String accountName;
	private int ownerUserId;
	/**
	 * actionType is copied from the cursor or JSON as it stands, with no check against the
	 * ACTION_TYPE_ constants below.
	 */
	private String actionType;
	public static final String ACTION_TYPE_ADD = "add";
	public static final String ACTION_TYPE_UPDATE = "update";
	public static final String ACTION_TYPE_DELETE = "delete";
	/**
	 * ids and deleteBatch are filled only through their setters and are written by neither toJSON
	 * nor toContentValues.
	 */
	private String ids;
	private boolean deleteBatch = false;
	/**
	 * The location and check-in fields are loaded by neither constructor; toJSON writes them under
	 * literal keys, and toContentValues leaves them out.
	 */
	private String longitude;
    private String latitude;
    private String checkinTime;
    private String address;
    
	public CalendarEntity() {
	}

	/**
	 * Reads by fixed positions from Model.IDX_, not by column name, so the cursor must already be
	 * on a row and its projection must put _id at 0 through address at 13; actionType sits at 11
	 * and ownerUserId at 12, unlike the KEY_ order.
	 */
	public CalendarEntity(Cursor cursor) {
		// The row id becomes id, which toJSON later sends as actvtId.
		this.id = cursor.getInt(Model.IDX_ROWID);
		this.actvtType = cursor.getString(Model.IDX_ACTVTTYPE);
		this.actvtState = cursor.getString(Model.IDX_ACTVTSTATE);
		this.startTime = cursor.getString(Model.IDX_STARTTIME);
		this.endTime = cursor.getString(Model.IDX_ENDTIME);
		this.subject = cursor.getString(Model.IDX_SUBJECT);
		this.note = cursor.getString(Model.IDX_NOTE);
		this.isDel = cursor.getInt(Model.IDX_ISDEL);
		this.accountId = cursor.getString(Model.IDX_ACCOUNTID);
		this.contactName = cursor.getString(Model.IDX_CONTACTNAME);
		this.accountName = cursor.getString(Model.IDX_ACCOUNTNAME);
		this.actionType = cursor.getString(Model.IDX_ACTIONTYPE);
		this.ownerUserId = cursor.getInt(Model.IDX_OWNERUSERID);
		this.address = cursor.getString(Model.IDX_ADDRESS);
	}

	/**
	 * A null object leaves every field at its default. A missing key gives an empty string or 0
	 * for that field alone; the other fields are still read. id comes from actvtId, not from _id.
	 */
	public CalendarEntity(JSONObject jsonobj) {
		
		if (jsonobj != null) {
			try {
				this.id = jsonobj.optInt(Model.KEY_ACTVTID);
				this.actvtType = jsonobj.optString(Model.KEY_ACTVTTYPE);
				this.actvtState = jsonobj.optString(Model.KEY_ACTVTSTATE);
				// optString returns an empty string, not null, for a missing key, so trim cannot
				// fail here; only the two times lose surrounding spaces, while the other strings
				// keep theirs.
				this.startTime = jsonobj.optString(Model.KEY_STARTTIME).trim();
				this.endTime = jsonobj.optString(Model.KEY_ENDTIME).trim();
				this.subject = jsonobj.optString(Model.KEY_SUBJECT);
				this.note = jsonobj.optString(Model.KEY_NOTE);
				this.isDel = jsonobj.optInt(Model.KEY_ISDEL);
				this.accountId = jsonobj.optString(Model.KEY_ACCOUNTID);
				this.contactName = jsonobj.optString(Model.KEY_CONTACTNAME);
				this.accountName = jsonobj.optString(Model.KEY_ACCOUNTNAME);
				this.ownerUserId = jsonobj.optInt(Model.KEY_OWNERUSERID);
				this.address = jsonobj.optString(Model.KEY_ADDRESS);
				this.actionType = jsonobj.optString(Model.KEY_ACTIONTYPE);
			} catch (Exception e) {
				// An exception keeps the fields already read and leaves the later ones at their
				// defaults, and it is logged under the tag ActivityEntity.
				Log.e("ActivityEntity", e.getMessage());
			}
		} 
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getActvtType() {
		return actvtType;
	}

	public void setActvtType(String actvtType) {
		this.actvtType = actvtType;
	}

	/**
	 * Boxes the int field, so the result is never null.
	 */
	public Integer getOwnerUserId() {
		return ownerUserId;
	}

	/**
	 * Unboxes into the int field, so passing null throws NullPointerException.
	 */
	public void setOwnerUserId(Integer ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getActvtState() {
		return actvtState;
	}

	public void setActvtState(String actvtState) {
		this.actvtState = actvtState;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSubject() {
		return subject;
	}
	
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * A blank or whitespace-only subject such as "  " is replaced by a fixed placeholder subject,
	 * and a null argument throws NullPointerException at trim. Both constructors assign subject
	 * directly and skip this substitution.
	 */
	public void setSubject(String subject) {
		if(subject.trim().equals("")) {
			this.subject = "无主题";
		} else {
			this.subject = subject;
		}
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
	
	public boolean isDeleteBatch() {
		return deleteBatch;
	}

	public void setDeleteBatch(boolean deleteBatch) {
		this.deleteBatch = deleteBatch;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(String checkinTime) {
		this.checkinTime = checkinTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public JSONObject toJSON() {
		// org.json's put removes a key when the value is null, so null string fields are absent
		// from the result. Any exception discards the partial object and returns null, so callers
		// must check for null.
		JSONObject obj = new JSONObject();
		try {
			// id goes out under actvtId, the same key the JSON constructor reads it back from.
			obj.put(Model.KEY_ACTVTID, id);
			obj.put(Model.KEY_ACTVTTYPE, actvtType);
			obj.put(Model.KEY_ACTVTSTATE, actvtState);
			obj.put(Model.KEY_STARTTIME, startTime);
			obj.put(Model.KEY_ENDTIME, endTime);
			obj.put(Model.KEY_SUBJECT, subject);
			obj.put(Model.KEY_NOTE, note);
			obj.put(Model.KEY_ISDEL, isDel);
			obj.put(Model.KEY_ACCOUNTID, accountId);
			obj.put(Model.KEY_CONTACTNAME, contactName);
			obj.put(Model.KEY_ACCOUNTNAME, accountName);
			obj.put(Model.KEY_OWNERUSERID, ownerUserId);
			obj.put(Model.KEY_ACTIONTYPE, actionType);
			// These keys are literals rather than Model constants. "address" holds the same name
			// as KEY_ADDRESS, so the JSON constructor reads it back.
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);
			// checkinTime is sent under signTime, and the JSON constructor does not read it back.
			obj.put("signTime", checkinTime);
			obj.put("address", address);
			
		} catch (Exception e) {
			obj = null;
		}
		return obj;
	}
	
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		// id is stored under _id, the column the Cursor constructor reads at position 0.
		contentValues.put(Model.KEY_ROWID, id);
		contentValues.put(Model.KEY_ACTVTTYPE, actvtType);
		contentValues.put(Model.KEY_ACTVTSTATE, actvtState);
		contentValues.put(Model.KEY_STARTTIME, startTime);
		contentValues.put(Model.KEY_ENDTIME, endTime);
		contentValues.put(Model.KEY_SUBJECT, subject);
		contentValues.put(Model.KEY_NOTE, note);
		contentValues.put(Model.KEY_ISDEL, isDel);
		contentValues.put(Model.KEY_ACCOUNTID, accountId);
		contentValues.put(Model.KEY_CONTACTNAME, contactName);
		contentValues.put(Model.KEY_ACCOUNTNAME, accountName);
		contentValues.put(Model.KEY_OWNERUSERID, ownerUserId);
		contentValues.put(Model.KEY_ACTIONTYPE, actionType);
		contentValues.put(Model.KEY_ADDRESS, address);
		return contentValues;
	}

	/**
	 * Holds the provider URIs, MIME types, column names and the column positions the Cursor
	 * constructor depends on; _ID and _COUNT come from BaseColumns.
	 */
	public static final class Model implements BaseColumns {

		private Model() {
		}

		/**
		 * BASE_URI and CONTENT_URI repeat the authority as a literal instead of using AUTHORITY,
		 * so changing AUTHORITY alone does not change them.
		 */
		public static final Uri BASE_URI = Uri
				.parse("content://com.garvalor.sale.activities/");

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.garvalor.sale.activities/list");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sale.activity";

		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sale.activity";

		/**
		 * Sorts on the startTime text column, so rows follow the string order of the stored times.
		 */
		public static final String DEFAULT_SORT_ORDER = "startTime ASC";

		public static final String AUTHORITY = "com.garvalor.sale.activities";

		/* table column key below */

		// DataBase Table Columns
		public static final String KEY_ROWID = "_id";

		public static final String KEY_ACTVTID = "actvtId";

		public static final String KEY_ACCOUNTID = "accountId";

		/**
		 * The activity type is stored and sent under workType, and the activity state below under
		 * state, not under the field names.
		 */
		public static final String KEY_ACTVTTYPE = "workType";

		public static final String KEY_OWNERUSERID = "ownerUserId";

		public static final String KEY_ACTVTSTATE = "state";

		public static final String KEY_STARTTIME = "startTime";

		public static final String KEY_ENDTIME = "endTime";

		public static final String KEY_SUBJECT = "subject";

		public static final String KEY_CONTACTNAME = "contactName";

		public static final String KEY_ACCOUNTNAME = "accountName";

		public static final String KEY_NOTE = "note";

		public static final String KEY_ISDEL = "isDel";

		public static final String KEY_ACTIONTYPE = "actionType";
		
		public static final String KEY_ADDRESS = "address";

		/**
		 * Positions within a query projection; each must match where its column appears in the
		 * projection passed to the query.
		 */
		public static final int IDX_ROWID = 0;

		public static final int IDX_ACTVTTYPE = 1;

		public static final int IDX_ACTVTSTATE = 2;

		public static final int IDX_STARTTIME = 3;

		public static final int IDX_ENDTIME = 4;

		public static final int IDX_SUBJECT = 5;

		public static final int IDX_NOTE = 6;

		public static final int IDX_ISDEL = 7;

		public static final int IDX_ACCOUNTID = 8;

		public static final int IDX_CONTACTNAME = 9;

		public static final int IDX_ACCOUNTNAME = 10;

		public static final int IDX_ACTIONTYPE = 11;

		public static final int IDX_OWNERUSERID = 12;
		
		public static final int IDX_ADDRESS = 13;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jivesoftware.smack.packet.IQ#getChildElementXML()
	 */
	@Override
	public String getChildElementXML() {
		// Always writes id; a non-empty subject is escaped with escapeForXML before it is embedded.
		StringBuilder buf = new StringBuilder();
		// Wraps the payload in a notification element in the androidpn:iq:notification namespace.
		// For id 7 and subject A&B the result is <notification
		// xmlns="androidpn:iq:notification"><id>7</id><subject>A&amp;B</subject></notification>
		// followed by a space.
		buf.append("<").append("notification").append(" xmlns=\"").append(
				"androidpn:iq:notification").append("\">");
		buf.append("<id>").append(id).append("</id>");
		// When Utils.isEmpty reports the subject empty, the subject element is left out and only
		// id is sent.
		if (!Utils.isEmpty(subject)) {
			buf.append("<subject>").append(StringUtils.escapeForXML(subject)).append("</subject>");
		}
		buf.append("</").append("notification").append("> ");
		return buf.toString();
	}

}

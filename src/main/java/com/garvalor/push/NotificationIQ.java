/*
 * An XMPP IQ packet that carries one push notification. Providers fill it through its setters, or
 * the JSON constructor fills it. getChildElementXML writes the non-empty id, title and uri inside
 * a notification element, and toContentValues maps the stored fields to database column names for
 * one row.
 */
package com.garvalor.push;

import android.content.ContentValues;
import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class NotificationIQ extends IQ {

	
	private String notificationId;
	
	private String notificationTitle;
	
	private String notificationPostTime;
	
	private String notificationCopyFrom;
	
	private String notificationUri;
	
	private String notificationContent;
	
	private String notificationThumbnail;
	
	private String notificationRichContent;
	
	/**
	 * Leaves all fields null for parsers to fill through the setters.
	 */
	public NotificationIQ() {
		
	}
	
	/**
	 * Each child element is written only when Utils.isEmpty says its value is non-empty. With id
	 * "7" and nothing else set, the result is <notification
	 * xmlns="androidpn:iq:notification"><id>7</id></notification> followed by a space.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("notification").append(
				" xmlns=\"").append("androidpn:iq:notification")
				.append("\">");
		if (!Utils.isEmpty(notificationId)) {
			buf.append("<").append(Constants.notificationId).append(">")
					.append(notificationId).append("</").append(
							Constants.notificationId).append(">");
		}
		// This element is named notificationTitle, not Constants.notificationTitle, which
		// NotificationIQProvider matches when reading.
		if (!Utils.isEmpty(notificationTitle)) {
			buf.append("<").append("notificationTitle").append(">")
					.append(notificationTitle).append("</").append(
							"notificationTitle").append(">");
		}
		if (!Utils.isEmpty(notificationUri)) {
			buf.append("<").append("notificationUri").append(">")
					.append(notificationUri).append("</").append(
							"notificationUri").append(">");
		}
		buf.append("</").append("notification").append("> ");
		return buf.toString();
		
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public String getNotificationPostTime() {
		return notificationPostTime;
	}

	public void setNotificationPostTime(String notificationPostTime) {
		this.notificationPostTime = notificationPostTime;
	}

	public String getNotificationCopyFrom() {
		return notificationCopyFrom;
	}

	public void setNotificationCopyFrom(String notificationCopyFrom) {
		this.notificationCopyFrom = notificationCopyFrom;
	}

	public String getNotificationUri() {
		return notificationUri;
	}

	public void setNotificationUri(String notificationUri) {
		this.notificationUri = notificationUri;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public String getNotificationThumbnail() {
		return notificationThumbnail;
	}

	public void setNotificationThumbnail(String notificationThumbnail) {
		this.notificationThumbnail = notificationThumbnail;
	}

	public String getNotificationRichContent() {
		return notificationRichContent;
	}

	public void setNotificationRichContent(String notificationRichContent) {
		this.notificationRichContent = notificationRichContent;
	}

	/**
	 * A null object leaves every field null. getString throws on the first missing key, so fields
	 * before it keep their values and the rest stay null; the error is only logged.
	 */
	public NotificationIQ(JSONObject jsonObj) {
		if(jsonObj!=null){
			try {
				notificationId = jsonObj.getString("id");
				notificationTitle = jsonObj.getString("title");
				notificationPostTime = jsonObj.getString("posttime");
				notificationCopyFrom = jsonObj.getString("copyfrom");
				notificationContent = jsonObj.getString("content");
				notificationThumbnail = jsonObj.getString("thumbnail");
				notificationRichContent = jsonObj.getString("richContent");
			} catch (Exception e) {
				Log.e("NotificationIQ", e.getMessage());
			}
		}
	}

	/**
	 * The id is stored under "_id", and posttime stays the raw string. notificationUri is not
	 * included, and null fields are put as null values.
	 */
	public ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id", notificationId);
		initialValues.put("title", notificationTitle);
		initialValues.put("posttime", notificationPostTime);
		initialValues.put("copyfrom", notificationCopyFrom);
		initialValues.put("content", notificationContent);
		initialValues.put("thumbnail", notificationThumbnail);
		initialValues.put("richContent", notificationRichContent);
		return initialValues;
	}
}

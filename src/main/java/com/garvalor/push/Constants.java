/*
 * Shared string keys: the shared preferences file name, broadcast action names, intent extra keys
 * for a notification, the XML element names read from push packets, and the keys for XMPP
 * connection settings.
 */
package com.garvalor.push;

public interface Constants {
	
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	
	/**
	 * Action strings for broadcast intents about notifications being clicked, cleared or shown.
	 */
	public static final String ACTION_NOTIFICATION_CLICKED = "com.garvalor.client.NOTIFICATION_CLICKED";
	
	public static final String ACTION_NOTIFICATION_CLEARED = "com.garvalor.client.NOTIFICATION_CLEARED";
	
	public static final String ACTION_SHOW_NOTIFICATION = "com.garvalor.client.SHOW_NOTIFICATION";
	
	// Notification object
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID"; 
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY"; 
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"; 
	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	
	/**
	 * Element names matched by NotificationIQProvider; getChildElementXML writes only the id name
	 * from here.
	 */
	public static final String notificationId = "id";
	public static final String notificationTitle = "title";
	public static final String notificationMessage = "message";
	public static final String notificationUri = "uri";
	
	//日程用到的xmpp连接
	public static final String XMPP_INTENT = "com.garvalor.push_service";
	
	/**
	 * Keys naming the host, port, user account and first-run flag for the XMPP connection.
	 */
	public static final String XMPP_HOST = "host";
	public static final String XMPP_PORT = "port";
	public static final String XMPP_USERNAME = "username";
	public static final String XMPP_PASSWORD = "password";
	public static final String XMPP_USER = "user";
	public static final String XMPP_EMAIL = "email";
	public static final String XMPP_FIRST = "isFirst";
}

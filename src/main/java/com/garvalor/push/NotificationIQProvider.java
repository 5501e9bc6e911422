/*
 * Reads a push "notification" element into a NotificationIQ, taking the text of the id, title and
 * uri children and reading past apiKey. It stops at the closing notification tag and logs the tag
 * names and the result.
 */
package com.garvalor.push;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ iq = new NotificationIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// Logs every start tag name at error level.
				Log.e("Notification", "parser.getName " +parser.getName());
				if (Constants.notificationId.equals(parser.getName())) {
					iq.setNotificationId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					// Reads the apiKey text only to move past it; the value is discarded.
					parser.nextText();
				}
				if (Constants.notificationTitle.equals(parser.getName())) {
					iq.setNotificationTitle(parser.nextText());
				}

				if (Constants.notificationUri.equals(parser.getName())) {
					iq.setNotificationUri(parser.nextText());
				}
			} else if(eventType== XmlPullParser.END_TAG){
				// End tags of id, title, uri and apiKey are consumed by nextText, so they never
				// reach this check.
				boolean isNOti = "notification".equals(parser.getName());
				if(isNOti){
					done = true;
				}
			}
		}
		
		Log.e("Notification", iq.getNotificationId() + "  " +iq.getNotificationTitle());
		return iq;
	}

}

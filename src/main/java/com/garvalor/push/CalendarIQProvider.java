/*
 * Parses a push "notification" element into either a calendar entry or a plain notification. An
 * isCalendar child with text "true" switches later children into the calendar branch (id,
 * actionType, title, startTime, endTime); otherwise title and id go into a NotificationIQ. Reading
 * stops at the end tag of notification, and the object for the chosen branch is returned.
 */
package com.garvalor.push;

import com.garvalor.sale.entity.CalendarEntity;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CalendarIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CalendarEntity calendarIq = new CalendarEntity();
		NotificationIQ notificationIq = new NotificationIQ();
		// Only the end tag of notification sets done; child elements read with nextText have their
		// end tags consumed there.
		boolean done = false;
		boolean isCalendar = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// The flag only ever turns true, and only children after it are routed to the
				// calendar entry. A title or id read earlier goes into notificationIq, which is
				// dropped if the flag later turns on.
				if ("isCalendar".equals(parser.getName())) {
					String isCalendarText = parser.nextText();
					if ("true".equals(isCalendarText)) {
						isCalendar = true;
					}
				}
				
				if(isCalendar) {
					//更新id
					if ("id".equals(parser.getName())) {
						String id = parser.nextText();
						// An id such as "4,9" is kept as one string and marks a batch delete. A
						// single id is parsed as an int, and a non-numeric one throws
						// NumberFormatException out of parseIQ.
						if (id.contains(",")) {
							calendarIq.setIds(id);
							calendarIq.setDeleteBatch(true);
						} else {
							calendarIq.setId(Integer.parseInt(id));
							calendarIq.setDeleteBatch(false);
						}
					}
					
					//更新actiontype
					if ("actionType".equals(parser.getName())) {
						calendarIq.setActionType(parser.nextText());
					}
					
					// Once actionType has been read as "delete", any later title, startTime and
					// endTime are skipped; ones that came before it were already stored.
					if (!"delete".equals(calendarIq.getActionType())) {
						//更新title
						if ("title".equals(parser.getName())) {
							calendarIq.setSubject(parser.nextText());
						}
						//更新starttime
						if ("startTime".equals(parser.getName())) {
							calendarIq.setStartTime(parser.nextText());
						}
						//更新endtime
						if ("endTime".equals(parser.getName())) {
							calendarIq.setEndTime(parser.nextText());
						}
					}
				} else {
					if ("title".equals(parser.getName())) {
						notificationIq.setNotificationTitle(parser.nextText());
					}
					if ("id".equals(parser.getName())) {
						notificationIq.setNotificationId(parser.nextText());
					}
				}
					
			} else if(eventType== XmlPullParser.END_TAG){
				boolean isNOti = "notification".equals(parser.getName());
				if(isNOti){
					done = true;
				}
			}
		}
		if(!isCalendar) {
			return notificationIq;
		}
		return calendarIq;
	}

}

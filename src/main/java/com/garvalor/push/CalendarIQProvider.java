package com.garvalor.push;

import com.garvalor.sale.entity.CalendarEntity;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CalendarIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CalendarEntity iq = new CalendarEntity();
		NotificationIQ iq2 = new NotificationIQ();
		boolean done = false;
		boolean isCalendar = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("isCalendar".equals(parser.getName())) {
					String isC = parser.nextText();
					if ("true".equals(isC)) {
						isCalendar = true;
					}
				}
				
				if(isCalendar) {
					//更新id
					if ("id".equals(parser.getName())) {
						String id = parser.nextText();
						// A comma means a list of ids for batch delete. Otherwise the id must be
						// an integer, or parseInt throws out of this method.
						if (id.contains(",")) {
							iq.setIds(id);
							iq.setDeleteBatch(true);
						} else {
							iq.setId(Integer.parseInt(id));
							iq.setDeleteBatch(false);
						}
					}
					
					//更新actiontype
					if ("actionType".equals(parser.getName())) {
						iq.setActionType(parser.nextText());
					}
					
					// Title and times are skipped only if actionType "delete" came before them.
					if (!"delete".equals(iq.getActionType())) {
						//更新title
						if ("title".equals(parser.getName())) {
							iq.setSubject(parser.nextText());
						}
						//更新starttime
						if ("startTime".equals(parser.getName())) {
							iq.setStartTime(parser.nextText());
						}
						//更新endtime
						if ("endTime".equals(parser.getName())) {
							iq.setEndTime(parser.nextText());
						}
					}
				} else {
					if ("title".equals(parser.getName())) {
						iq2.setNotificationTitle(parser.nextText());
					}
					if ("id".equals(parser.getName())) {
						iq2.setNotificationId(parser.nextText());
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
			return iq2;
		}
		return iq;
	}

}

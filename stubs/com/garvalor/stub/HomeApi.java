/*
 * Part of the CRM stand-in (see CrmServer): the home screen's birthday and event alerts, answered from its store.
 */
package com.garvalor.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeApi {

	static void install(final CrmServer crm) {
		// accounts whose birthday (month-day) comes on or after the day of startTime, soonest first
		crm.on("/account/getAlert.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String day = new JSONObject(p.get("jsonObject")).getString("startTime").substring(5, 10);
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray accounts = crm.table("accounts");
				for (int i = 0; i < accounts.length(); i++) {
					JSONObject a = accounts.getJSONObject(i);
					if (a.optInt("isDel") == 0 && monthDay(a).compareTo(day) >= 0) {
						found.add(a);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return monthDay(a).compareTo(monthDay(b));
					}
				});
				return page(found, p);
			}
		});
		// calendar entries starting between startDay and endDay, earliest first
		crm.on("/calendar/loadEvent.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray rows = crm.table("calendar");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject c = rows.getJSONObject(i);
					String start = c.getString("startTime");
					if (c.optInt("isDel") == 0 && start.compareTo(p.get("startDay")) >= 0
							&& start.compareTo(p.get("endDay")) <= 0) {
						found.add(c);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return a.optString("startTime").compareTo(b.optString("startTime"));
					}
				});
				return page(found, p);
			}
		});
	}

	private static String monthDay(JSONObject account) {
		String birthday = account.optString("birthday");
		return birthday.length() >= 10 ? birthday.substring(5, 10) : "";
	}

	/** The rows from start, at most limit of them. */
	static JSONObject page(List<JSONObject> rows, Map<String, String> p) throws Exception {
		int start = Integer.parseInt(p.get("start"));
		int end = Math.min(rows.size(), start + Integer.parseInt(p.get("limit")));
		JSONArray list = new JSONArray();
		for (int i = start; i < end; i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("list", list);
	}
}

/*
 * Part of the CRM stand-in (see CrmServer): the calendar paths, answered from its store's calendar
 * section, and the geocoder's address lookup, answered with the nearest row of its places section.
 */
package com.garvalor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarApi {

	/** The keys CalendarEntity(JSONObject) reads, with a check-in's fields. */
	static final String[] KEYS = { "workType", "state", "startTime", "endTime", "subject", "note",
			"accountId", "contactName", "accountName", "address", "actionType", "longitude", "latitude",
			"signTime" };

	static void install(final CrmServer crm) {
		crm.on("/calendar/sync.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String since = p.get("startTime") == null ? "" : p.get("startTime");
				JSONArray rows = crm.table("calendar");
				List<JSONObject> changed = new ArrayList<JSONObject>();
				for (int i = 0; i < rows.length(); i++) {
					if (rows.getJSONObject(i).getString("updateTime").compareTo(since) >= 0) {
						changed.add(rows.getJSONObject(i));
					}
				}
				// oldest change first, so the entry saved last ends the list
				Collections.sort(changed, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						int c = a.optString("updateTime").compareTo(b.optString("updateTime"));
						return c != 0 ? c : a.optInt("actvtId") - b.optInt("actvtId");
					}
				});
				return new JSONObject().put("err", "0").put("errMsg", "").put("list", new JSONArray(changed));
			}
		});
		crm.on("/calendar/save.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONObject in = new JSONObject(p.get("jsonObject"));
				JSONArray rows = crm.table("calendar");
				JSONObject row;
				if (in.optInt("actvtId") == 0) {
					row = new JSONObject().put("actvtId", CrmServer.nextId(rows, "actvtId")).put("isDel", 0)
							.put("ownerUserId", in.optInt("ownerUserId"));
					for (String key : KEYS) {
						row.put(key, "");
					}
					rows.put(row);
				} else {
					row = LoginApi.find(rows, "actvtId", String.valueOf(in.getInt("actvtId")));
					if (row == null || row.getInt("isDel") != 0) {
						return new JSONObject().put("err", "1").put("errMsg", "日程不存在");
					}
				}
				for (String key : KEYS) {
					if (in.has(key)) {
						row.put(key, in.getString(key));
					}
				}
				row.put("updateTime", now());
				return new JSONObject().put("err", "0").put("errMsg", "").put("actvtId", row.getInt("actvtId"));
			}
		});
		crm.on("/calendar/delete.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONArray rows = crm.table("calendar");
				List<JSONObject> gone = new ArrayList<JSONObject>();
				for (String id : String.valueOf(p.get("ids")).split(",")) {
					JSONObject row = LoginApi.find(rows, "actvtId", id.trim());
					if (row == null || row.getInt("isDel") != 0) {
						return new JSONObject().put("err", "1").put("errMsg", "日程不存在");
					}
					gone.add(row);
				}
				for (JSONObject row : gone) {
					row.put("isDel", 1).put("updateTime", now());
				}
				return new JSONObject().put("err", "0").put("errMsg", "");
			}
		});
		// the geocoder's CSV answer: status, accuracy, "address"
		crm.on("/maps/geo", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String[] q = String.valueOf(p.get("q")).split(",");
				JSONArray places = crm.table("places");
				if (q.length != 2 || places.length() == 0) {
					return "602,0,\"\"";
				}
				double lat = Double.parseDouble(q[0]), lng = Double.parseDouble(q[1]);
				JSONObject nearest = null;
				double best = Double.MAX_VALUE;
				for (int i = 0; i < places.length(); i++) {
					JSONObject place = places.getJSONObject(i);
					double dy = place.getDouble("latitude") - lat;
					double dx = (place.getDouble("longitude") - lng) * Math.cos(Math.toRadians(lat));
					if (dx * dx + dy * dy < best) {
						best = dx * dx + dy * dy;
						nearest = place;
					}
				}
				// This stub always answers with the nearest seeded place, however far away the
				// coordinates lie, and with the same fixed accuracy field, whereas a real geocoder
				// resolves the coordinates themselves.
				return "200,8,\"" + nearest.getString("address") + "\"";
			}
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

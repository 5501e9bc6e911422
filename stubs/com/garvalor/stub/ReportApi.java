/*
 * Part of the CRM stand-in (see CrmServer): the report paths, answered from its store. Each counts
 * the accounts created between startdt and enddt ("yyyy-MM-dd HH:mm:ss"), deleted ones left out.
 */
package com.garvalor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportApi {

	static void install(final CrmServer crm) {
		crm.on("/report/getAccountType.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				// rows [type index, count]
				JSONArray list = new JSONArray();
				for (Map.Entry<Integer, Integer> e : count(crm, p, "type").entrySet()) {
					list.put(new JSONArray().put(e.getKey()).put(e.getValue()));
				}
				return new JSONObject().put("list", list);
			}
		});
		phases(crm, "getAccountPhaseOfAccountType.do", "type");
		phases(crm, "getAccountPhaseOfIndustry.do", "industry");
		phases(crm, "getAccountPhaseOfEmployees.do", "employees");
		phases(crm, "getAccountPhaseOfProvince.do", "province");
		crm.on("/report/getAccountCreateNum.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				// rows {enum_value: month "yyyy-MM", num}
				TreeMap<String, Integer> months = new TreeMap<String, Integer>();
				for (JSONObject a : created(crm, p)) {
					String month = a.getString("createTime").substring(0, 7);
					months.put(month, months.containsKey(month) ? months.get(month) + 1 : 1);
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Integer> e : months.entrySet()) {
					list.put(new JSONObject().put("enum_value", e.getKey()).put("num", e.getValue()));
				}
				return new JSONObject().put("list", list);
			}
		});
	}

	/** rows [label index, phase (the account's state), count], by label then phase */
	private static void phases(final CrmServer crm, String path, final String field) {
		crm.on("/report/" + path, new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				TreeMap<Integer, TreeMap<Integer, Integer>> byLabel = new TreeMap<Integer, TreeMap<Integer, Integer>>();
				for (JSONObject a : created(crm, p)) {
					int label = a.optInt(field);
					if (!byLabel.containsKey(label)) {
						byLabel.put(label, new TreeMap<Integer, Integer>());
					}
					add(byLabel.get(label), a.optInt("state"));
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<Integer, TreeMap<Integer, Integer>> l : byLabel.entrySet()) {
					for (Map.Entry<Integer, Integer> e : l.getValue().entrySet()) {
						list.put(new JSONArray().put(l.getKey()).put(e.getKey()).put(e.getValue()));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
	}

	private static TreeMap<Integer, Integer> count(CrmServer crm, Map<String, String> p, String field) throws Exception {
		TreeMap<Integer, Integer> counts = new TreeMap<Integer, Integer>();
		for (JSONObject a : created(crm, p)) {
			add(counts, a.optInt(field));
		}
		return counts;
	}

	private static void add(TreeMap<Integer, Integer> counts, int key) {
		counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
	}

	/** the accounts not deleted whose createTime lies in [startdt, enddt] */
	private static List<JSONObject> created(CrmServer crm, Map<String, String> p) throws Exception {
		String start = p.get("startdt") == null ? "" : p.get("startdt");
		String end = p.get("enddt") == null ? "9999" : p.get("enddt");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray accounts = crm.table("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			String time = a.optString("createTime");
			if (a.optInt("isDel") != 1 && time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
				rows.add(a);
			}
		}
		return rows;
	}
}

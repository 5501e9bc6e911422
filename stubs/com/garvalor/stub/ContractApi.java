/*
 * Part of the CRM stand-in (see CrmServer): the contract paths, answered from its store.
 */
package com.garvalor.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractApi {

	static void install(final CrmServer crm) {
		// contracts changed (updateTime) since startTime, deleted ones included with their isDel
		crm.on("/contract/sync.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String since = p.get("startTime");
				JSONArray list = new JSONArray();
				JSONArray rows = crm.table("contracts");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject c = rows.getJSONObject(i);
					if (c.getString("updateTime").compareTo(since) >= 0) {
						list.put(c);
					}
				}
				return new JSONObject().put("list", list);
			}
		});
	}
}

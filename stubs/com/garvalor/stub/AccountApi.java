/*
 * Part of the CRM stand-in (see CrmServer): the account paths, answered from its store.
 * Sync gives the accounts changed since startTime (deleted ones with isDel 1), save adds or
 * updates one, delete marks them deleted.
 */
package com.garvalor.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountApi {

	private static final String[] TEXT = { "contactName", "accountName", "note", "phone", "mobile",
			"email", "website", "createTime", "updateTime", "address", "state", "contactSalutation",
			"contactStation" };
	private static final String[] NUMBER = { "isDel", "ownerUserId", "orgId" };

	static void install(final CrmServer crm) {
		crm.on("/account/sync.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				String since = p.get("startTime") == null ? "" : p.get("startTime");
				JSONArray accounts = crm.table("accounts");
				JSONArray list = new JSONArray();
				for (int i = 0; i < accounts.length(); i++) {
					if (accounts.getJSONObject(i).getString("updateTime").compareTo(since) >= 0) {
						list.put(accounts.getJSONObject(i));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		crm.on("/account/save.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONObject sent = new JSONObject(p.get("jsonObject"));
				JSONArray accounts = crm.table("accounts");
				String now = now();
				JSONObject row;
				if (p.get("id") != null) {
					row = LoginApi.find(accounts, "accountId", p.get("id"));
					if (row == null) {
						return new JSONObject().put("err", "1").put("errMsg", "客户不存在");
					}
				} else {
					// every column is stored, empty where the client sent none
					row = new JSONObject();
					for (String key : TEXT) {
						row.put(key, "");
					}
					for (String key : NUMBER) {
						row.put(key, 0);
					}
					row.put("accountId", CrmServer.nextId(accounts, "accountId"));
					row.put("createTime", now);
					accounts.put(row);
				}
				for (Iterator<?> it = sent.keys(); it.hasNext();) {
					String key = (String) it.next();
					if (!key.equals("accountId") && !key.equals("createTime")) {
						row.put(key, sent.get(key));
					}
				}
				row.put("updateTime", now);
				return new JSONObject().put("err", "0").put("errMsg", "")
						.put("id", String.valueOf(row.getInt("accountId")));
			}
		});
		crm.on("/account/delete.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				if (!"massDel".equals(p.get("action")) || p.get("ids") == null) {
					return new JSONObject().put("failure", "1").put("errMsg", "无效的请求");
				}
				int failure = 0;
				for (String id : p.get("ids").split(",")) {
					JSONObject row = LoginApi.find(crm.table("accounts"), "accountId", id.trim());
					if (row == null) {
						failure++;
					} else {
						row.put("isDel", 1).put("updateTime", now());
					}
				}
				return new JSONObject().put("failure", String.valueOf(failure))
						.put("errMsg", failure > 0 ? "客户不存在" : "");
			}
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

/*
 * Part of the CRM stand-in (see CrmServer): login, checked against the store's users and their
 * MD5 passwords, and the vendor site's registration of new users.
 */
package com.garvalor.stub;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginApi {

	static void install(final CrmServer crm) {
		crm.on("/loginValidate.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONObject user = find(crm.table("users"), "loginname", p.get("loginname"));
				if (user == null || !user.getString("password").equals(p.get("password"))) {
					return new JSONObject().put("err", "1").put("errMsg", "用户名或密码错误");
				}
				JSONArray subscribes = user.optJSONArray("subscribes");
				if (subscribes != null) {
					// several enterprises: the client chooses one through /loginEntry.do
					return new JSONObject().put("err", "0").put("subscribes", subscribes);
				}
				return loggedIn(user);
			}
		});
		crm.on("/loginEntry.do", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONArray users = crm.table("users");
				for (int i = 0; i < users.length(); i++) {
					JSONArray subscribes = users.getJSONObject(i).optJSONArray("subscribes");
					for (int j = 0; subscribes != null && j < subscribes.length(); j++) {
						JSONObject s = subscribes.getJSONObject(j);
						if (s.getString("subscribeId").equals(p.get("subscribeid"))
								&& s.getString("enterpriseId").equals(p.get("enterpriseid"))) {
							return loggedIn(users.getJSONObject(i));
						}
					}
				}
				return new JSONObject().put("err", "1").put("errMsg", "无此企业");
			}
		});
		crm.on("/home/api/registerUserNew.jsp", new CrmServer.Endpoint() {
			public Object answer(Map<String, String> p) throws Exception {
				JSONArray users = crm.table("users");
				if (p.get("userName") == null || p.get("userName").length() == 0) {
					return new JSONObject().put("用户名不能为空", "false");
				}
				if (find(users, "loginname", p.get("userName")) != null) {
					return new JSONObject().put("用户名已存在", "false");
				}
				int id = CrmServer.nextId(users, "userId");
				JSONObject subscribe = new JSONObject().put("subscribeId", String.valueOf(id))
						.put("enterpriseId", String.valueOf(id)).put("entName", p.get("entName"));
				users.put(new JSONObject().put("userId", id).put("loginname", p.get("userName"))
						.put("password", p.get("password")).put("email", p.get("email"))
						.put("subscribes", new JSONArray().put(subscribe)));
				return new JSONObject().put("success", "true");
			}
		});
	}

	private static JSONObject loggedIn(JSONObject user) throws Exception {
		JSONObject tuser = new JSONObject().put("userId", String.valueOf(user.getInt("userId")))
				.put("loginname", user.getString("loginname"));
		return new JSONObject().put("err", "0").put("errMsg", "").put("tuser", tuser);
	}

	static JSONObject find(JSONArray rows, String key, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}

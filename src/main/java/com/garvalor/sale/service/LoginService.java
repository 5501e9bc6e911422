/*
 * Checks a username and an MD5-hashed password against the server. On success it stores the
 * returned user id in LoginStatus.ownerUserId, where other code can read it. Any exception,
 * including a reply that lacks an expected key, yields a failure Result with the fixed
 * network-error message.
 */
package com.garvalor.sale.service;

import android.content.Context;

import com.garvalor.sale.util.JSONUtil;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.sale.util.MD5;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginService {
	private Context context;

	public LoginService(Context context) {
		this.context = context;
	}

	public Result login(String username, String password) {
		Result result = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginname", username);
		map.put("password", new MD5().getMD5ofStr(password));
		try {
			String response = Network.getInstance().post("/loginValidate.do",
					map);
			JSONObject json = new JSONObject(response);
			if (json.getString("err").equals("0")) {
				// A reply with at most two keys is treated as a subscription list rather than a
				// logged-in user. The first subscription's subscribeId and enterpriseId are posted
				// to the entry endpoint, and that second reply must then contain tuser.
				if (json.length() <= 2) {
					if (json.getString("subscribes") != null) {
						JSONArray listArray = (JSONArray) json
								.get("subscribes");
						Hashtable<String, String> param = new Hashtable<String, String>();
						JSONObject subscribes = (JSONObject) listArray.get(0);
						param.put("subscribeid",
								subscribes.getString("subscribeId"));
						param.put("enterpriseid",
								subscribes.getString("enterpriseId"));
						response = Network.getInstance().post("/loginEntry.do",
								param);
						json = JSONUtil.toObj(response);
					}
				}
				LoginStatus.ownerUserId = json.getJSONObject("tuser").getString("userId");
				result = Result.success("登录成功");
			} else {
				result = Result.fail(json.getString("errMsg"));

			}

		} catch (Exception e) {
			result = Result.fail("网络错误，请稍后重试");
		}
		return result;

	}

}

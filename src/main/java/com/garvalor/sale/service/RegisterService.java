/*
 * Registers a new sales user, with an MD5-hashed password, through a separate host and maps the
 * reply to a Result. The reply is judged by its first JSON key: any key other than success is
 * returned as the failure message. A success value of "true" succeeds; anything else, a null reply
 * or an exception gives the fixed network-error failure.
 */
package com.garvalor.sale.service;

import android.content.Context;

import com.garvalor.sale.util.MD5;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterService {
	String TAG = "RegisterService";
	private Context context;

	public RegisterService(Context context) {
		this.context = context;
	}

	public Result register(String username,String password,String email,String mobileTel,String verifycode,String enterpriseName){
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", username);
		map.put("password", new MD5().getMD5ofStr(password));
		map.put("email", email);
		map.put("entName", enterpriseName);
		map.put("identify", "sales");
		map.put("origin", "Android");
		try {
			String reg = Network.getInstance().post(
					"http://cop.vendor.example",
					"/home/api/registerUserNew.jsp", map);
			
			if (reg != null) {
				JSONObject json = new JSONObject(reg);
				// An empty reply object makes next() throw, which the catch turns into the
				// network-error failure.
				String key = json.keys().next();
				if (!key.equals("success")){
					return Result.fail(key);
				} else {
					if (json.getString("success").equals("true")) {
						return Result.success("操作成功");
					} else {
						return Result.fail("网络错误，请稍后重试");
					}
				}
			}
			return Result.fail("网络错误，请稍后重试");
		}catch (Exception e) {
			return Result.fail("网络错误，请稍后重试");
		}
	}
}

/*
 * Converts between JSON text and objects: a list of entities is serialized into one array string,
 * and a string is parsed into a JSONObject.
 */
package com.garvalor.sale.util;

import android.util.Log;

import com.garvalor.sale.entity.IJSONEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	public static String toJSON(List<? extends IJSONEntity> entities) {
		JSONArray jsonArray = new JSONArray();
		// An empty list yields "[]", and each entity's own toJSON output becomes one array
		// element, in list order.
		for (IJSONEntity jsonEntity : entities) {
			JSONObject jsonObj = jsonEntity.toJSON();
			jsonArray.put(jsonObj);
		}
		return jsonArray.toString();
	}
	
	public static JSONObject toObj(String content) {
		JSONObject jsonObj = null;
		try {
			// Null content returns null without logging.
			if(content != null){
				jsonObj = new JSONObject(content);
			}				
		} catch (Exception e) {
			Log.e("JSONUtil", e.getMessage());
		}
		return jsonObj;
	}
}

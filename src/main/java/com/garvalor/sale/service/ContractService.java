/*
 * Pulls every contract changed since the stored contractStartTime, which defaults to the epoch
 * string, and inserts each one into the local contract table through the content resolver. It
 * returns a success Result once the whole list is written. Any network or JSON exception becomes a
 * failure Result, and rows inserted before the error are kept. The start time is only read here.
 */
package com.garvalor.sale.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvalor.sale.entity.ContractEntity;
import com.garvalor.sale.util.JSONUtil;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractService {
	private static final String TAG="ContractService"; 
	private Activity activity;
	
	public ContractService(Activity activity) {
		this.activity=activity;
	}
	
	public  Result sync() {
		SharedPreferences settings =activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);        
    	String startTime =settings.getString("contractStartTime", "1970-01-01 00:00:00");
        Map<String, String> map = new HashMap<String, String>();
        map.put("startTime", startTime);
        try{
            String response=Network.getInstance().post("/contract/sync.do", map);
            JSONArray entitys = JSONUtil.toObj(response).getJSONArray("list");
            for (int j = 0; j < entitys.length(); j++) {
				JSONObject jsonobj=entitys.getJSONObject(j);
				ContractEntity entity=new ContractEntity(jsonobj);
				activity.getContentResolver().insert(ContractEntity.Model.CONTENT_URI, entity.toContentValues());
		    }
            return Result.success("操作成功");
        }catch (Exception e) {
        	e.printStackTrace();
			return Result.fail("网络错误，请稍后重试");
		}   
	}
}

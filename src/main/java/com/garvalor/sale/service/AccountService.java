/*
 * Keeps the local account table in step with the server through the activity's content resolver,
 * returning a Result instead of throwing. sync pulls every account changed since a stored start
 * time, while insert, update and delete each post a single change. Every remote call goes through
 * the shared Network singleton and parses the reply with JSONUtil. Any exception, whether from the
 * network or from a missing JSON key, becomes a failure Result with the fixed network-error
 * message. insert and update write the local row only after the server answers with err equal to
 * "0".
 */
package com.garvalor.sale.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.util.JSONUtil;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountService {
	private static final String TAG="AccountService"; 
	/**
	 * Supplies both the shared preferences that hold the sync start time and the content resolver
	 * used for every local write.
	 */
	private Activity activity;
	
	public AccountService(Activity activity) {
		this.activity=activity;
	}
	
	public  Result sync() {
		SharedPreferences settings =activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);        
    	// The start time defaults to the epoch string, so a device that never stored
    	// accountStartTime asks the server for every account.
    	String startTime =settings.getString("accountStartTime", "1970-01-01 00:00:00");
        Map<String, String> map = new HashMap<String, String>();
        map.put("startTime", startTime);
        try{
            String response=Network.getInstance().post("/account/sync.do", map);
            JSONArray entitys = JSONUtil.toObj(response).getJSONArray("list");
            // Each list element becomes one AccountEntity inserted through the provider. An empty
            // list inserts nothing and still returns success. A malformed element aborts the loop,
            // but rows already inserted are kept.
            for (int j = 0; j < entitys.length(); j++) {
				JSONObject jsonobj=entitys.getJSONObject(j);
				AccountEntity entity=new AccountEntity(jsonobj);
				activity.getContentResolver().insert(AccountEntity.Model.CONTENT_URI, entity.toContentValues());
		    }
            return Result.success("操作成功");
        }catch (Exception e) {
        	e.printStackTrace();
			return Result.fail("网络错误，请稍后重试");
		}   
	}
	
	
	/**
	 * Posts the single id in the ids field with the massDel action. Success is judged by a failure
	 * field equal to "0", unlike update and insert, which read err. No local row is touched here.
	 */
	public Result delete(int id){
		Result result=null;
        try{
            Map<String,String> params=new HashMap<String,String>();
            params.put("action", "massDel");
            params.put("ids",String.valueOf(id));
            String response=Network.getInstance().post("/account/delete.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("failure"))){
				result=Result.success("操作成功");
			 }else{
				 result=Result.fail(jsonObj.getString("errMsg"));
			 }
        }catch (Exception e) {
        	result=Result.fail("网络错误，请稍后重试");
		}   
        return  result;
	}
	
	/**
	 * Unlike insert, this sends the entity's id as its own field next to the JSON, to the same
	 * save endpoint. Once the server accepts it, the row is written locally through the provider's
	 * insert.
	 */
	public Result update(AccountEntity entity){
		Result result=null;
        try{
            Map<String,String> params=new HashMap<String,String>();
            params.put("id",String.valueOf(entity.getId()));
            params.put("jsonObject", entity.toJSON().toString());
            String response=Network.getInstance().post("/account/save.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("err"))){
				 activity.getContentResolver().insert(AccountEntity.Model.CONTENT_URI, entity.toContentValues());
				 result=Result.success("操作成功");
			 }else{
				 result=Result.fail(jsonObj.getString("errMsg"));
			 }
        }catch (Exception e) {
        	result=Result.fail("网络错误，请稍后重试");
		}   
        return  result;
	}
	
	public Result insert(AccountEntity entity) {
		Result result=null;
        try{
            Map<String,String> params=new HashMap<String,String>();
            params.put("jsonObject", entity.toJSON().toString());
            String response=Network.getInstance().post("/account/save.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("err"))){
				 // The server assigns the id, and it is set on the entity before the local insert
				 // so the local row carries the server's key. A non-numeric id throws
				 // NumberFormatException, which the catch turns into the network-error failure.
				 String id=jsonObj.getString("id");
				 entity.setId(Integer.parseInt(id));
				 activity.getContentResolver().insert(AccountEntity.Model.CONTENT_URI, entity.toContentValues());
				 result=Result.success("操作成功");
			 }else{
				 result=Result.fail(jsonObj.getString("errMsg"));
			 }
        }catch (Exception e) {
        	Log.d(TAG, e.getMessage());
        	result=Result.fail("网络错误，请稍后重试");
		}   
        return  result;
	}
}

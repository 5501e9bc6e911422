/*
 * Keeps server calendar events, the local calendar table and, when a calendar account exists, the
 * device calendar in step. sync pulls events changed since a stored start time and stores each one
 * locally. When setIsLogin(true) was called, sync also sorts events that are not deleted into
 * updates or inserts against the device calendar's event ids, then applies them on a background
 * thread. insert, update and delete post one event to the server and, on success, mirror it
 * straight into the device calendar. insert records the new device event id and sets isInsert,
 * which the next sync reads; update and delete clear the flag.
 */
package com.garvalor.sale.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvalor.sale.dao.SyncCalendarDb;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.JSONUtil;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarService {
	private Activity activity;
	/**
	 * Set by insert and cleared by update and delete. sync reads it, together with newInsertId,
	 * only while handling the final list element.
	 */
	private boolean isInsert=false;
	/**
	 * Device calendar event id returned by insertNewCalendar in insert. It stays -1 until a
	 * successful insert finds a calendar account.
	 */
	private long newInsertId=-1;
	/**
	 * sync compares server events with the device calendar and starts the background writes only
	 * when this is true.
	 */
	private boolean isLogin=false;
	/**
	 * Both lists are cleared at the start of each sync and filled while it walks the server list.
	 */
	private ArrayList<CalendarEntity>  updateList= new ArrayList<CalendarEntity>();
	private ArrayList<CalendarEntity>  insertList= new ArrayList<CalendarEntity>();
	
	public CalendarService(Activity activity) {
		this.activity=activity;
	}
	
	public void setIsLogin(boolean isLogin){
		this.isLogin=isLogin;
	}
	
	public Result sync() {
		SharedPreferences settings =activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);        
    	String startTime =settings.getString("activityStartTime", "1970-01-01 00:00:00");
        Map<String, String> map = new HashMap<String, String>();
        map.put("startTime", startTime);
        updateList.clear();
        insertList.clear();
        try{
        	// Stays null when the device has no calendar account, which skips the update/insert
        	// sorting below for every event.
        	ArrayList<Integer> eventIds=null;
        	SyncCalendarDb scd=new SyncCalendarDb(activity.getContentResolver());
	        if(scd.hasCalendarAccount()){
	            eventIds=scd.getAllEventsId();
	            Log.d("ActivityService", "begin " +eventIds.toString()+"  size = "+eventIds.size());
	        }
            String response=Network.getInstance().post("/calendar/sync.do", map);
            // An empty response fails without touching the start time. Otherwise the start time is
            // saved as now before the list is parsed, so it advances even if parsing below then
            // throws.
            if(!StringUtil.isEmpty(response)){
            	SharedPreferences.Editor editor = settings.edit();
	       		editor.putString("activityStartTime", DateTime.format(new Date()));
	       		editor.commit();
	       		JSONObject obj=JSONUtil.toObj(response);
	            JSONArray entitys = obj.getJSONArray("list");
	            int size=entitys.length();
	            for (int j = 0; j < size; j++) {
					JSONObject jsonobj=entitys.getJSONObject(j);
					CalendarEntity entity=new CalendarEntity(jsonobj);
					// Every event, including ones flagged as deleted, is written to the local
					// table; only the device-calendar sorting below looks at isDel.
					activity.getContentResolver().insert(CalendarEntity.Model.CONTENT_URI, entity.toContentValues());
					if(isLogin){
						if(eventIds!=null){//同步的数据
							//判断是否删除
							if(entity.getIsDel()==0){
								// Boxing into Integer makes remove match by value instead of
								// treating the id as a list index. Matched ids are removed as they
								// are claimed, so a repeated id is sorted as an insert the second
								// time. Example: eventIds [5, 7] and server events 5 and 9 give
								// update [5] and insert [9], leaving [7].
								if(eventIds.contains(new Integer(entity.getId()))){
									eventIds.remove(new Integer(entity.getId()));
									Log.d("ActivityService", "update id " +entity.getId()+"  size = "+eventIds.size());
									updateList.add(entity);
								}else{
									Log.d("ActivityService", "insert id " +entity.getId()+"  size = "+eventIds.size());
									insertList.add(entity);
								}
							}
						}
					}
					// Only the final list element is paired with newInsertId. The device event
					// created by insert therefore receives the data of whichever event the server
					// sent last.
					if(j==entitys.length()-1){
						if(isInsert&& newInsertId!=-1){//如果是新建的，更新calendar数据库中对应的事件
							new SyncCalendarDb(activity.getContentResolver()).updateCalendarWithId(newInsertId, entity);
						}
					}
					
			    }
	            if(isLogin){
	        		// The lists are copied into final locals so the anonymous thread works on a
	        		// snapshot, while the fields stay free for the next sync to clear.
	        		final	ArrayList<CalendarEntity>  update= new  ArrayList<CalendarEntity>();
	        		update.addAll(updateList);
	        		final ArrayList<CalendarEntity>  insert= new  ArrayList<CalendarEntity>();
	        		insert.addAll(insertList);
	        		final ArrayList<Integer>  delete= new  ArrayList<Integer>();
	        		delete.addAll(delete);
	        		// Device calendar writes run off the calling thread, and sync returns success
	        		// without waiting for them. A ParseException for one entity is printed, and
	        		// the loop moves on to the next.
	        		new Thread(){ 
	        			public void run(){
	        				if(update.size()>0){
	        					Iterator<CalendarEntity> iter=update.iterator();
	        					while (iter.hasNext()) {
	        						CalendarEntity entity=iter.next();
	        	                    try {
	        	                    	scd.updateCalendar(entity);
	        						} catch (ParseException e) {
	        							e.printStackTrace();
	        						}
	        	                }
	        				}
	        				if(insert.size()>0){
	        					Iterator<CalendarEntity> iter=insert.iterator();
	        					while (iter.hasNext()) {
	        						CalendarEntity entity=iter.next();
	        	                    try {
	        	                    	// A new device event is created and then updated with the
	        	                    	// same entity, using the event id that the insert
	        	                    	// returned.
	        	                    	long eventId=scd.insertNewCalendar(entity);
										scd.updateCalendarWithId(eventId, entity);
									} catch (ParseException e) {
										e.printStackTrace();
									}
	        	                }
	        				}
	        				if(delete.size()>0){
	        					Log.d("ActivityService", "delete id " +delete.toString()+"  size = "+delete.size());
	        					Iterator<Integer> iter=delete.iterator();
	        					while (iter.hasNext()) {
	        						Integer eventId=iter.next();
	        						scd.deleteCalendar(eventId);
	        	                }
	        				}
	        			};
	        		}.start();
	            }
            	
            }else{
            	return Result.fail("网络错误，请稍后重试");
            }
            
        }catch (Exception e) {
        	e.printStackTrace();
			return Result.fail("网络错误，请稍后重试");
		} 
        	
		return Result.success("操作成功");
	}
	
	/**
	 * Clears isInsert so a following sync does not pair its last event with an older newInsertId.
	 * The device calendar is updated only after the server returns err "0" and only if a calendar
	 * account exists.
	 */
	public Result update(CalendarEntity entity) {
		Result result=null;
        try{
        	isInsert=false;
        	
            Map<String,String> params=new HashMap<String,String>();
            params.put("jsonObject", entity.toJSON().toString());
            String response=Network.getInstance().post("/calendar/save.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("err"))){
				 SyncCalendarDb scd=new SyncCalendarDb(activity.getContentResolver());
				 if(scd.hasCalendarAccount()){
					 scd.updateCalendar(entity);
				 }
				 result=Result.success("操作成功");
			 }else{
				 result=Result.fail(jsonObj.getString("errMsg"));
			 }
        }catch (Exception e) {
        	result=Result.fail("网络错误，请稍后重试");
		}   
        return  result;
	}

	public Result insert(CalendarEntity entity) {
		Result result=null;
        try{
        	// The flag is set before the post, so it stays true even if the save fails.
        	// newInsertId changes only when the server accepts the event and a calendar account
        	// exists.
        	isInsert=true;
            Map<String,String> params=new HashMap<String,String>();
            params.put("jsonObject", entity.toJSON().toString());
            String response=Network.getInstance().post("/calendar/save.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("err"))){
				 SyncCalendarDb scd=new SyncCalendarDb(activity.getContentResolver());
				 if(scd.hasCalendarAccount()){
					 newInsertId=scd.insertNewCalendar(entity);
				 }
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
	 * The server id is passed straight to deleteCalendar on success. This is the same id space
	 * that sync compares against getAllEventsId.
	 */
	public Result delete(int id) {
		Result result=null;
        try{
        	isInsert=false;
            Map<String,String> params=new HashMap<String,String>();
            params.put("ids",String.valueOf(id));
            String response=Network.getInstance().post("/calendar/delete.do", params);
            JSONObject jsonObj=JSONUtil.toObj(response);
			 if("0".equals(jsonObj.getString("err"))){
				 SyncCalendarDb scd=new SyncCalendarDb(activity.getContentResolver());
				 if(scd.hasCalendarAccount()){
					 scd.deleteCalendar(id);
				 }
				 result=Result.success("操作成功");
			 }else{
				 result=Result.fail(jsonObj.getString("errMsg"));
			 }
        }catch (Exception e) {
        	result=Result.fail("网络错误，请稍后重试");
		}   
        return  result;
	}
}

/*
 * A bound Android service that fetches notifications and reports from the server and stores both
 * as rows in the Knowleage content provider. A client binds, gets the instance through
 * ServiceBinder, and must call setCallback before startQuery or startQueryReport, because both
 * report results only through that callback. startQueryReport also needs setUserInfo first when
 * setNeedLogin(true) was set. Each query keeps its own mark in client_preferences and advances it
 * only after all rows are inserted and the callback has been told of success. Both queries run
 * synchronously on the caller's thread.
 */
package com.garvalor.sale.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.garvalor.push.NotificationIQ;
import com.garvalor.sale.R;
import com.garvalor.sale.activity.LoginActivity;
import com.garvalor.sale.entity.Knowleage;
import com.garvalor.sale.util.Network;
import com.garvalor.sale.util.Result;
import com.garvalor.sale.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service that downloads notifications and reports from the network.
 * 
 */
public class NetworkDownloadService extends Service {

	private static final String LOG_TAG = "NetworkDownload";

	private static final boolean DBG = false;

	private ServiceBinder serviceBinder = new ServiceBinder();
	/**
	 * Must be set before any query runs, since both queries report through it on success and on
	 * failure.
	 */
	private IDownloadCallback callback;
	private String username;
	private String password;

	private int count;

	/**
	 * Opened in onCreate, so the queries work only after the system has created the service.
	 */
	SharedPreferences sharedPrefs;

	public static final int QUERY_OK = 0;
	public static final int QUERY_EXCEPTION = 1;

	public enum DownloadType {
		KNOWLEAGE, REPORT;
	}

	/**
	 * Class used for the client Binder. This allows other classes to communicate with the service.
	 */
	public class ServiceBinder extends Binder {
		public NetworkDownloadService getService() {
			return NetworkDownloadService.this;
		}
	}

	/**
	 * This is the interface which we use for callbacks to the activity.
	 */
	public interface IDownloadCallback {

		/**
		 * Called when the query to go on the network is complete.
		 */
		public void onDownloadComplete(DownloadType downloadType);

		/**
		 * Called when the query to go on the network has failed.
		 */
		public void onError(DownloadType downloadType, String error);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
		sharedPrefs = getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("onStart");
	}

	/**
	 * Starts a query to the server for new notifications.
	 */
	public void startQuery() {
		log("startQuery");

		// The notification mark is a number kept as a string, starting at "0". It and each
		// entity's post time must parse as a long, or the loop throws and onError fires.
		String posttime = sharedPrefs.getString("posttime", "0");
        Map<String, String> map = new HashMap<String, String>();
        map.put("posttime", posttime);
		log(posttime);

		try {
			String response = Network.getInstance().post(
					"http://www.vendor.example/do/api/notifacation.php", "", map);
			JSONArray entitys = new JSONObject(response).getJSONArray("list");
			for (int j = 0; j < entitys.length(); j++) {
				JSONObject jsonobj = entitys.getJSONObject(j);
				NotificationIQ entity = new NotificationIQ(jsonobj);

				// Keeps the largest post time seen. For example, a stored 100 with entities at 150
				// and 120 leaves 150, so the next query asks only for later notifications.
				if (Long.parseLong(posttime) < Long.parseLong(entity.getNotificationPostTime())) {
					posttime = entity.getNotificationPostTime();
				}
				getContentResolver().insert(Knowleage.CONTENT_URI,
						entity.toContentValues());
			}

			// The callback runs before the new mark is committed. If it throws, the catch reports
			// an error and the old mark stays, so the same items are fetched next time.
			callback.onDownloadComplete(DownloadType.KNOWLEAGE);
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("posttime", posttime);
			editor.commit();

		} catch (Exception e) {
			callback.onError(DownloadType.KNOWLEAGE, e.getMessage());

		}
	}
	
	private boolean needLogin;
	public void setNeedLogin(boolean needLogin){
		this.needLogin = needLogin;
	}
	private boolean getNeedLogin(){
		return needLogin;
	}
	public  void setUserInfo(String username, String password){
		this.username = username;
		this.password = password;
	}
	/**
	 * When login is needed, it logs in again with the stored credentials. On failure it shows a
	 * toast and starts LoginActivity with FLAG_ACTIVITY_NEW_TASK, which starting an activity from
	 * a service requires, and skips the download.
	 */
	public void startQueryReport() {
		boolean isLoginSucceed = true;
		if (getNeedLogin()){
			LoginService loginService = new LoginService(this);
			Result result = loginService.login(username, password);
			isLoginSucceed = result.isSuccess();
			if (!isLoginSucceed){
				Toast toast = Toast.makeText(NetworkDownloadService.this, R.string.login_error_msg, Toast.LENGTH_LONG);
				toast.show();
				
				Intent intent = new Intent();
				intent.setClass(NetworkDownloadService.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
		}

		// The report mark is a date-time string, unlike the numeric notification mark. After a
		// successful pass it is replaced by the postTime field the server returns, not by a value
		// computed from the rows.
		String posttime = sharedPrefs.getString("reportPosttime", "1970-01-01 00:00:00");
        Map<String, String> map = new HashMap<String, String>();
        map.put("postTime", posttime);
		log(posttime);
		
		try {
			String response = Network.getInstance().post(
					"/mreport/pageMreport.do", map);
			JSONObject json = new JSONObject(response);
			JSONArray entitys = json.getJSONArray("list");
			for (int j = 0; j < entitys.length(); j++) {
				JSONObject jsonobj = entitys.getJSONObject(j);
				NotificationIQ entity = new NotificationIQ();
				entity.setNotificationId(jsonobj.getString("mreportId"));
				entity.setNotificationRichContent(jsonobj.getString("content"));
				// createTime is converted with StringUtil.stringToLong so report rows carry a
				// numeric post time, like notification rows.
				entity.setNotificationPostTime(StringUtil
						.stringToLong(jsonobj.getString("createTime")) + "");
				entity.setNotificationTitle(jsonobj.getString("subject"));

				ContentValues cv = entity.toContentValues();
				cv.put("isreaded", entity.getNotificationId());
				getContentResolver().insert(Knowleage.CONTENT_URI, cv);
			}

			callback.onDownloadComplete(DownloadType.REPORT);
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("reportPosttime", json.getString("postTime"));
			editor.commit();

		} catch (Exception e) {
			callback.onError(DownloadType.REPORT, e.getMessage());

		}
	}
	
	public void stopQuery() {

	}

	public int getCount() {
		return this.count;
	}

	/**
	 * Sets the callback that this class will make the callback for notifications.
	 */
	public void setCallback(IDownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	private static void log(String msg) {
		Log.d(LOG_TAG, msg);
	}

}

package com.garvalor.sale.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.garvalor.sale.TestUtil;
import com.garvalor.sale.service.CalendarService;
import com.garvalor.stub.CrmServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calendar tests' helpers: entries in the CRM stand-in's store, and what the phone calendar holds. */
class CalendarFixture {

	/** Adds an entry (09:00–10:00 that day, yyyy-MM-dd) to the stand-in's store; answers its id. */
	static int entry(String day, String subject, int accountId) throws Exception {
		JSONArray rows = CrmServer.shared().table("calendar");
		// The account is found by position, so account id n must sit at index n - 1; for example,
		// id 3 is read from index 2.
		JSONObject account = CrmServer.shared().table("accounts").getJSONObject(accountId - 1);
		int id = CrmServer.nextId(rows, "actvtId");
		// Deep-copies the seed row at index 1 through a JSON text round trip, so the template
		// stays unchanged. The calendar table must hold at least two rows.
		rows.put(new JSONObject(rows.getJSONObject(1).toString()).put("actvtId", id).put("subject", subject)
				.put("startTime", day + " 09:00:00").put("endTime", day + " 10:00:00")
				.put("accountId", String.valueOf(accountId)).put("contactName", account.getString("contactName"))
				.put("accountName", account.getString("accountName")));
		return id;
	}

	/**
	 * Answers the live row object, so a put on it changes the store directly, as the
	 * duplicate-sync test relies on. Answers null when there is no such id.
	 */
	static JSONObject stored(int id) throws Exception {
		JSONArray rows = CrmServer.shared().table("calendar");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("actvtId") == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Syncs the store into the app's calendar; logged in, the entries also go into the phone calendar, as after login. */
	static void sync(Activity activity, boolean login) {
		// sync() does not wait; the service finishes in the background, and callers poll for the
		// result.
		CalendarService service = new CalendarService(activity);
		service.setIsLogin(login);
		service.sync();
	}

	/** Syncs as after login, so the entries also reach the phone calendar; waits for that entry's event. */
	static void syncToPhone(final int id) throws Exception {
		sync(Robolectric.setupActivity(Activity.class), true);
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return phone("events", "_sync_id", "title").containsKey(id + ":CRM");
			}
		});
	}

	/** Waits for the toast a background task ends with. */
	static String toast() throws Exception {
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the app's implicit intent starts, as the manifest's filters resolve it. */
	static String opens(Activity activity, Intent intent) {
		// Same resolution as in the account tests: data and resolved type are set together, so
		// filters that declare a mimeType can match.
		return activity.getPackageManager().resolveActivity(
				new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(activity)), 0).activityInfo.name;
	}

	/** The phone calendar's rows of a table (events, reminders): first column to second. */
	static Map<String, String> phone(String table, String key, String value) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.android.calendar/" + table), new String[] { key, value }, null, null, null);
		Map<String, String> rows = new HashMap<String, String>();
		while (c.moveToNext()) {
			// A key that appears twice keeps only its last value, so a map keyed by a non-unique
			// column hides the duplicates.
			rows.put(c.getString(0), c.getString(1));
		}
		c.close();
		return rows;
	}
}

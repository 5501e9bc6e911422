package com.garvalor.sale.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.garvalor.push.Constants;
import com.garvalor.push.NotificationService;
import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.activity.LoginActivity;
import com.garvalor.sale.activity.ShowNotificationDetailView;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.stub.PhoneCalendarProvider;
import com.garvalor.stub.XmppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The phone's calendar events table. phone() looks up calendar pushes there by _sync_id, whose
	 * form is the pushed id followed by ":CRM".
	 */
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

	private Context app;
	private XmppServer xmpp;
	/**
	 * Null until start runs, which is why tearDown checks for null;
	 * showNotificationBroadcastInBothBranches never starts the service.
	 */
	private ServiceController<NotificationService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		xmpp = XmppServer.shared();
		xmpp.configure(app);
		PhoneCalendarProvider.install();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Creates the push service for that intent and waits until the stand-in sees it logged in. */
	private void start(Intent intent) throws Exception {
		// The username is read inside the polled condition, not before the loop, so the wait also
		// covers the service writing it to shared preferences; until then the lookup yields the
		// default "".
		service = Robolectric.buildService(NotificationService.class, intent).create();
		TestUtil.until(() -> xmpp.isOnline(app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0)
				.getString(Constants.XMPP_USERNAME, "")));
	}

	private void start() throws Exception {
		start(new Intent(Constants.XMPP_INTENT));
	}

	/**
	 * Every assertion reads the notification with id 0, so the tests expect each new notification
	 * to replace the previous one under that id.
	 */
	private static Notification notification() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static String text(Notification n, String key) {
		// String.valueOf on a missing CharSequence extra yields the four-letter string "null";
		// only a missing notification yields a real null.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(key));
	}

	/** Waits for the notification showing that text. */
	private static Notification shown(String text) throws Exception {
		// The wait compares text first, so it is safe while no notification exists yet, when
		// text(...) returns null.
		TestUtil.until(() -> text.equals(text(notification(), Notification.EXTRA_TEXT)));
		return notification();
	}

	private void calendar(String id, String action, String title, String start, String end) {
		// The fields go to push as alternating names and values. Each test requires push to return
		// 1 before it waits for any effect.
		assertEquals(1, xmpp.push("isCalendar", "true", "id", id, "actionType", action, "title", title,
				"startTime", start, "endTime", end));
	}

	private String find(Uri uri, String column, String key, String value) {
		// The value is bound to the ? placeholder rather than joined into the selection. The
		// method returns the first matching row's column, or null when no row matches, and the
		// finally block closes the cursor even if reading fails.
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, key + " = ?", new String[] { value }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The packets' XML as NotificationPacketListener logged it. */
	private static String logged() {
		// This joins every message logged under the NotificationPacketListener tag, so a contains
		// check can match any packet the test received.
		String xml = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NotificationPacketListener")) {
			xml += item.msg;
		}
		return xml;
	}

	private String local(int id) {
		return find(CalendarEntity.Model.CONTENT_URI, "subject", "_id", String.valueOf(id));
	}

	private String phone(int id) {
		// For example, id 7 is looked up as _sync_id "7:CRM".
		return find(EVENTS, "title", "_sync_id", id + ":CRM");
	}

	@Test
	public void onlineLoginStartsServiceThatLogsIn() throws Exception {
		TestUtil.crm();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// Login starts the service asynchronously, so the test polls the shadow until a started
		// service is queued. It then resolves that intent through the package manager, and starts
		// the service with that same intent so that whatever the login put into it is used.
		TestUtil.until(() -> shadowOf(login).peekNextStartedService() != null);
		Intent intent = shadowOf(login).getNextStartedService();
		assertEquals(NotificationService.class.getName(),
				app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		start(intent);
	}

	@Test
	public void restartLogsInWithKeptAccount() throws Exception {
		start();
		String name = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).getString(Constants.XMPP_USERNAME, "");
		service.destroy();
		TestUtil.until(() -> !xmpp.isOnline(name));
		start();
		assertEquals(name, app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).getString(Constants.XMPP_USERNAME, ""));
	}

	@Test
	public void calendarAddReachesStoreAndPhone() throws Exception {
		start();
		// An add push must show "add: " followed by the title under the title "CRM日程通知". It must
		// store subject and startTime unchanged under _id 7, copy the title to the phone row
		// "7:CRM", and log the subject element.
		calendar("7", "add", "拜访客户", "2024-05-06 09:00:00", "2024-05-06 10:00:00");
		Notification n = shown("add: 拜访客户");
		assertEquals("CRM日程通知", text(n, Notification.EXTRA_TITLE));
		assertEquals("拜访客户", local(7));
		assertEquals("2024-05-06 09:00:00", find(CalendarEntity.Model.CONTENT_URI, "startTime", "_id", "7"));
		assertEquals("拜访客户", phone(7));
		assertTrue(logged().contains("<subject>拜访客户</subject>"));
	}

	@Test
	public void calendarUpdateChangesEntry() throws Exception {
		start();
		calendar("8", "add", "拜访客户", "2024-05-06 09:00:00", "2024-05-06 10:00:00");
		shown("add: 拜访客户");
		calendar("8", "update", "签订合同", "2024-05-07 14:00:00", "2024-05-07 15:00:00");
		shown("update: 签订合同");
		assertEquals("签订合同", local(8));
		assertEquals("2024-05-07 14:00:00", find(CalendarEntity.Model.CONTENT_URI, "startTime", "_id", "8"));
		assertEquals("签订合同", phone(8));
		// The expected dtstart is the epoch milliseconds of the pushed start, parsed with the same
		// pattern in the JVM's default time zone. "2024-05-07 14:00:00" thus becomes that
		// instant's millisecond count written in decimal, and the phone row must hold exactly that
		// text.
		long start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-07 14:00:00").getTime();
		assertEquals(String.valueOf(start), find(EVENTS, "dtstart", "_sync_id", "8:CRM"));
	}

	@Test
	public void calendarDeleteOneAndList() throws Exception {
		start();
		calendar("11", "add", "甲", "2024-05-06 09:00:00", "2024-05-06 10:00:00");
		calendar("12", "add", "乙", "2024-05-06 11:00:00", "2024-05-06 12:00:00");
		calendar("13", "add", "丙", "2024-05-06 13:00:00", "2024-05-06 14:00:00");
		// Only the third add's notification is awaited before the deletes begin.
		shown("add: 丙");
		// A delete push carries only the id and actionType. Once the local row is gone, the phone
		// row must already be gone too.
		assertEquals(1, xmpp.push("isCalendar", "true", "id", "11", "actionType", "delete"));
		TestUtil.until(() -> local(11) == null);
		assertNull(phone(11));
		assertEquals("乙", local(12));
		// A comma-separated id list such as "12,13" must delete both entries through a single
		// push.
		assertEquals(1, xmpp.push("isCalendar", "true", "id", "12,13", "actionType", "delete"));
		TestUtil.until(() -> local(12) == null && local(13) == null);
		assertNull(phone(12));
		assertNull(phone(13));
	}

	@Test
	public void knowledgePushOpensDetailView() throws Exception {
		start();
		// A push without isCalendar is a knowledge item.
		assertEquals(1, xmpp.push("id", "31", "title", "新品上市"));
		Notification n = shown("新品上市");
		assertEquals("知识宝典", text(n, Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShowNotificationDetailView.class.getName(), open.getComponent().getClassName());
		assertEquals("31", open.getStringExtra("id"));
		// The default passed here is true, so the assertion fails unless the app sets isReport to
		// false explicitly.
		assertFalse(open.getBooleanExtra("isReport", true));
		// the packet as logged carries the id and title it came with, and no empty uri
		String xml = logged();
		// The logged XML is the assertion message, so a failure prints every packet the listener
		// logged.
		assertTrue(xml, xml.contains("<id>31</id><notificationTitle>新品上市</notificationTitle></notification>"));
	}

	@Test
	public void bulletinPushIsReport() throws Exception {
		start();
		// A title that starts with a bracketed label is split. "[手机销售快报]五月销量" shows 手机销售快报 as the
		// notification title and 五月销量 as its text, and opens with isReport true; the default
		// passed below is false, so the flag must be set explicitly.
		assertEquals(1, xmpp.push("id", "32", "title", "[手机销售快报]五月销量"));
		Notification n = shown("五月销量");
		assertEquals("手机销售快报", text(n, Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("isReport", false));
		assertEquals("32", open.getStringExtra("id"));
	}

	@Test
	public void showNotificationBroadcastInBothBranches() throws Exception {
		// This path needs no running service. Idling the main looper delivers the broadcast. The
		// calendar branch builds its text as type, ": ", message, while the second branch uses
		// title and id as a knowledge push does.
		app.sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).putExtra("isCalendar", true)
				.putExtra("type", "add").putExtra("message", "拜访客户"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("add: 拜访客户", text(notification(), Notification.EXTRA_TEXT));
		assertEquals("CRM日程通知", text(notification(), Notification.EXTRA_TITLE));

		app.sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).putExtra("title", "新品上市").putExtra("id", "5"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = notification();
		assertEquals("知识宝典", text(n, Notification.EXTRA_TITLE));
		assertEquals("新品上市", text(n, Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShowNotificationDetailView.class.getName(), open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("id"));
	}
}

package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.AccountEntity;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.service.CalendarService;
import com.garvalor.sale.util.DateTime;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.stub.CrmServer;
import com.garvalor.stub.PhoneCalendarProvider;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarEditActivityTest {
	private CrmServer crm;

	@Before
	public void setUp() throws Exception {
		crm = TestUtil.crm();
		LoginStatus.loginFlag = true;
		LoginStatus.ownerUserId = "1";
		PhoneCalendarProvider.install();
		JSONArray accounts = crm.table("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			// No account sync runs in these tests, so the accounts are inserted locally, where the
			// form's account spinner finds them.
			RuntimeEnvironment.getApplication().getContentResolver().insert(AccountEntity.Model.CONTENT_URI,
					new AccountEntity(accounts.getJSONObject(i)).toContentValues());
		}
	}

	private CalendarEditActivity form(Intent intent, String subject) {
		CalendarEditActivity activity = Robolectric.buildActivity(CalendarEditActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.calendar_subjectEditText)).setText(subject);
		return activity;
	}

	/**
	 * Refusals also end with a toast, so the same wait serves both a refused save and a successful
	 * one.
	 */
	private String save(CalendarEditActivity activity) throws Exception {
		activity.findViewById(R.id.save).performClick();
		return CalendarFixture.toast();
	}

	@Test
	public void emptySubjectAndEndNotAfterStartAreRefused() throws Exception {
		int before = crm.table("calendar").length();
		// Inserting for the date 2027-03-08; with a blank subject the save is refused first.
		CalendarEditActivity activity = form(new Intent(Intent.ACTION_INSERT, Uri.parse(CalendarEntity.Model.BASE_URI + "date/2027-03-08")), "");
		assertEquals("请输入主题", save(activity));
		((EditText) activity.findViewById(R.id.calendar_subjectEditText)).setText("拜访赵强");
		activity.findViewById(R.id.endTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The form's default start is 08:00 (the next test sees it saved), so an end of 08:00 is
		// not later and is refused.
		picker.updateTime(8, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("08:00", ((Button) activity.findViewById(R.id.endTime)).getText().toString());
		// toast() returns as soon as any toast exists; without this reset, the earlier subject
		// refusal would be read again.
		ShadowToast.reset();
		assertEquals("结束时间必须比开始时间晚", save(activity));
		assertEquals(before, crm.table("calendar").length());
	}

	@Test
	public void addSavesSyncsAndMirrorsIntoPhoneCalendar() throws Exception {
		CalendarEditActivity activity = form(new Intent(Intent.ACTION_INSERT, Uri.parse(CalendarEntity.Model.BASE_URI + "date/2027-03-08")), "拜访赵强");
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_calendar_account);
		// Starts at 1, so the spinner's first position is never chosen. The row whose first column
		// is 4 is selected.
		for (int i = 1; i < spinner.getCount(); i++) {
			if (((Cursor) spinner.getItemAtPosition(i)).getInt(0) == 4) {
				spinner.setSelection(i);
			}
		}
		assertEquals("操作成功", save(activity));
		JSONObject saved = crm.table("calendar").getJSONObject(crm.table("calendar").length() - 1);
		assertEquals("拜访赵强", saved.getString("subject"));
		assertEquals("2027-03-08 08:00:00", saved.getString("startTime"));
		assertEquals("杭州云峰软件有限公司", saved.getString("accountName"));
		int id = saved.getInt("actvtId");
		assertEquals("拜访赵强", local(activity, id));
		assertEquals("拜访赵强", CalendarFixture.phone("events", "_sync_id", "title").get(id + ":CRM"));
		String event = CalendarFixture.phone("events", "_sync_id", "_id").get(id + ":CRM");
		// Reminders are keyed by event_id, which is the phone event _id looked up just above; a
		// 10-minute reminder is expected.
		assertEquals("10", CalendarFixture.phone("reminders", "event_id", "minutes").get(event));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editChangesServerAndPhoneCalendar() throws Exception {
		// Seeds an entry for account 3 and pushes it to the phone first, so that the save must
		// update an existing phone event.
		int id = CalendarFixture.entry("2027-03-09", "回访陈静", 3);
		CalendarFixture.syncToPhone(id);
		CalendarViewActivity view = Robolectric.buildActivity(CalendarViewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CalendarEntity.Model.CONTENT_URI + "/" + id))).setup().get();
		view.findViewById(R.id.btn_edit).performClick();
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(CalendarEditActivity.class.getName(), CalendarFixture.opens(view, edit));
		CalendarEditActivity activity = form(edit, "回访陈静，签续约");
		assertEquals("操作成功", save(activity));
		assertEquals("回访陈静，签续约", CalendarFixture.stored(id).getString("subject"));
		// Only the subject is edited, so the account name must come through unchanged.
		assertEquals("广州南方物流有限公司", CalendarFixture.stored(id).getString("accountName"));
		assertEquals("回访陈静，签续约", local(activity, id));
		assertEquals("回访陈静，签续约", CalendarFixture.phone("events", "_sync_id", "title").get(id + ":CRM"));
	}

	@Test
	public void secondSyncOnOneServiceAddsNoDuplicateEvents() throws Exception {
		// One CalendarService instance runs both syncs. The first sync waits for the phone event
		// of seeded entry 6.
		CalendarService service = new CalendarService(Robolectric.setupActivity(Activity.class));
		service.setIsLogin(true);
		service.sync();
		until(6);
		int id = CalendarFixture.entry("2027-03-12", "拜访赵强", 4);
		// A fresh updateTime makes the new entry count as changed for the second sync.
		CalendarFixture.stored(id).put("updateTime", DateTime.format(new Date()));
		service.sync();
		until(id);
		Map<String, String> events = CalendarFixture.phone("events", "_id", "_sync_id");
		// The map is keyed by event _id, so two events sharing a _sync_id would show up as
		// duplicate values, and the set would be smaller than the map.
		assertEquals(new HashSet<String>(events.values()).size(), events.size());
	}

	/**
	 * Polls the phone calendar until an event with the _sync_id "<id>:CRM" exists.
	 */
	private void until(final int id) throws Exception {
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return CalendarFixture.phone("events", "_sync_id", "title").containsKey(id + ":CRM");
			}
		});
	}

	/**
	 * Reads the subject from the app's own calendar provider by item URI; the row must exist,
	 * otherwise getString fails.
	 */
	private String local(Activity activity, int id) {
		Cursor c = activity.getContentResolver().query(Uri.parse(CalendarEntity.Model.CONTENT_URI + "/" + id),
				new String[] { "subject" }, null, null, null);
		c.moveToFirst();
		return c.getString(0);
	}
}

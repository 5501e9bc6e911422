/*
 * Robolectric tests of the home screen, which after a login syncs accounts, calendar and contracts
 * from the stub CRM and shows today's birthdays and events in two foldable lists. Each test edits
 * the stub's data before opening the screen, then waits for the toast that ends a sync. Opening
 * with fromLogin=false starts no sync; the menu's sync item runs one by hand. The Back key asks
 * through a dialog before the screen quits.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.util.DateTime;
import com.garvalor.stub.CrmServer;

import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	private CrmServer crm;
	/**
	 * today is computed once per test instance, so the seeded birthday, the event times and the
	 * asserted texts all use the same day.
	 */
	private String today = DateTime.formatDate(new Date());

	@Before
	public void setUp() throws Exception {
		crm = TestUtil.crm();
	}

	private IndexActivity open(boolean fromLogin) {
		return Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("fromLogin", fromLogin)).setup().get();
	}

	/**
	 * Every sync, good or failed, ends in a toast, so the first toast marks the moment the lists
	 * can be read.
	 */
	private void waitForSync() throws Exception {
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void syncAfterLoginFillsBirthdaysAndEvents() throws Exception {
		// Keeps today's month and day but sets the year to 1975, e.g. "2026-06-15" becomes
		// "1975-06-15". The first account's contact then has a birthday today whatever year the
		// test runs in.
		crm.table("accounts").getJSONObject(0).put("birthday", "1975" + today.substring(4));
		crm.data.put("calendar", new JSONArray().put(new JSONObject().put("actvtId", 99).put("subject", "拜访王总")
				.put("startTime", today + " 10:00:00").put("endTime", today + " 11:00:00").put("isDel", 0)
				.put("updateTime", today + " 09:00:00")));
		IndexActivity activity = open(true);
		waitForSync();

		ListView birthdays = (ListView) activity.findViewById(R.id.birthday_list);
		View row = birthdays.getAdapter().getView(0, null, birthdays);
		assertEquals("王建国", text(row, R.id.contact_name));
		assertEquals("北京华信科技有限公司", text(row, R.id.account_name));
		ListView events = (ListView) activity.findViewById(R.id.calendar_list);
		assertEquals(1, events.getAdapter().getCount());
		row = events.getAdapter().getView(0, null, events);
		assertEquals("主题：拜访王总", text(row, R.id.index_subject));
		// The event item drops the seconds: a start of "10:00:00" is shown as "10:00", between
		// fixed label texts.
		assertEquals("时间：" + today + " 10:00 至 " + today + " 11:00", text(row, R.id.index_start));
		assertEquals(View.GONE, activity.findViewById(R.id.calendar_no_data).getVisibility());
	}

	@Test
	public void menuSyncWithEmptyAnswersShowsNoDataTexts() throws Exception {
		crm.data.put("accounts", new JSONArray());
		crm.data.put("calendar", new JSONArray());
		IndexActivity activity = open(false);
		// No toast yet proves that opening with fromLogin=false started no sync.
		assertNull(ShadowToast.getLatestToast());

		// The test builds its own menu and passes it through onCreateOptionsMenu so that
		// R.id.index_sync exists to be selected.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.index_sync));
		waitForSync();
		// With empty answers for accounts and calendar, each section swaps its list for its
		// no-data text.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.birthday_no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.birthday_list).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.calendar_list).getVisibility());
	}

	@Test
	public void failedSyncIsShownAsFailure() throws Exception {
		// Each round resets the stub, so only the named table is missing. The table name is the
		// assertion message, which shows which missing answer failed to produce the error toast.
		for (String table : new String[] { "accounts", "calendar", "contracts" }) {
			crm.reset();
			crm.data.remove(table);
			ShadowToast.reset();
			open(true);
			waitForSync();
			assertEquals(table, "操作失败：网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sectionFoldsAndUnfolds() {
		IndexActivity activity = open(false);
		View header = activity.findViewById(R.id.birthdayList);
		header.performClick();
		// Only the clicked section folds; the calendar section stays visible.
		assertEquals(View.GONE, activity.findViewById(R.id.birthday_show_data).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_show_data).getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.birthday_show_data).getVisibility());
	}

	@Test
	public void backAsksBeforeQuitting() {
		IndexActivity activity = open(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// quit_button only closes the dialog and leaves the activity running; ok_button on a
		// second dialog finishes it.
		dialog.findViewById(R.id.quit_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertTrue(activity.isFinishing());
	}
}

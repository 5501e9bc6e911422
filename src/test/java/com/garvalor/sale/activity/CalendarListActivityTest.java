/*
 * Tests of the calendar entry list opened by date or by account. setUp adds two entries on
 * 2027-02-10 (for accounts 3 and 2) and one on 2027-02-11 for account 3. It then syncs them into
 * the app's calendar without login. Each test builds the list from a path under the calendar's
 * base URI and reads its rows through the adapter. It then follows the intent the list starts.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.CalendarEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class CalendarListActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
		CalendarFixture.entry("2027-02-10", "回访陈静", 3);
		CalendarFixture.entry("2027-02-11", "发送报价", 3);
		CalendarFixture.entry("2027-02-10", "拜访李明", 2);
		CalendarFixture.sync(Robolectric.setupActivity(Activity.class), false);
	}

	/**
	 * The path picks the filter, e.g. "date/2027-02-10" or "account/3".
	 */
	private CalendarListActivity list(String path) {
		return Robolectric.buildActivity(CalendarListActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CalendarEntity.Model.BASE_URI + path))).setup().get();
	}

	private String text(ListView lv, int position, int id) {
		// Asks the adapter for a fresh row view, so this works even for rows that are not on
		// screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheDaysEntriesAndItsMenuAdds() {
		CalendarListActivity activity = list("date/2027-02-10");
		ListView lv = activity.getListView();
		// Two entries fall on that day. Both start at 09:00 because entry() fixes the times.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2027-02-10 09:00:00", text(lv, 0, R.id.start_time));
		// The menu is filled by the activity's own onCreateOptionsMenu before the add item is
		// picked from it.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.calendar_add));
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarEditActivity.class.getName(), CalendarFixture.opens(activity, add));
		assertEquals(Intent.ACTION_INSERT, add.getAction());
	}

	@Test
	public void listsTheAccountsEntriesAndTapOpensTheView() {
		CalendarListActivity activity = list("account/3");
		ListView lv = activity.getListView();
		// the seed's 回访陈静 on 2026-12-22 comes first
		assertEquals(3, lv.getAdapter().getCount());
		// Position 2 is the 2027-02-11 entry, after the 2027-02-10 one.
		assertEquals("发送报价", text(lv, 2, R.id.subject));
		// No row view is passed; the list goes by the adapter's item id for position 2.
		lv.performItemClick(null, 2, lv.getAdapter().getItemId(2));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarViewActivity.class.getName(), CalendarFixture.opens(activity, intent));
		CalendarViewActivity view = Robolectric.buildActivity(CalendarViewActivity.class, intent).setup().get();
		assertEquals("发送报价", ((TextView) view.findViewById(R.id.subject)).getText().toString());
		assertEquals("广州南方物流有限公司", ((TextView) view.findViewById(R.id.accountName)).getText().toString());
	}
}

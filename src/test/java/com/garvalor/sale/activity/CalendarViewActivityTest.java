package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.util.LoginStatus;
import com.garvalor.stub.PhoneCalendarProvider;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewActivityTest {
	private int id;
	private CalendarViewActivity activity;

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
		LoginStatus.loginFlag = true;
		PhoneCalendarProvider.install();
		id = CalendarFixture.entry("2027-03-10", "拜访李明", 2);
		// Waits until the phone event exists, so the delete test has an event and a reminder to
		// see removed.
		CalendarFixture.syncToPhone(id);
		activity = Robolectric.buildActivity(CalendarViewActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(CalendarEntity.Model.CONTENT_URI + "/" + id))).setup().get();
	}

	@Test
	public void deleteRemovesFromServerAndPhoneCalendar() throws Exception {
		// The phone event _id is captured before the delete, because the reminder lookup needs it
		// after the event is gone.
		String event = CalendarFixture.phone("events", "_sync_id", "_id").get(id + ":CRM");
		activity.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("操作成功", CalendarFixture.toast());
		// The server keeps the row as a soft delete with isDel = 1, while the local date query
		// finds nothing for that day.
		assertEquals(1, CalendarFixture.stored(id).getInt("isDel"));
		Cursor c = activity.getContentResolver().query(Uri.parse(CalendarEntity.Model.BASE_URI + "date/2027-03-10"),
				null, null, null, null);
		assertEquals(0, c.getCount());
		assertFalse(CalendarFixture.phone("events", "_sync_id", "title").containsKey(id + ":CRM"));
		assertFalse(CalendarFixture.phone("reminders", "event_id", "minutes").containsKey(event));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteByItemUriRemovesThatEntryAlone() {
		ContentResolver cr = activity.getContentResolver();
		// Counts all rows before and after, so exactly one row, the addressed entry, must be
		// removed.
		int rows = cr.query(CalendarEntity.Model.CONTENT_URI, null, null, null, null).getCount();
		assertEquals(1, cr.delete(Uri.parse(CalendarEntity.Model.CONTENT_URI + "/" + id), null, null));
		assertEquals(rows - 1, cr.query(CalendarEntity.Model.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void checkInSavesTheGeocodedAddress() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Without an enabled GPS provider, the check-in would have nothing to listen to.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final TextView address = (TextView) activity.findViewById(R.id.address);
		activity.findViewById(R.id.btn_checkin).performClick();
		// The waiting text is shown as soon as the button is clicked, before any fix arrives.
		assertEquals("正在定位,请稍候...", address.getText().toString());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(lm).simulateLocation(fix);
		// Geocoding finishes in the background, so the test polls until the waiting text is
		// replaced.
		TestUtil.until(new Callable<Boolean>() {
			public Boolean call() {
				return !address.getText().toString().startsWith("正在定位");
			}
		});
		assertEquals("上海市浦东新区世纪大道100号", address.getText().toString());
		JSONObject stored = CalendarFixture.stored(id);
		assertEquals("上海市浦东新区世纪大道100号", stored.getString("address"));
		// Latitude and longitude are stored as text, with the fix's decimal digits kept as given.
		assertEquals("31.2304", stored.getString("latitude"));
		assertEquals("121.4737", stored.getString("longitude"));
		assertFalse(stored.getString("signTime").isEmpty());
	}

	/** A second check-in looks up its own fix; each stops listening once its fix has come. */
	@Test
	public void checkInAgainLooksUpTheNewFix() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final TextView address = (TextView) activity.findViewById(R.id.address);
		String[] places = { "上海市浦东新区世纪大道100号", "广州市天河区体育西路5号" };
		double[][] fixes = { { 31.2304, 121.4737 }, { 23.1365, 113.3218 } };
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.btn_checkin).performClick();
			// Two clicks per round still leave a single listener, so a repeated click does not add
			// a second one.
			activity.findViewById(R.id.btn_checkin).performClick();
			assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(fixes[i][0]);
			fix.setLongitude(fixes[i][1]);
			shadowOf(lm).simulateLocation(fix);
			TestUtil.until(new Callable<Boolean>() {
				public Boolean call() {
					return !address.getText().toString().startsWith("正在定位");
				}
			});
			assertEquals(places[i], address.getText().toString());
			// The listener is removed once its fix arrives, so the next round starts from zero.
			assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
		}
		// The store keeps the latest check-in only, so the second address replaces the first.
		assertEquals(places[1], CalendarFixture.stored(id).getString("address"));
	}
}

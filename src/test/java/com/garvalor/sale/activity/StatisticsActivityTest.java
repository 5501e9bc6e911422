/*
 * Robolectric tests of the statistics screens, whose charts are drawn by the bruts.report Report
 * view. open() starts a report by its selectedID and queries a date range through the query dialog
 * and two DatePickerDialogs. chart() then draws the report on a bitmap canvas, which fills in the
 * per-cell geometry the tests read: pie angles, bar heights and touch state. The counts come from
 * the accounts seeded by TestUtil.crm(), and a test may add accounts before opening a report.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import bruts.report.Report;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.Row;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
	}

	/** Opens a report as the report list does, then queries the seed's year through the dialog. */
	private StatisticsActivity open(String selectedID) {
		Intent intent = new Intent().putExtra("selectedID", selectedID);
		StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
		// DatePicker months count from 0, so (2026, 0, 1) to (2026, 11, 31) covers 1 January to 31
		// December 2026.
		query(activity, 2026, 0, 1, 2026, 11, 31);
		return activity;
	}

	private void query(StatisticsActivity activity, int y1, int m1, int d1, int y2, int m2, int d2) {
		activity.findViewById(R.id.add_new_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.startDateBtn, y1, m1, d1);
		pick(dialog, R.id.endDateBtn, y2, m2, d2);
		dialog.findViewById(R.id.queryBtn).performClick();
	}

	private void pick(Dialog dialog, int button, int y, int m, int d) {
		dialog.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the positive button posted, before the next dialog
		// is opened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Report report(StatisticsActivity activity) {
		return (Report) activity.findViewById(R.id.report);
	}

	/** The only chart of the report, after drawing it (which builds its Draw). */
	private static Data chart(StatisticsActivity activity, Canvas canvas) {
		Report report = report(activity);
		// The report must hold exactly one Data before drawing; the draw fills in that same
		// object, which is then returned.
		assertEquals(1, report.getDrawlist().size());
		report.draw(canvas);
		return report.getDrawlist().get(0);
	}

	private static Canvas canvas() {
		return new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	}

	private static List<String> labels(Data data) {
		List<String> labels = new ArrayList<String>();
		for (Row row : data.getData()) {
			// Each label joins the row's first cell and its second, giving e.g. "客户=2".
			labels.add(row.get(0).getSv() + "=" + row.get(1).getSv());
		}
		return labels;
	}

	@Test
	public void listOpensEachReport() {
		StatisticsListActivity list = Robolectric.setupActivity(StatisticsListActivity.class);
		ListView listView = list.getListView();
		assertEquals(6, listView.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			listView.performItemClick(null, i, i);
			Intent intent = shadowOf(list).getNextStartedActivity();
			assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("0_" + i, intent.getStringExtra("selectedID"));
			StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
			query(activity, 2026, 0, 1, 2026, 11, 31);
			// Report 0_0 is the only one whose chart has type 0, the pie read through cellcake
			// below. The other five have type 2, like the bar charts read through cellbar.
			assertEquals(i == 0 ? 0 : 2, report(activity).getDrawlist().get(0).getType());
		}
	}

	@Test
	public void pieSlicesFollowCounts() {
		Data pie = chart(open("0_0"), canvas());
		assertEquals("[客户=2, 潜在客户=2, 高意向潜在客户=1, 付费客户=1]", labels(pie).toString());
		// The six accounts split 2, 2, 1, 1, so each slice is its share of 360 degrees: 2/6 × 360
		// = 120 and 1/6 × 360 = 60.
		float[] angles = { 120, 120, 60, 60 };
		for (int i = 0; i < 4; i++) {
			assertEquals(angles[i], pie.getData().get(i).get(1).cellcake.angle, 0.01);
		}
		// With nothing touched yet, the pie's catchCell is its first slice.
		assertEquals(pie.getData().get(0).get(1), pie.headcake.catchCell);
	}

	@Test
	public void barHeightsFollowValues() throws Exception {
		// a second account of type 客户 in state 4
		TestUtil.crm().table("accounts").put(new JSONObject().put("accountId", 7).put("type", 3)
				.put("state", "4").put("createTime", "2026-06-01 10:00:00").put("isDel", 0));
		// With the extra account, one of the six bars counts 2 and another counts 1, and both are
		// labelled 客户.
		Data bars = chart(open("0_1"), canvas());
		List<String> labels = labels(bars);
		assertEquals(6, labels.size());
		int two = labels.indexOf("客户=2");
		int one = labels.indexOf("客户=1");
		float h2 = bars.getData().get(two).get(1).cellbar.height - 2;
		float h1 = bars.getData().get(one).get(1).cellbar.height - 2;
		assertTrue(h1 > 0);
		// After 2 is taken off both heights, the bar for 2 must be twice the bar for 1, within
		// 0.05.
		assertEquals(2, h2 / h1, 0.05);
	}

	@Test
	public void perMonthReportShowsItsMonths() {
		Data months = chart(open("0_5"), canvas());
		// Only months that have accounts are listed. In the whole year that leaves January through
		// May, with two accounts in March.
		assertEquals("[2026-01=1, 2026-02=1, 2026-03=2, 2026-04=1, 2026-05=1]", labels(months).toString());
	}

	@Test
	public void newRangeChangesWhatIsDrawn() {
		StatisticsActivity activity = open("0_0");
		Canvas canvas = canvas();
		chart(activity, canvas);
		// Month 2 is March, so the new range runs from 1 to 31 March and the next draw shows only
		// that month's accounts.
		query(activity, 2026, 2, 1, 2026, 2, 31);
		Data march = chart(activity, canvas);
		assertEquals("[潜在客户=1, 付费客户=1]", labels(march).toString());
		// The two March accounts count 1 each, so each slice is 1/2 × 360 = 180 degrees.
		assertEquals(180, march.getData().get(1).get(1).cellcake.angle, 0.01);
	}

	@Test
	public void touchingBarShowsItsTooltip() {
		StatisticsActivity activity = open("0_5");
		final List<String> drawn = new ArrayList<String>();
		// This canvas records each drawBitmap and drawText call with its coordinates cast to int,
		// so the test can find the tooltip box and its texts by position.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add("tooltip@" + (int) left + "," + (int) top);
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text + "@" + (int) x + "," + (int) y);
			}
		};
		Data data = chart(activity, canvas);
		assertTrue(drawn.indexOf("tooltip@260,50") < 0);
		Cell march = data.getData().get(2).get(1);
		assertNull(data.headbar.clickCell);

		// The tap goes to the point given by cellbar.place through ox() and oy(), with DOWN and
		// then UP 50 ms later.
		float x = march.cellbar.place.ox();
		float y = march.cellbar.place.oy();
		long now = SystemClock.uptimeMillis();
		Report report = report(activity);
		report.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		report.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The tap makes March's cell the bar header's clickCell and sets its bar state to 1, and
		// the next draw adds the tooltip for that bar.
		assertEquals(march, data.headbar.clickCell);
		assertEquals(1, march.cellbar.state);

		// The list is cleared so that only the redraw's calls are checked.
		drawn.clear();
		report.draw(canvas);
		// the box at toast_place, the month at its left and the count 150 further right
		assertTrue(drawn.contains("tooltip@260,50"));
		assertTrue(drawn.contains("2026-03@300,90"));
		assertTrue(drawn.contains("2@450,140"));
	}
}

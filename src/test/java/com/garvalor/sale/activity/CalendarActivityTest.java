/*
 * Tests of the month grid. setUp seeds one entry on day 3 of the current month and one on day 1 of
 * the next month. It syncs them into the app's calendar without login, so the phone calendar is
 * not touched, then draws the view offscreen. Taps and swipes are sent as raw touch events at
 * coordinates worked out from the view's cell sizes. The results are read from the view's cells,
 * its selection fields, or the started intent.
 */
package com.garvalor.sale.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.garvalor.sale.R;
import com.garvalor.sale.TestUtil;
import com.garvalor.sale.entity.CalendarEntity;
import com.garvalor.sale.ui.CalendarView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private CalendarActivity activity;
	private CalendarView view;
	/**
	 * Both hold a "yyyy-MM-" prefix, e.g. "2027-03-", to which a two-digit day is appended.
	 */
	private String month, next;

	@Before
	public void setUp() throws Exception {
		TestUtil.crm();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added; for March, 2 becomes "03".
		month = String.format("%d-%02d-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		CalendarFixture.entry(month + "03", "拜访王建国", 1);
		// add() rolls the year over, so December is followed by January of the next year.
		now.add(Calendar.MONTH, 1);
		next = String.format("%d-%02d-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		CalendarFixture.entry(next + "01", "回访李明", 2);
		activity = Robolectric.setupActivity(CalendarActivity.class);
		CalendarFixture.sync(activity, false);
		view = (CalendarView) activity.findViewById(R.id.month);
		draw();
	}

	private void draw() {
		// Drawing onto a full-size bitmap lays out the cells that cell() and the flag checks read;
		// swipeChangesMonth draws again for the same reason.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The grid index of that day of the shown month, or of a grey day after it. */
	private int cell(int day, boolean shown) {
		// For grey days the search starts at the second row. The loop has no upper bound, so a day
		// that is not found runs off the array and throws.
		for (int i = shown ? 0 : 7;; i++) {
			if (view.cells[i].getCurrentMonthFlag() == shown && view.cells[i].getTitle().equals(String.valueOf(day))) {
				return i;
			}
		}
	}

	/**
	 * A down followed by an up 10 ms later; the same point makes a tap, and a different x makes a
	 * swipe.
	 */
	private void touch(float x, float y, float upX, float upY) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, upX, upY, 0));
	}

	private void tap(int index) {
		// Cell centre: the column is index % 7 and the row is index / 7, below the weekday header.
		// For example, index 10 gives x = 3.5 cell widths and y = header + 1.5 cell heights.
		float x = (index % 7 + 0.5f) * view.cellWidth;
		float y = view.rectWeek_Height + (index / 7 + 0.5f) * view.cellHeight;
		touch(x, y, x, y);
	}

	@Test
	public void daysWithEntriesAreFlagged() {
		assertTrue(view.cells[cell(3, true)].getEventFlag());
		assertFalse(view.cells[cell(4, true)].getEventFlag());
	}

	@Test
	public void tapOnFlaggedDayOpensItsList() {
		// Day 3 holds an entry, so the tap opens the list for that date's URI instead of selecting
		// the cell.
		tap(cell(3, true));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(CalendarEntity.Model.BASE_URI + "date/" + month + "03", intent.getDataString());
		assertEquals(CalendarListActivity.class.getName(), CalendarFixture.opens(activity, intent));
	}

	@Test
	public void tapOnFlaggedDayOfNextMonthOpensThatDaysList() {
		// Day 1 of the next month appears as a grey cell at the end of the grid, and carries the
		// entry seeded for it.
		int index = cell(1, false);
		assertTrue(view.cells[index].getEventFlag());
		tap(index);
		assertEquals(CalendarEntity.Model.BASE_URI + "date/" + next + "01",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void tapOnEmptyDaySelectsIt() {
		int index = cell(4, true);
		// Day 4 has no entry, so nothing is started; the cell is selected, and its row and column
		// follow from the index.
		tap(index);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(view.isDrawSelect);
		assertEquals(index / 7, view.row);
		assertEquals(index % 7, view.column);
	}

	@Test
	public void swipeChangesMonth() {
		Calendar shown = (Calendar) view.mCalendar.clone();
		float y = view.rectWeek_Height + view.cellHeight;
		// A swipe to the right (x from 20 to 220) moves back one month.
		touch(20, y, 220, y);
		shown.add(Calendar.MONTH, -1);
		assertEquals(shown.get(Calendar.MONTH) + 1, view.getMonth());
		// This swipe drifts 30 pixels vertically, yet it is still counted. The two left swipes
		// together move forward two months, ending one month after the starting one.
		touch(220, y, 20, y + 30);
		touch(220, y, 20, y);
		shown.add(Calendar.MONTH, 2);
		assertEquals(shown.get(Calendar.MONTH) + 1, view.getMonth());
		draw();
		// The month now shown has its entry only on day 1, so day 3 is unflagged.
		assertFalse(view.cells[cell(3, true)].getEventFlag());
	}
}

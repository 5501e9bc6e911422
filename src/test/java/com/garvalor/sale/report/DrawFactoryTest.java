/*
 * Robolectric tests for the bruts.report chart library. DrawFactory.getDraw turns a Data of name,
 * value and second-value rows into a Draw chosen by its type: 0 gives Cake, 1 Lists, 2 Bar and 3
 * MulTiBar. The tests check the layout the Draw writes back into each value Cell (cellcake,
 * cellbar) and the pixels it paints into a 400 by 400 bitmap. Every Data is built with
 * setCantween(false), value column 1, and its place set before getDraw is called. The long-press
 * test feeds MotionEvents to the Draw built for bars(3) and records which cells its listener
 * receives.
 */
package com.garvalor.sale.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import bruts.report.chart.Draw;
import bruts.report.chart.draws.Bar;
import bruts.report.chart.draws.Cake;
import bruts.report.chart.draws.Lists;
import bruts.report.chart.draws.MulTiBar;
import bruts.report.chart.lib.DrawFactory;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.data.lib.Row;
import bruts.report.data.lib.lisnener.LongPressLisnener;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing reach the Bitmap, so getPixel reads what was actually
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFactoryTest {

	@Test
	public void buildsAndDrawsEachChartType() {
		// Indexed by the Data type the loop sets, so kinds[type] is the class getDraw must return.
		Class<?>[] kinds = { Cake.class, Lists.class, Bar.class, MulTiBar.class };
		for (int type = 0; type < 4; type++) {
			Data data = new Data();
			data.setType(type);
			data.setCantween(false);
			data.setPlace(new Place(20, 20, 300, 300));
			// Both headers point at column 1, so whichever chart type is built reads the values
			// 10, 20 and 30.
			data.headcake.value_col = 1;
			data.headbar.value_col = 1;
			for (int i = 1; i <= 3; i++) {
				Row row = new Row();
				row.add(new Cell("项" + i));
				row.add(new Cell(i * 10));
				row.add(new Cell(i * 5));
				data.getData().add(row);
			}
			// The assertions below read layout that getDraw has already written into the cells,
			// and the pixels that draw then painted.
			Draw draw = DrawFactory.getDraw(data, new DrawList(null), new Place(0, 0, 400, 400));
			assertEquals(kinds[type], draw.getClass());
			Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
			draw.draw(new Canvas(bitmap));

			// The third row's value cell holds 30, the largest value.
			Cell top = data.getData().get(2).get(1);
			if (type == 0) {
				// the first slice runs clockwise from 12 o'clock, in its own colour
				assertEquals(data.getData().get(0).get(1).cellcake.color, bitmap.getPixel(210, 100));
				// 30 of the total 10 + 20 + 30 = 60 is one half of the circle, so 180 degrees.
				assertEquals(180, top.cellcake.angle, 0.01);
			} else if (type == 1) {
				// the largest value ranks first, its bar in the first row
				assertTrue(bitmap.getPixel(150, 30) != 0);
			} else {
				// For both bar types, the pixel at the ox() and oy() of the largest bar's
				// cellbar.place must not be fully transparent.
				assertTrue(bitmap.getPixel((int) top.cellbar.place.ox(), (int) top.cellbar.place.oy()) != 0);
			}
		}
	}

	/** A bar chart of n rows: name, value, second value. */
	private static Data bars(int n) {
		Data data = new Data();
		data.setType(2);
		data.setCantween(false);
		data.setPlace(new Place(20, 20, 300, 300));
		data.headbar.value_col = 1;
		for (int i = 1; i <= n; i++) {
			Row row = new Row();
			row.add(new Cell("项" + i));
			row.add(new Cell(i * 10));
			row.add(new Cell(i * 5));
			data.getData().add(row);
		}
		return data;
	}

	@Test
	public void narrowSlotsStayOnTheChartAndAnEmptyListDraws() {
		Data data = bars(12);
		DrawFactory.getDraw(data, new DrawList(null), new Place(0, 0, 400, 400));
		// With 12 rows each slot is narrow. The last bar's right edge R() must still not pass the
		// chart place's R().
		assertTrue(data.getData().get(11).get(1).cellbar.place.R() <= data.getPlace().R());

		// Zero rows must still build a Draw and draw it without throwing.
		Draw empty = DrawFactory.getDraw(bars(0), new DrawList(null), new Place(0, 0, 400, 400));
		empty.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void longPressReportsOnlyThePressedBar() {
		Data data = bars(3);
		data.headbar.type = 1;
		final List<Cell> pressed = new ArrayList<Cell>();
		data.headbar.longpress = new LongPressLisnener() {
			public void onPress(Cell cell, Data data, Canvas canvas, DrawList drawlist, Draw draw) {
				pressed.add(cell);
			}
		};
		Draw draw = DrawFactory.getDraw(data, new DrawList(null), new Place(0, 0, 400, 400));
		Cell first = data.getData().get(0).get(1);
		// The touches land at the first bar's own ox() and oy().
		float x = first.cellbar.place.ox(), y = first.cellbar.place.oy();
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. The move comes
		// 2500 ms after the down at the same point, so the finger is held still long enough to
		// count as a long press.
		draw.onTouch(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, x, y, 0));
		draw.onTouch(MotionEvent.obtain(1000, 3500, MotionEvent.ACTION_MOVE, x, y, 0));
		// Exactly one callback, carrying the first bar's value cell, must arrive; a repeated call
		// or a different bar fails the test.
		assertEquals(Arrays.asList(first), pressed);
	}
}

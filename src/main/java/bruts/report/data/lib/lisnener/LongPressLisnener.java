/*
 * Callback for a long press on a bar. It gets the same chart context as a click, but no touch
 * point.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.lib.DrawList;

/** 长按柱子 */
public interface LongPressLisnener {
	public void onPress(Cell cell, Data data, Canvas canvas, DrawList drawlist, Draw draw);
}

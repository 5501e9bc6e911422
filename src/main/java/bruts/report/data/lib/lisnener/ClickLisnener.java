/*
 * Callback for a tap on a bar. It receives the bar's cell, its data, chart and list, the canvas
 * and the touch point.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.lib.DrawList;
import bruts.report.lib.Point;

/** 点击柱子 */
public interface ClickLisnener {
	public void onclick(Cell cell, Data data, Canvas canvas, DrawList drawlist, Draw draw, Point po);
}

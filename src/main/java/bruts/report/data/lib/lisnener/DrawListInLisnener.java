/*
 * Callback for extra drawing over a bar chart. It receives the chart, a place, its data, the
 * canvas and the list.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

/** 柱状图画完后的回调，cell 为点中的柱子（可为 null） */
public interface DrawListInLisnener {
	public void onDraw(Cell cell, Draw draw, Place plac, Data data, Canvas canvas, DrawList drawlist);
}

/*
 * Callback fired with the chart, its data, the canvas and the list when a scrolling bar chart
 * reaches its right end.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.chart.Draw;
import bruts.report.data.Data;
import bruts.report.lib.DrawList;

/** 拖到最右端 */
public interface ScrollEndLisnener {
	public void onScrollend(Draw draw, Data data, Canvas canvas, DrawList drawlist);
}

/*
 * Per-bar touch callback carrying the bar's place, whether it is pressed, its state and the
 * drawing context.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.data.Data;
import bruts.report.data.lib.Cell;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

/** 每个触摸事件对每根柱子各调一次；state 为柱子的状态 */
public interface TouchLisnener {
	public void onTouch(Cell cell, Place place, boolean down, int state, Data data, Canvas canvas, DrawList drawlist);
}

/*
 * Callback that the pie chart calls at the end of each draw, passing its own place.
 */
package bruts.report.data.lib.lisnener;

import android.graphics.Canvas;

import bruts.report.data.Data;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

/** 饼图画完后的回调 */
public interface DrawInstall {
	public void draw(Data data, Place rect, Canvas canvas, DrawList drawlist);
}

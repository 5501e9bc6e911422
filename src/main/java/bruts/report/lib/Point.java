/*
 * Copies the touch coordinates out of a MotionEvent when it is constructed.
 */
package bruts.report.lib;

import android.view.MotionEvent;

/** 触摸点 */
public class Point {
	public float x;
	public float y;

	public Point(MotionEvent e) {
		this.x = e.getX();
		this.y = e.getY();
	}
}

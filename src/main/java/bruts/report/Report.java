/*
 * Custom view that keeps one chart object per Data in its DrawList and reuses it from frame to
 * frame. Each frame it draws them in list order. onDraw steps every chart's animation before
 * drawing it and asks for another frame while any chart is still animating. Every touch event goes
 * to all cached charts, and the view redraws only when one of them reports a change.
 */
package bruts.report;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bruts.report.chart.Draw;
import bruts.report.chart.lib.DrawFactory;
import bruts.report.data.Data;
import bruts.report.lib.DrawList;
import bruts.report.lib.Place;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表视图：为 drawlist 里的每个 Data 用 DrawFactory 做一个图表，按顺序画出，
 * 动画没走完时隔 30ms 重画，触摸交给各图表。
 */
public class Report extends View {
	/**
	 * The list holds a reference to this view, so adding or clearing data asks for a redraw.
	 */
	private DrawList drawlist = new DrawList(this);
	private Map<Data, Draw> draws = new HashMap<Data, Draw>();

	public Report(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawList getDrawlist() {
		return drawlist;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The map is rebuilt each frame, so a chart whose Data has left the list is dropped. A
		// Data still in the list keeps its chart, and with it the chart's animation and drag
		// state.
		Map<Data, Draw> now = new HashMap<Data, Draw>();
		boolean tweening = false;
		for (Data data : drawlist) {
			Draw draw = draws.get(data);
			if (draw == null) {
				// The chart gets a Place covering the whole view. It is made only on the first
				// frame a Data appears, so a later size change does not reach a chart that already
				// exists.
				draw = DrawFactory.getDraw(data, drawlist, new Place(0, 0, getWidth(), getHeight()));
			}
			now.put(data, draw);
			if (draw.tween()) {
				tweening = true;
			}
			// The animation is stepped before drawing, so each frame shows the state just
			// computed.
			draw.draw(canvas);
		}
		draws = now;
		if (tweening) {
			// A 30 ms delay gives about 33 steps a second; this stops once every chart's tween
			// returns false.
			postInvalidateDelayed(30);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean changed = false;
		for (Data data : drawlist) {
			Draw draw = draws.get(data);
			// Data added since the last draw has no chart yet, so it gets no touches until it has
			// been drawn once.
			if (draw != null && draw.onTouch(event)) {
				changed = true;
			}
		}
		if (changed) {
			invalidate();
		}
		// The event is always consumed, so later moves and the up event keep arriving even when no
		// chart was hit.
		return true;
	}
}

/*
 * Base class for one chart. It holds the Data, the shared DrawList, an animation counted in frames
 * and the last touch point. Subclasses supply creation, loading, drawing, touch handling and the
 * per-step animation update. Report calls tween and then draw on every frame, and onTouch for
 * every event.
 */
package bruts.report.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

import bruts.report.chart.lib.DrawAble;
import bruts.report.data.Data;
import bruts.report.lib.DrawList;
import bruts.report.lib.Point;
import bruts.report.lib.Text;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 图表的基类：init 时先 onCreate 再 loaData；Report 每画一帧先走一步动画（TweenProcess），
 * 再 drawself 并画出数据里的文字；触摸交给 ontouchprocess。
 */
public abstract class Draw extends DrawAble {
	//最近一次画用的画布
	protected Canvas canvas;
	//上一个触摸点，手指按下时为 null
	protected AtomicReference<Point> lastPoint = new AtomicReference<Point>();

	/**
	 * Number of animation steps; subclasses usually overwrite it from Data in loaData.
	 */
	private int tweentime = 20;
	/**
	 * Steps taken so far. init resets it, so calling init restarts the animation.
	 */
	private int tweennow = 0;
	private boolean tween = false;

	public Draw(Data data, DrawList drawlist) {
		this.data = data;
		this.drawlist = drawlist;
	}

	public void init() {
		// onCreate runs before loaData, so state reset in onCreate can be filled by loaData.
		onCreate();
		loaData();
		tweennow = 0;
	}

	protected abstract void onCreate();

	public abstract void loaData();

	protected abstract void drawself(Canvas canvas);

	public abstract boolean ontouchprocess(MotionEvent event);

	protected abstract void TweenProcess();

	/** 动画走一步，还没走完时返回 true */
	public boolean tween() {
		// With tweening off, or once the count is reached, no step runs, and Report stops asking
		// for frames.
		if (!tween || tweennow >= tweentime) {
			return false;
		}
		tweennow++;
		TweenProcess();
		// Example: with tweentime 20, the call that moves tweennow to 20 still runs TweenProcess,
		// giving progress 1, but returns false, so that frame is the last animated one.
		return tweennow < tweentime;
	}

	public void draw(Canvas canvas) {
		this.canvas = canvas;
		drawself(canvas);
		for (Text text : data.getTextdraw()) {
			text.draw(canvas);
		}
	}

	/** 触摸：有变化时返回 true，要重画 */
	public boolean onTouch(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Clearing before the handler runs means a press never sees a point left over from an
			// earlier gesture.
			lastPoint.set(null);
		}
		boolean changed = ontouchprocess(event);
		// The point is stored after ontouchprocess, so the handler reads the previous point
		// through lastPoint. Up and cancel clear it, so the next gesture starts fresh.
		lastPoint.set(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? null : new Point(event));
		return changed;
	}

	public int getTweentime() {
		return tweentime;
	}

	public void setTweentime(int tweentime) {
		this.tweentime = tweentime;
	}

	public int getTweennow() {
		return tweennow;
	}

	public void setTween(boolean tween) {
		this.tween = tween;
	}
}

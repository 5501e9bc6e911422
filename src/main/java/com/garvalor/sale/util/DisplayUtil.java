/*
 * Sorts the current display into one of three size classes from its exact pixel width and height,
 * and caches the result in a static field.
 */
package com.garvalor.sale.util;

import android.app.Activity;
import android.view.Display;

public class DisplayUtil {
	// 屏幕大小
	private static int SCREENTYPE;
	public static final int SCREEN_BIG = 0;
	public static final int SCREEN_MIDDLE = 1;
	public static final int SCREEN_SMALL = 2;

	public static int getResolution(Activity ctx) {
		Display d = ctx.getWindowManager().getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Only exact sizes match: 480x800 or 480x854 gives SCREEN_BIG, 320x480 gives
		// SCREEN_MIDDLE, and 240x320 gives SCREEN_SMALL.
		if (width == 480 && (height == 800 || height == 854))
			SCREENTYPE = SCREEN_BIG;
		else if (width == 320 && height == 480)
			SCREENTYPE = SCREEN_MIDDLE;
		else if (width == 240 && height == 320)
			SCREENTYPE = SCREEN_SMALL;
		// For any other size SCREENTYPE keeps its last value, which is 0 (SCREEN_BIG) if it was
		// never set.
		return SCREENTYPE;
	}
}

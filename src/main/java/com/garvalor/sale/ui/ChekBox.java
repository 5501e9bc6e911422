/*
 * A CheckBox that paints itself: the checked and unchecked drawables are loaded once when it is
 * built, and onDraw draws one of them plus the label instead of calling the default drawing.
 */
package com.garvalor.sale.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garvalor.sale.R;

/**
 * 扩展checkBox的按钮
 *
 */
public class ChekBox extends CheckBox{

	private Drawable unchecked = null;
	private Drawable checked = null;
	public ChekBox(Context context) {
		super(context);
		onLoadButtonRes();
	}

	public ChekBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		onLoadButtonRes();
	}

	public ChekBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onLoadButtonRes();
	
	} 
	/**
	 * Public, so it can be called again to reload both drawables.
	 */
	public void onLoadButtonRes(){
		unchecked = getResources().getDrawable(R.drawable.checkbox_unselect);
		checked = getResources().getDrawable(R.drawable.checkbox_select);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable buttonDrawable = getResources().getDrawable(R.drawable.checkbox_bg);
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTextSize(getTextSize());
		Typeface tf = getTypeface();
		if (tf != null) {
			textPaint.setTypeface(tf);
		}
		textPaint.setTextScaleX(getTextScaleX());
		// checkbox_bg supplies only a height, which is used for the vertical offset.
		float h = buttonDrawable.getIntrinsicHeight();

		// If checkbox_bg is 40 px tall, the box starts at y = 20 - 6 = 14. Results below 0 are
		// clamped to 0.
		int y = (int) ((h / 2.0f) - (6.0f));
		if (y < 0)
			y = 0;
		if (isChecked()) {

			checked.setBounds(0, y,
					checked.getIntrinsicWidth(),
					checked.getIntrinsicHeight()
							+ y);
			checked.draw(canvas);

		} else {
			unchecked.setBounds(0, y,
					unchecked.getIntrinsicWidth(),
					unchecked.getIntrinsicHeight()
							+ y);
			unchecked.draw(canvas);
		}

		// The text position uses the unchecked drawable's size in both states. Example: width 30,
		// height 30, y 14 and text size 20 put the text at x = 36 with its baseline at 22 + 10 =
		// 32.
		canvas.drawText(getText().toString(),
				unchecked.getIntrinsicWidth() + 6,
				(unchecked.getIntrinsicHeight() + y) / 2
						+ (getTextSize()) / 2.0f, textPaint);
	}
}

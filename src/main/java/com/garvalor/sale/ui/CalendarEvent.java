/*
 * Plain holder for one calendar cell: the text drawn in it, the Paint to draw it with, and three
 * flags. A new cell starts with an empty title and a null paint, counts as part of the current
 * month, and has no event and is not today until set.
 */
package com.garvalor.sale.ui;

import android.graphics.Paint;

/**
 * 日历中的一个格子：日期文字、画笔，以及是否本月、是否有日程、是否今天。
 */
public class CalendarEvent {
	private String title = "";
	private Paint paint;
	private boolean currentMonthFlag = true;
	private boolean eventFlag = false;
	private boolean todayFlag = false;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public boolean getCurrentMonthFlag() {
		return currentMonthFlag;
	}

	public void setCurrentMonthFlag(boolean currentMonthFlag) {
		this.currentMonthFlag = currentMonthFlag;
	}

	public boolean getEventFlag() {
		return eventFlag;
	}

	public void setEventFlag(boolean eventFlag) {
		this.eventFlag = eventFlag;
	}

	public boolean getTodayFlag() {
		return todayFlag;
	}

	public void setTodayFlag(boolean todayFlag) {
		this.todayFlag = todayFlag;
	}
}

/*
 * Plain SimpleCursorAdapter subclass with no added behavior, shared by the list screens.
 */
package com.garvalor.sale;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * 列表页共用的游标适配器。
 */
public class SimpleCursorAdapterExpend extends SimpleCursorAdapter {

	public SimpleCursorAdapterExpend(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}

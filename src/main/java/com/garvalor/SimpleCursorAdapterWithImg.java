/*
 * SimpleCursorAdapter that turns the post-time column into readable dates and loads image columns
 * in the background. Other text columns pass through unchanged.
 */
package com.garvalor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvalor.sale.R;
import com.garvalor.sale.ui.AsyncImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片列（缩略图地址）通过AsyncImageLoader异步加载到ImageView，posttime（秒）显示为日期，其余列同SimpleCursorAdapter。
 */
public class SimpleCursorAdapterWithImg extends SimpleCursorAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Formats in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SimpleCursorAdapterWithImg(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.postTime && text != null && text.length() > 0) {
			// The column holds seconds and Date expects milliseconds, so 1500 becomes 1500000.
			// Non-numeric text here throws NumberFormatException.
			text = dateFormat.format(new Date(Long.parseLong(text) * 1000));
		}
		super.setViewText(v, text);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The row may be recycled before the image arrives, so the tag says which url it now shows.
		v.setTag(value);
		Drawable cached = asyncImageLoader.loadDrawable(v, value,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(ImageView imageView, Drawable drawable, String imageUrl) {
						if (imageUrl.equals(imageView.getTag())) {
							imageView.setImageDrawable(drawable);
						}
					}
				});
		// Shows whatever loadDrawable returns right away; the asynchronous result arrives later
		// through the callback above.
		v.setImageDrawable(cached);
	}
}

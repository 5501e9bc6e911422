package com.garvalor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.garvalor.sale.ui.AsyncImageLoader;

/**
 * 图片列（缩略图地址）通过AsyncImageLoader异步加载到ImageView，其余列同SimpleCursorAdapter。
 */
public class SimpleCursorAdapterWithImg extends SimpleCursorAdapter {
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public SimpleCursorAdapterWithImg(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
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
		v.setImageDrawable(cached);
	}
}

/*
 * Returns a drawable for an image URL at once when a soft-cached copy is still alive; otherwise it
 * returns null and downloads the image on a pool of five threads. The download stores the drawable
 * in the shared synchronized cache and hands it back through a Handler to the caller's
 * ImageCallback, which sets the image.
 */
package com.garvalor.sale.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector drop cached images under memory pressure; an entry
	 * whose drawable was collected counts as a miss.
	 */
	private Map<String, SoftReference<Drawable>> imageCache;

	ExecutorService executorService = Executors.newFixedThreadPool(5); // 固定五个线程来执行任务

	public AsyncImageLoader() {

		// 工作线程写、UI线程读，须同步
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * 
	 * @param imageView
	 *            需要设置图片的imageView
	 * @param imageUrl
	 *            图片的url
	 * @param callback
	 *            执行回调，在外部进行图片的设置。
	 * @return 缓存中的图片，没有缓存时返回null并在后台加载
	 */
	public Drawable loadDrawable(final ImageView imageView, final String imageUrl, final ImageCallback callback) {

		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A key can still map to a cleared reference, so the code falls through and downloads
			// the image again.
			if (softReference.get() != null) {
				return softReference.get();
			}
		}

		// A Handler built without a Looper argument binds to the calling thread's Looper, so
		// imageLoaded runs on the thread that called loadDrawable, which must have a Looper.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded(imageView, (Drawable) message.obj, imageUrl);
			}
		};
		// Two calls for the same URL before the first finishes each queue their own download;
		// tasks beyond the five threads wait in the pool's queue.
		executorService.execute(new Runnable() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return null;
	}

	// 外部接口，让主UI进行图片的设置
	public interface ImageCallback {
		public void imageLoaded(ImageView imageView, Drawable drawable, String imageUrl);
	}

	protected Drawable loadImageFromUrl(String imageUrl) {

		Drawable drawable;
		try {
			InputStream is = new URL(imageUrl).openStream();
			try {
				drawable = Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}

		} catch (Exception e) {

			drawable = Drawable.createFromStream(null, "src");

		}
		return drawable;
	}

}

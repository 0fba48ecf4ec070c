/*
 * Downloads a picture on a pool of two worker threads and posts a Runnable to the main looper,
 * which wraps the picture in a BitmapDrawable and sets it as the view's background. init must be
 * called before reload, which uses the executor and handler that init creates. The stored context
 * only supplies the resources for the drawable. Each job captures its own URL and view, so loads
 * share nothing but the pool.
 */
package com.solmevel.garreza.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.solmevel.garreza.mobile.util.ImageLoadTool;
import com.solmevel.garreza.mobile.util.StringUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads a picture off the UI thread and sets it as a view's background (the shop logo and the
 * card pictures of the store page).
 */
public class MerchantLogoBitmap {

	/**
	 * Core and maximum size; with the unbounded queue, at most two downloads run at once and the
	 * rest wait in order.
	 */
	private static final int THREADS = 2;

	private Context context;
	private ExecutorService executor;
	private Handler handler;

	public MerchantLogoBitmap(Context context) {
		this.context = context;
	}

	/**
	 * Sets up the worker threads (they end when idle) and the UI-thread handler.
	 */
	public MerchantLogoBitmap init() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		handler = new Handler(Looper.getMainLooper());
		return this;
	}

	/**
	 * A blank URL, a null view or a failed download leaves the view as it is.
	 */
	public void reload(final String url, final View view) {
		if (view == null || StringUtil.isBlank(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageLoadTool.getImage(url);
				if (bitmap != null) {
					// The background may only be set on the UI thread. Posting a closure keeps the
					// bitmap and view together without a message object.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Passing the resources lets the drawable use the display density
							// rather than the default one.
							view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					});
				}
			}
		});
	}
}

/*
 * Downloads item pictures on three worker threads and delivers them to the main looper through one
 * handler, which tells the two jobs apart by msg.what. display always reports back, with or
 * without a bitmap, to the registered listener along with the Item it was asked for. reload acts
 * only on success, putting the picture into a HotItemView's bitmap field and background. init must
 * run before either call, and the listener should be set before display results arrive, since a
 * MSG_DISPLAY that finds no listener is dropped.
 */
package com.solmevel.garreza.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmevel.garreza.mobile.util.ImageLoadTool;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.HotItemView;
import com.garreza.api.domain.Item;
import com.garreza.api.domain.StoreDetailBitmapAndItem;
import com.garreza.api.domain.ViewAndPic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads the store page's hot item pictures off the UI thread and reports them on the UI thread.
 */
public class StoreDetailBitmap {

	/**
	 * Core and maximum size; with the unbounded queue, at most three downloads run at once and the
	 * rest wait in order.
	 */
	private static final int THREADS = 3;
	/**
	 * Each message kind has a fixed payload: MSG_DISPLAY carries a StoreDetailBitmapAndItem and
	 * MSG_RELOAD a ViewAndPic. The casts in handleMessage rely on this pairing.
	 */
	private static final int MSG_DISPLAY = 1;
	private static final int MSG_RELOAD = 2;

	private Context context;
	private ExecutorService executor;
	private Handler handler;
	private StoreImageLoadCompleteListener completeListener;

	public interface StoreImageLoadCompleteListener {
		void onLoadComplete(Bitmap bitmap, Item item);
	}

	public StoreDetailBitmap(Context context) {
		this.context = context;
	}

	/**
	 * Sets up the worker threads (they end when idle) and the UI-thread handler.
	 */
	public StoreDetailBitmap init() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DISPLAY) {
					StoreDetailBitmapAndItem bi = (StoreDetailBitmapAndItem) msg.obj;
					// The listener is read when the message is handled, so a result goes to
					// whichever listener is set at that moment, or is dropped if none is.
					if (completeListener != null) {
						completeListener.onLoadComplete(bi.getBitmap(), bi.getInfo());
					}
				} else if (msg.what == MSG_RELOAD) {
					ViewAndPic vp = (ViewAndPic) msg.obj;
					HotItemView view = vp.getHotView();
					view.bitmap = vp.getBitmap();
					// Resources give the drawable the display density, and view.bitmap keeps the
					// same Bitmap that is drawn as the background.
					view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), vp.getBitmap()));
				}
			}
		};
		return this;
	}

	public void setCompleteListener(StoreImageLoadCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * Loads item's picture, then calls onLoadComplete(bitmap, item) on the UI thread exactly once,
	 * with a null bitmap when the picture could not be had: the store page counts every callback
	 * before it asks for the next page.
	 */
	public void display(final Item item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Starts as null so that a thrown error still ends in a MSG_DISPLAY with a null
				// bitmap.
				Bitmap bitmap = null;
				// Catching Throwable also covers errors such as running out of memory. If item is
				// null, the NullPointerException is caught as well and the message carries null
				// for both bitmap and item.
				try {
					bitmap = ImageLoadTool.getImage(item.getItemPicUrl());
				} catch (Throwable e) {
				}
				// Sent outside the try, so it runs whether the download succeeded, returned null
				// or threw.
				handler.sendMessage(handler.obtainMessage(MSG_DISPLAY,
						new StoreDetailBitmapAndItem(bitmap, item)));
			}
		});
	}

	/**
	 * Loads a picture again after HotItemView.recycle() and sets it as the view's background. A
	 * blank URL or a failed download leaves the view as it is.
	 */
	public void reload(final String url, final HotItemView view) {
		if (view == null || StringUtil.isBlank(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoadTool.getImage(url);
				if (bitmap != null) {
					// Unlike display, a null download sends nothing here, so a failed reload
					// produces no message at all.
					handler.sendMessage(handler.obtainMessage(MSG_RELOAD, new ViewAndPic(view, bitmap)));
				}
			}
		});
	}
}

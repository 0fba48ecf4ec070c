/*
 * Downloads pictures for FlowViews on a pool of three worker threads and hands each result to a
 * main-looper handler, which stores it in the view's bitmap field and shows it. init must run
 * before doLoadPic or reloadLoadPic, because load uses the executor and handler that init creates.
 * Both public entry points share the same private load path. A job skips null views and blank URLs
 * up front, and a download that returns null sends no message. The view and bitmap travel together
 * in a ViewAndPic as Message.obj.
 */
package com.solmevel.garreza.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmevel.garreza.mobile.util.ImageLoadTool;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.FlowView;
import com.garreza.api.domain.Brand;
import com.garreza.api.domain.ViewAndPic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads the brand wall logos into FlowViews off the UI thread. The picture is set, and
 * FlowView.bitmap filled, on the UI thread. The listener is never called from here: the brand wall
 * calls its own onLoadComplete for each brand and that adds the item.
 */
public class FinalBitmap {

	/**
	 * Used as both the core and the maximum pool size.
	 */
	private static final int THREADS = 3;

	private ExecutorService executor;
	private Handler handler;
	private ImageLoadCompleteListener completeListener;

	public interface ImageLoadCompleteListener {
		void onLoadComplete(Bitmap bitmap, Brand info);
	}

	/**
	 * The context is not needed: pictures go straight into the views.
	 */
	public FinalBitmap(Context context) {
	}

	/**
	 * Sets up the worker threads (they end when idle) and the UI-thread handler.
	 */
	public FinalBitmap init() {
		// The unbounded LinkedBlockingQueue means the pool never grows past the core size, so at
		// most three downloads run at once and the rest wait in submission order.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Core threads also end after 30 seconds idle, so a FinalBitmap with nothing queued holds
		// no threads.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main looper, so touching the view here is allowed. msg.what is never
				// checked, so every message is treated as a ViewAndPic.
				ViewAndPic vp = (ViewAndPic) msg.obj;
				FlowView view = vp.getPic();
				view.bitmap = vp.getBitmap();
				view.setImageBitmap(vp.getBitmap());
			}
		};
		return this;
	}

	public void setCompleteListener(ImageLoadCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * First load of a logo. A blank URL or a failed download leaves the view as it is.
	 */
	public void doLoadPic(FlowView view, String url) {
		load(view, url);
	}

	/**
	 * Loads a logo again after FlowView.recycle().
	 */
	public void reloadLoadPic(FlowView view, String url) {
		load(view, url);
	}

	private void load(final FlowView view, final String url) {
		if (view == null || StringUtil.isBlank(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoadTool.getImage(url);
				if (bitmap != null) {
					// obtainMessage takes a pooled Message with what 0, which the handler ignores.
					handler.sendMessage(handler.obtainMessage(0, new ViewAndPic(view, bitmap)));
				}
			}
		});
	}
}

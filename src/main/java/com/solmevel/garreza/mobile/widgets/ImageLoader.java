/*
 * Loads images by URL through three tiers: a soft-reference memory map, then a local picture
 * store, then a fetch through ImageLoadTool. Every tier is keyed by an MD5 digest of the URL bytes
 * combined with the URL's last path segment, and isTmp picks TmpPicManager or
 * PersistentPicManager. loadBgImage fills a view's background and, on a full miss, hands the fetch
 * to a fixed thread pool whose result is posted through the caller's Handler. getImage and
 * getLosslessImage do the same lookup but block the calling thread. The release methods recycle
 * cached bitmaps without removing their entries, so later lookups see the recycled bitmap and
 * reload from the store.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.solmevel.garreza.mobile.db.PersistentPicManager;
import com.solmevel.garreza.mobile.db.TmpPicManager;
import com.solmevel.garreza.mobile.util.ImageLoadTool;
import com.solmevel.garreza.mobile.util.MD5;
import com.solmevel.garreza.mobile.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {
	private ExecutorService executor = null;
	private TmpPicManager tmpPicManager = new TmpPicManager();
	private PersistentPicManager persistentPicManager = new PersistentPicManager();
	private Context context;
	/**
	 * A concurrent map because pool threads put entries while the caller's thread reads them; soft
	 * references let the collector reclaim bitmaps under memory pressure, which lookups treat like
	 * a miss.
	 */
	protected final Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	protected final LinkedList<String> recycles = new LinkedList<String>();
	/**
	 * Counts successful downloads across all tasks of this loader to pace pruning of the picture
	 * stores.
	 */
	private final AtomicInteger index = new AtomicInteger();

	public ImageLoader(Context context, int threadNum) {
		this.context = context;
		// threadNum bounds how many downloads run at once; extra tasks wait in the pool's queue.
		executor = Executors.newFixedThreadPool(threadNum);
	}

	public void loadBgImage(View view, String url, boolean isTmp,
			Handler handler) {
		// A null view or blank URL is ignored, and the handler is never used.
		if (view == null || StringUtil.isBlank(url)) {
			return;
		}
		String suffix = getSuffix(url);
		String digest = MD5.getInstance().getMD5(url.getBytes(), suffix);
		Bitmap bitmap = null;
		if (imageCache.containsKey(digest)) {
			SoftReference<Bitmap> softBitmap = imageCache.get(digest);
			bitmap = softBitmap.get();
			// A cleared soft reference, or a bitmap recycled by a release method, falls through to
			// the store lookup.
			if (bitmap != null && !bitmap.isRecycled()) {
				view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				return;
			} else {
				System.out.println("检测到一张图片已废弃");
			}
		}
		if (isTmp) {
			bitmap = tmpPicManager.getPicByName(digest, context);
		} else {
			bitmap = persistentPicManager.getPicByName(digest, context);
		}
		// A store hit is applied synchronously; only a full miss goes to the pool, and then
		// handler must be non-null because the task posts through it.
		if (bitmap != null) {
			imageCache.put(digest, new SoftReference<Bitmap>(bitmap));
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			executor.execute(new DownloadTask(view, url, isTmp, digest,
					handler, true));
		}
	}

	public void releaseBitmapCache() {
		if (imageCache == null) {
			return;
		}
		// Entries are recycled but kept in the map; the loaders check isRecycled() and reload such
		// entries from the store.
		Set<Map.Entry<String, SoftReference<Bitmap>>> entrys = imageCache
				.entrySet();

		for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = entrys
				.iterator(); iterator.hasNext();) {
			Map.Entry<String, SoftReference<Bitmap>> entry = iterator
					.next();
			Bitmap bitmap = entry.getValue().get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		System.gc();
	}

	public void releaseBitmapCacheExclude(Set<String> urls) {
		// Digests are built exactly as the loaders build their keys, so an excluded URL matches
		// its map entry; a null or empty set recycles everything.
		Set<String> needExcludeDigest = getExcludeDigest(urls);
		if (imageCache == null) {
			return;
		}
		Set<Map.Entry<String, SoftReference<Bitmap>>> entrys = imageCache
				.entrySet();

		for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = entrys
				.iterator(); iterator.hasNext();) {
			Map.Entry<String, SoftReference<Bitmap>> entry = iterator
					.next();
			Bitmap bitmap = entry.getValue().get();
			if (bitmap != null && !bitmap.isRecycled()) {
				if (!needExcludeDigest.contains(entry.getKey())) {
					bitmap.recycle();
				}
			}
		}
		System.gc();
	}

	private Set<String> getExcludeDigest(Set<String> urls) {
		Set<String> digest = new HashSet<String>();
		if (urls != null && urls.size() > 0) {
			for (String url : urls) {
				// A user without an avatar leaves a null URL in the profile screens' set.
				if (url != null) {
					digest.add(MD5.getInstance().getMD5(url.getBytes(),
							getSuffix(url)));
				}
			}
		}
		return digest;
	}

	public void destroy() {
		releaseBitmapCache();
		if (executor != null) {
			try {
				// shutdownNow interrupts running downloads and drops queued ones; after this, a
				// loadBgImage miss makes the pool reject execute() with
				// RejectedExecutionException.
				executor.shutdownNow();
			} catch (Throwable e) {
			}
		}
	}

	public Bitmap getImage(String url, boolean isTmp) {
		if (StringUtil.isBlank(url))
			return null;
		String suffix = getSuffix(url);
		String digest = MD5.getInstance().getMD5(url.getBytes(), suffix);
		Bitmap bitmap = null;
		if (imageCache.containsKey(digest)) {
			SoftReference<Bitmap> softBitmap = imageCache.get(digest);
			bitmap = softBitmap.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			} else {
				System.out.println("ImageCache中的" + url + "图片已废弃");
			}
		}
		if (isTmp) {
			bitmap = tmpPicManager.getPicByName(digest, context);
		} else {
			bitmap = persistentPicManager.getPicByName(digest, context);
		}
		if (bitmap != null) {
			imageCache.put(digest, new SoftReference<Bitmap>(bitmap));
		} else {
			// When the fetch fails, bitmap is null: the store call still runs, the map is left
			// untouched, and null is returned.
			bitmap = ImageLoadTool.getImage(url);
			if (isTmp) {
				tmpPicManager.insertTmpPicDO(digest, bitmap, context);
			} else {
				persistentPicManager.insertPersistentPicDO(digest, bitmap,
						context);
			}
			if (bitmap != null) {
				imageCache.put(digest, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Same lookup as getImage but fetches through loadLosslessImage; both methods use the same
	 * digest key, so whichever one stores a URL first supplies the bitmap the other returns.
	 */
	public Bitmap getLosslessImage(String url, boolean isTmp) {
		if (StringUtil.isBlank(url))
			return null;
		String suffix = getSuffix(url);
		String digest = MD5.getInstance().getMD5(url.getBytes(), suffix);
		System.out.println("ImageCache中还有:" + imageCache.size() + "个bitmap");
		Bitmap bitmap = null;
		if (imageCache.containsKey(digest)) {
			SoftReference<Bitmap> softBitmap = imageCache.get(digest);
			bitmap = softBitmap.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			} else {
				System.out.println("检测到图片已废弃");
			}
		}
		if (isTmp) {
			bitmap = tmpPicManager.getPicByName(digest, context);
		} else {
			bitmap = persistentPicManager.getPicByName(digest, context);
		}
		if (bitmap != null) {
			imageCache.put(digest, new SoftReference<Bitmap>(bitmap));
		} else {
			bitmap = ImageLoadTool.loadLosslessImage(url);
			if (isTmp) {
				tmpPicManager.insertTmpPicDO(digest, bitmap, context);
			} else {
				persistentPicManager.insertPersistentPicDO(digest, bitmap,
						context);
			}
			if (bitmap != null) {
				imageCache.put(digest, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Example: "a/b/c.jpg" gives "/c.jpg", "c.jpg" with no slash gives itself, and a blank URL
	 * gives an empty string; the result is combined with the URL bytes to form the key.
	 */
	private String getSuffix(String url) {
		String suffix = "";
		if (StringUtil.isBlank(url)) {
			return suffix;
		} else {
			int position = url.lastIndexOf("/");
			if (position != -1) {
				suffix = url.substring(position);
			} else {
				suffix = url;
			}
		}
		return suffix;
	}

	private class DownloadTask implements Runnable {

		private View view;
		private String url;
		private boolean isTmpPic;
		private String md5Digest;
		private Handler handler;
		private boolean isBg;

		public DownloadTask(View view, String url, boolean isTmpPic,
				String md5Digest, Handler handler, boolean isBg) {
			this.view = view;
			this.url = url;
			this.isTmpPic = isTmpPic;
			this.md5Digest = md5Digest;
			this.handler = handler;
			this.isBg = isBg;
		}

		@Override
		public void run() {
			// Runs on a pool thread; a failed fetch does nothing, so the view keeps its current
			// background.
			final Bitmap bitmap = ImageLoadTool.getImage(url);
			if (bitmap != null) {
				if (this.isTmpPic) {
					tmpPicManager.insertTmpPicDO(md5Digest, bitmap, context);
				} else {
					persistentPicManager.insertPersistentPicDO(md5Digest,
							bitmap, context);
				}
				imageCache.put(md5Digest, new SoftReference<Bitmap>(bitmap));
				// The view is touched only inside the posted Runnable, on the handler's thread;
				// the only caller here passes isBg true, while false would cast the view to
				// ImageView.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isBg) {
							view.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						} else {
							ImageView iv = (ImageView) view;
							iv.setImageBitmap(bitmap);
						}
					}
				});
				// every 30 downloads, prune the stored pictures
				if (index.getAndIncrement() % 30 == 0) {
					tmpPicManager.deleteFitablePics(context);
					persistentPicManager.deleteFitablePics(context);
				}
			}
		}
	}
}

/*
 * Holds process-wide state for the screens and GarrezaService. This includes a weak, ordered
 * registry of screens that other methods filter for live ones and finish by type or name, three
 * synchronized id sets reloaded from the stored user, volatile caches for categories and hot
 * brands, the service reference and per-screen extras. onCreate starts the service, and reCreate,
 * run at each launch, resets the caches and ids. Lookups go through getLiveActivities, which
 * copies the live screens under the registry lock so callers can finish screens or replace extras
 * without holding it.
 */
package com.solmevel.garreza.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.solmevel.garreza.mobile.core.GarrezaService;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.mainpage.BaseProfileActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SignActivity;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.garreza.api.domain.BriefMerchant;
import com.garreza.api.domain.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppContextHolder;

/**
 * Application state shared by the screens and GarrezaService: the live screens, the ids the user
 * liked, took and followed, cached categories and hot brands, the running service and the extras
 * last sent to each screen.
 */
public class GarrezaApplication extends Application {

	/**
	 * Thread count given to each ImageLoader that getImageLoaderInstance creates.
	 */
	private static final int IMAGE_LOADER_THREADS = 3;

	/**
	 * Screens in the order they registered. Nothing unregisters a screen, so entries are weak and
	 * finished or destroyed screens are skipped (and dropped on the next add).
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	// Written from worker threads (TakeTask, reloadMyCardIds), so every access is synchronized.
	private final Set<Long> likedIds = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * Ids of the cards the user took; reloadMyCardIds replaces the whole set.
	 */
	private final Set<Long> takedIds = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * Ids of followed merchants, looked up by containMerchentIds.
	 */
	private final Set<Long> merchantIds = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * volatile, so a list saved on a worker thread is seen by the UI thread without locking. The
	 * list itself is stored as given, not copied.
	 */
	private volatile List<Category> categories;
	private volatile List<BriefMerchant> hotBrands;
	/**
	 * Null until GarrezaService calls setAppService; reCreate treats null as the sign to start the
	 * service again.
	 */
	private volatile GarrezaService appService;

	/**
	 * Keyed by a screen's simple name, so two screen classes with the same simple name share one
	 * entry, and a later UpdateExtras overwrites the earlier bundle.
	 */
	private final Map<String, Bundle> extras = Collections.synchronizedMap(new HashMap<String, Bundle>());

	/**
	 * Starts GarrezaService, which nothing else starts; the service registers itself through
	 * setAppService.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the service is started, so the holder already has the context when anything
		// started from here runs.
		AppContextHolder.getInstance().setContext(this);
		startAppService();
	}

	/**
	 * Runs at every launch (WelcomeActivity): drops the cached categories and hot brands so the
	 * update tasks refill them, loads the id sets from the stored user, and starts the service
	 * again if it is not registered.
	 */
	public void reCreate() {
		// Set to null rather than emptied, so the getters return null until the update tasks save
		// new lists.
		categories = null;
		hotBrands = null;
		reloadMyCardIds();
		// A second startService call on a running service does not create another instance, so a
		// late registration only costs a repeated start request.
		if (appService == null) {
			startAppService();
		}
	}

	private void startAppService() {
		startService(new Intent(this, GarrezaService.class));
	}

	//-----------------------------------------------------------------------//
	// 页面管理
	//-----------------------------------------------------------------------//

	/**
	 * Registers a live screen. Adding the same screen twice keeps one entry.
	 */
	public void addActivity(Activity activity) {
		synchronized (activities) {
			// Walks backwards so that remove(i) does not shift entries still to be visited. Dead
			// or finished entries are pruned along the way, but a duplicate returns early and
			// leaves the entries below it unpruned.
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity a = activities.get(i).get();
				if (a == null || !isAlive(a)) {
					activities.remove(i);
				} else if (a == activity) {
					return;
				}
			}
			// Appended at the end, so list order is registration order and the last live entry is
			// the newest screen.
			activities.add(new WeakReference<Activity>(activity));
		}
	}

	/**
	 * Live screens whose getClass().getSimpleName() equals simpleName, oldest first.
	 */
	public List<Activity> getActivities(String simpleName) {
		List<Activity> result = new ArrayList<Activity>();
		// Works on a snapshot, so a screen finished after the snapshot is taken can still be
		// returned.
		for (Activity a : getLiveActivities()) {
			if (a.getClass().getSimpleName().equals(simpleName)) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * True while any registered screen is live. GarrezaService fetches push messages only while
	 * this is false.
	 */
	public boolean hasActivityAlive() {
		// Counts only live screens, so after closeApp this turns false.
		return !getLiveActivities().isEmpty();
	}

	/**
	 * True when a live screen named simpleName exists other than the caller. The callers ask from
	 * onBackPressed, so the caller is the screen on top: the live screen that registered last. So
	 * from CardDetailActivity it asks "is another card detail screen open?", and from
	 * TakedProfileActivity or StoreDetailActivity "is any card detail screen open?". When false,
	 * those screens (opened from a notification) open CouponActivity before closing.
	 */
	public boolean hasOtherActivityAlive(String simpleName) {
		List<Activity> live = getLiveActivities();
		// The last live entry is taken as the caller; with no live screens, caller is null and
		// every match counts. Example: with live screens [A CardDetailActivity, B
		// CardDetailActivity], B asks about CardDetailActivity; B is skipped, A matches, and the
		// result is true.
		Activity caller = live.isEmpty() ? null : live.get(live.size() - 1);
		for (Activity a : live) {
			if (a != caller && a.getClass().getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes every registered screen. The process and GarrezaService keep running, so pushes
	 * are still fetched.
	 */
	public void closeApp() {
		// Iterating the snapshot means the registry lock is not held while each screen's finish
		// runs.
		for (Activity a : getLiveActivities()) {
			a.finish();
		}
	}

	/**
	 * Finishes every profile screen (taken, liked, followed), the caller included.
	 */
	public void closeProfileActivities() {
		for (Activity a : getLiveActivities()) {
			// Matches by instanceof, so every subclass counts, unlike the name-based lookups.
			if (a instanceof BaseProfileActivity) {
				a.finish();
			}
		}
	}

	/**
	 * Finishes the sign-in and sign-up screens, the caller included. It may run on a worker
	 * thread.
	 */
	public void closeSignActivities() {
		for (Activity a : getLiveActivities()) {
			if (a instanceof SignActivity) {
				a.finish();
			}
		}
	}

	private List<Activity> getLiveActivities() {
		List<Activity> live = new ArrayList<Activity>();
		// The lock guards this iteration against addActivity on another thread. Dead references
		// are only pruned in addActivity, not here.
		synchronized (activities) {
			for (WeakReference<Activity> ref : activities) {
				Activity a = ref.get();
				if (a != null && isAlive(a)) {
					live.add(a);
				}
			}
		}
		return live;
	}

	private boolean isAlive(Activity a) {
		// Activity.isDestroyed needs API level 17 or later.
		return !a.isFinishing() && !a.isDestroyed();
	}

	/**
	 * Callers put the bundle on the intent and also pass it here before startActivity. It is kept
	 * under the target's simple name and replaces the extras of every live screen of that name, so
	 * a screen that is brought back instead of created reads the new values in onResume.
	 */
	public void UpdateExtras(String simpleName, Bundle bundle) {
		// Stored first, so the map holds the newest bundle even when no screen of that name is
		// live.
		extras.put(simpleName, bundle);
		for (Activity a : getActivities(simpleName)) {
			Intent intent = a.getIntent();
			if (intent != null) {
				// replaceExtras drops every extra the screen had, not only the keys in bundle. For
				// example, FROM_TICKER is gone unless the new bundle carries it.
				intent.replaceExtras(bundle);
			}
		}
	}

	//-----------------------------------------------------------------------//
	// 用户的领取、收藏、关注
	//-----------------------------------------------------------------------//

	/**
	 * Reloads the liked, taken and followed ids from the stored user, or clears them when no user
	 * is stored (after logout).
	 */
	public void reloadMyCardIds() {
		// existsUser gives null when no user is stored, and all three sets are then cleared
		// together.
		UserDO userDO = new UserManager().existsUser(this);
		resetIds(likedIds, userDO != null ? userDO.getMyFavIds() : null);
		resetIds(takedIds, userDO != null ? userDO.getMyCardIds() : null);
		resetIds(merchantIds, userDO != null ? userDO.getMySubIds() : null);
	}

	private void resetIds(Set<Long> set, List<Long> ids) {
		// Clearing and refilling under the set's own lock, the one Collections.synchronizedSet
		// uses, keeps a contains call on another thread from seeing a half-filled set.
		synchronized (set) {
			set.clear();
			if (ids != null) {
				set.addAll(ids);
			}
		}
	}

	public boolean containLikedIds(Long id) {
		return likedIds.contains(id);
	}

	public void addLikedId(Long id) {
		likedIds.add(id);
	}

	public void removeLikedId(Long id) {
		likedIds.remove(id);
	}

	public boolean containTakedIds(Long id) {
		return takedIds.contains(id);
	}

	public void addTakedId(Long id) {
		takedIds.add(id);
	}

	public boolean containMerchentIds(Long id) {
		return merchantIds.contains(id);
	}

	public void addMerchantId(Long id) {
		merchantIds.add(id);
	}

	public void removeMerchantId(Long id) {
		merchantIds.remove(id);
	}

	//-----------------------------------------------------------------------//
	// 缓存
	//-----------------------------------------------------------------------//

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Kept as given, null or empty included.
	 */
	public void saveCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<BriefMerchant> getHotBrands() {
		return hotBrands;
	}

	/**
	 * Written by UpdateBrandWallTask; kept as given, null or empty included.
	 */
	public void saveHotBrands(List<BriefMerchant> hotBrands) {
		this.hotBrands = hotBrands;
	}

	/**
	 * A new loader on every call: each caller destroys its own loader in onDestroy.
	 */
	public ImageLoader getImageLoaderInstance() {
		return new ImageLoader(this, IMAGE_LOADER_THREADS);
	}

	public GarrezaService getAppService() {
		return appService;
	}

	public void setAppService(GarrezaService appService) {
		this.appService = appService;
	}
}

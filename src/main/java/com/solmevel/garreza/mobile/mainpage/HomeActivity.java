/*
 * Runs the home screen: a list of brief cards whose header holds a looping promotion banner built
 * from downloaded activities. View changes go through the main-thread handler. LoadPromotionVies
 * and PageScrollTask post messages to it instead of touching views. onCreate builds the views in a
 * set order. onStop moves the cards aside and frees cached bitmaps except the banner's. onResume
 * puts the cards back and scrolls to the saved position. A background thread advances the banner
 * every four seconds, and a touch on the banner skips the next advance.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.ActivityManager;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.LazyListView;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaActivityCode;
import com.garreza.api.domain.Activity;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.request.MobileGetActivityRequest;
import com.garreza.api.response.MobileGetActivityResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps the banner state (pages, indicator views, image URLs) and the list state (cards, saved
 * position) that the handler, lifecycle callbacks and inner classes share.
 */
public class HomeActivity extends MainPageActivity {

	/**
	 * Static, so every instance sees the same value; ActivityClickListener reads it to build the
	 * "comefrom" extra and the sign-in forward class.
	 */
	protected static android.app.Activity context;

	// //////////// There are promotion views resources ////////////////////
	protected LinearLayout activityIndicators;
	/**
	 * Lives inside activityZone, which addActivities adds to redundentHeader, so the banner
	 * scrolls with the list.
	 */
	protected ViewPager activityViewPager;
	protected View activityZone;
	/**
	 * Width is the display width and height is derived from it in dealPromtionViews; both stay 0
	 * until a non-empty activity list arrives.
	 */
	protected int activityWidth = 0;
	protected int activityHeight = 0;
	/**
	 * Banner pages in activity order; the adapter maps pager positions onto this list modulo its
	 * size.
	 */
	protected final ArrayList<View> pageViews = new ArrayList<View>();
	protected final ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
	protected int[] indicatorPaddings = new int[4];
	/**
	 * Data behind the list adapter; onStop empties it and onResume refills it, so it may be empty
	 * while the screen is stopped.
	 */
	protected final LinkedList<BriefCard> briefCards = new LinkedList<BriefCard>();
	/**
	 * URLs that imageLoader keeps in onStop, so banner images survive while card bitmaps are
	 * released.
	 */
	protected final Set<String> promotionImgUrls = new HashSet<String>();
	// //////////// There are promotion views resources ////////////////////

	// //////////// There are Double Card List resources ////////////////////
	protected View commonFooter;
	protected LazyListView listView;
	/**
	 * Header row added in dealCommon; the banner zone is placed into it later.
	 */
	protected LinearLayout redundentHeader;
	/**
	 * Footer shown only when briefCards is empty; see HAND_ACTION_SHOW_BLANK_CONTENT.
	 */
	protected View noData;
	// //////////// There are Double Card List resources ////////////////////
	protected BaseAdapter adapter;
	protected int currentPage = 1;
	protected boolean loading = false;

	/**
	 * First visible list row saved in onStop; onResume scrolls back to it and resets it to 0.
	 */
	protected int selectedPostion = 0;
	/**
	 * Non-null only between onStop and onResume; onResume uses null to tell that nothing was
	 * stashed.
	 */
	protected LinkedList<BriefCard> saveBriefCards;
	
	// ///////////// nav tab textview //////////////
	protected TextView couponTabText;
	protected TextView freePostalTabText;
	protected LinearLayout headerView;
	// ///////////// nav tab textview //////////////
	
	
	private Dialog pressDialog;
	
	/**
	 * Written by the banner touch listener and cleared by PageScrollTask, so one touch suppresses
	 * exactly one auto-advance tick.
	 */
	protected boolean autoPaused = Boolean.FALSE;

	/**
	 * Set in onDestroy, so the banner's scroll thread also ends when the screen is destroyed
	 * without finishing, as on a configuration change.
	 */
	private volatile boolean destroyed = false;
	
	/**
	 * Taken from the application in initViews; onStop stashes cards only when it is set.
	 */
	protected ImageLoader imageLoader;

	// handler message codes
	public static final int HAND_ACTION_SHOW_TOAST = 100;

	/**
	 * Each code selects a case in handleMessage, which casts msg.obj: PROMOTION_NEXT expects an
	 * Integer page, ADD_CARDS a List of BriefCard, SHOW_ACTIVITIES a List of Activity, SHOW_UPDATE
	 * and SHOW_TOAST a String.
	 */
	public static final int HAND_ACTION_PROMOTION_NEXT = 12;

	public static final int HAND_ACTION_ADD_CARDS = 13;
	
	public static final int HAND_ACTION_SHOW_PROGRESS_BAR = 14;
	public static final int HAND_ACTION_DISSMISS_PROGRESS_BAR = 15;

	public static final int HAND_ACTION_SHOW_LOAD_FOOTER_VIEW = 17;
	public static final int HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW = 18;
	public static final int HAND_ACTION_SHOW_ACTIVITIES = 19;
	public static final int HAND_ACTION_DISMISS_PROMOTIONS = 20;
	public static final int HAND_ACTION_CLEAR_LISTVIEW = 21;
	public static final int HAND_ACTION_SHOW_BLANK_CONTENT = 22;
	public static final int HAND_ACTION_HIDE_BLANK_CONTENT = 23;
	public static final int HAND_ACTION_SHOW_UPDATE = 24;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views posted from other threads.
	 */
	protected Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HAND_ACTION_DISSMISS_PROGRESS_BAR:
				pressDialog.cancel();
				break;
			case HAND_ACTION_SHOW_PROGRESS_BAR:
				pressDialog.show();
				break;
			case HAND_ACTION_PROMOTION_NEXT:
				// Scroll messages that arrive before any banner pages exist are ignored.
				if (pageViews != null && pageViews.size() > 0) {
					try {
						Integer cur = (Integer) msg.obj;
						activityViewPager.setCurrentItem(cur);
					} catch (Throwable e) {
					}
				}
				break;
			case HAND_ACTION_SHOW_LOAD_FOOTER_VIEW:
				try {
					listView.addFooterView(commonFooter);
					listView.invalidateViews();
					// The header takes row 0, so with 10 cards the cards are rows 1 to 10 and row
					// 11 is the loading footer scrolled into view.
					listView.setSelection(briefCards.size() + 1);
				} catch (Exception e) {
				}
				break;
			case HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW:
				try {
					listView.removeFooterView(commonFooter);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;
			case HAND_ACTION_DISMISS_PROMOTIONS:
				try {
					listView.removeFooterView(activityZone);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;
			case HAND_ACTION_CLEAR_LISTVIEW:
				briefCards.clear();
				adapter.notifyDataSetChanged();
				break;
			case HAND_ACTION_SHOW_BLANK_CONTENT:
				// The empty-state footer is added only when no cards are shown; freshListView
				// sends the hide message once cards arrive.
				if (briefCards.size() <= 0) {
					try {
						listView.addFooterView(noData);
						listView.invalidateViews();
					} catch (Exception e) {
					}
				}
				break;
			case HAND_ACTION_HIDE_BLANK_CONTENT:
				try {
					listView.removeFooterView(noData);
					listView.invalidateViews();
				} catch (Exception e) {
				}
				break;
			case HAND_ACTION_ADD_CARDS:
				List<BriefCard> cards = (List<BriefCard>) msg.obj;
				// Cards are appended before the loading dialog closes, so the dialog stays up
				// until the first batch is in the list.
				freshListView(cards);
				pressDialog.cancel();
				break;
			case HAND_ACTION_SHOW_ACTIVITIES:
				try {
					List<Activity> activities = (List<Activity>) msg.obj;
					addActivities(activities);
				} catch (Exception e) {
				}
				break;
			case HAND_ACTION_SHOW_UPDATE:
				try {
					String version = (String)msg.obj;
					showUpdate(version);
				} catch (Exception e) {
				}
				break;	
			case HAND_ACTION_SHOW_TOAST:
				String str = (String) msg.obj;
				CustormToast.centerToast(getBaseContext(), 500, str,
						getLayoutInflater());
				break;
			default:
				break;
			}

		}

	};
	private AlertDialog exitDialog;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.home_nav);
		getWindow().setBackgroundDrawable(null);
		dealNavTab();
		// initViews must run before dealCommon, which adds the header to the listView found there;
		// dealListView comes last and does nothing in this class.
		initViews();
		dealCommon();
		dealListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super so PageScrollTask stops on its next check, even when the activity is
		// destroyed without finishing.
		destroyed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(imageLoader!=null){
			//分离出广告之外的内存
			selectedPostion = listView.getFirstVisiblePosition();
			System.out.println("关闭时selectedPostion->"+selectedPostion);
			saveBriefCards = new LinkedList<BriefCard>();
			saveBriefCards.addAll(briefCards);
			// Emptying the adapter's data lets the list drop its card views before their cached
			// bitmaps are released.
			briefCards.clear();
			adapter.notifyDataSetChanged();
			// Releases every cached bitmap except those whose URL is in promotionImgUrls, so the
			// banner still shows its images on return.
			imageLoader.releaseBitmapCacheExclude(promotionImgUrls);
		}
	}


	

	@Override
	public void onResume() {
		super.onResume();
		if(saveBriefCards!=null){
			// Restores the stashed cards, then clears the stash so a later onResume without an
			// onStop does not add them twice.
			briefCards.addAll(saveBriefCards);
			saveBriefCards = null;
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
			// Called after notifyDataSetChanged so the restored rows exist when the list scrolls
			// to the saved position.
			listView.setSelection(selectedPostion);
			System.out.println("开启时selectedPostion->"+selectedPostion);
			selectedPostion = 0;
		}else{
			listView.invalidateViews();
		}
	}

	private void dealCommon() {
		redundentHeader = new LinearLayout(this);
		// Fills the list width and wraps its content, so the header is zero height until the
		// banner zone is added.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		redundentHeader.setBackgroundResource(R.color.home_bg);
		redundentHeader.setLayoutParams(params);
		listView.addHeaderView(redundentHeader);
	}

	private void initViews() {
		listView = this.findViewById(R.id.doublecard_listview);
		// These views are inflated without a parent so they can later be added to the list as
		// header content or footers.
		commonFooter = getLayoutInflater().inflate(R.layout.footer_loading_bar, null);
		activityZone = getLayoutInflater().inflate(R.layout.activities, null);
		activityViewPager = activityZone.findViewById(R.id.promotion_pages);
		
		noData = getLayoutInflater().inflate(R.layout.no_data, null);

		// Only creates the loading dialog; it appears when a HAND_ACTION_SHOW_PROGRESS_BAR message
		// arrives, and it must exist before any dialog message does.
		this.showRoundProcessDialog(this, R.layout.loading_process_dialog_icon);
		imageLoader = getGarrezaApplication().getImageLoaderInstance();
	}

	/**
	 * 处理推广视图
	 * 
	 * @param imageViews
	 */
	public void dealPromtionViews(List<ImageView> imageViews) {
		// A null or empty list changes nothing and starts no scroll thread.
		if (imageViews != null && imageViews.size() > 0) {
			int pw = DisplayUtil.getDisplayWidth(this);
			activityWidth = DisplayUtil.getDisplayWidth(this);
			activityHeight = ResolutionUtil.getHeightByWidth(2.25f, pw);
			ViewGroup.LayoutParams layoutParams = activityViewPager.getLayoutParams();
			// Reuses the pager's existing layout params when present and only sets their size;
			// otherwise it installs RelativeLayout params.
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(activityWidth, activityHeight);
				activityViewPager.setLayoutParams(layoutParams);
			} else {
				layoutParams.width = activityWidth;
				layoutParams.height = activityHeight;
			}
			// Appends, so a second call adds its pages after those already shown.
			pageViews.addAll(imageViews);
			activityViewPager.setAdapter(new LoopablePromotionAdapter());
			try {
				// With three or more pages the count is Integer.MAX_VALUE, so starting at 300
				// leaves room to swipe backwards; for example with 4 pages, 300 % 4 = 0 shows the
				// first page.
				activityViewPager.setCurrentItem(300);				
			} catch (Throwable e) {
			}

			activityViewPager.setOnPageChangeListener(new PromotionPageChangeListener());
			activityViewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch sets the pause flag, so the scroll thread skips its next tick
					// instead of moving the page under the finger.
					autoPaused = Boolean.TRUE;
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
						// Stops the list from taking the gesture, so horizontal swipes reach the
						// pager; returning false still lets the pager handle the event.
						listView.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}

			});
			
			// Starts the scroll thread, which ends once the screen finishes or is destroyed; one is
			// started for each non-empty call.
			new Thread(new PageScrollTask()).start();
		}
	}

	private void recycleBackGround(View view) {
		try {
			// Dropping the background lets a page that left the pager stop holding its image.
			view.setBackgroundDrawable(null);
			System.out.println("HomeActivity-recylePic-"+"回收");
		} catch (Throwable e) {
		}
	}

	/**
	 * Does nothing here; HAND_ACTION_SHOW_UPDATE messages arrive at this method.
	 */
	protected void showUpdate(String version) {
		
		
	}

	protected void addActivities(List<Activity> activities) {
		List<ImageView> ivs = getImageView(activities);
		dealPromtionViews(ivs);
		// The zone is added to the header even when the list was empty and no pages were built.
		redundentHeader.addView(activityZone);
	}

	/**
	 * Builds one full-size ImageView per activity, tagged with its Activity so the adapter and
	 * click listener can read it back, and records each picture URL; returns null for a null or
	 * empty list.
	 */
	private List<ImageView> getImageView(List<Activity> activities) {
		List<ImageView> imageViews;
		if (activities != null && activities.size() > 0) {
			imageViews = new ArrayList<ImageView>();
			for (Activity ac : activities) {
				ImageView imageView = new ImageView(getBaseContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				imageView.setLayoutParams(params);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setTag(ac);
				imageView.setOnClickListener(new ActivityClickListener());

				imageViews.add(imageView);
				promotionImgUrls.add(ac.getActivityPicUrl());
			}
		}else{
			imageViews = null;
		}
		return imageViews;
	}

	protected void freshListView(List<BriefCard> cards) {
		// Null or empty batches change nothing, so the empty-state footer stays as it is.
		if (cards != null && cards.size() > 0) {
			briefCards.addAll(cards);
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(HAND_ACTION_HIDE_BLANK_CONTENT);
		}
	}
	
	protected void clearListView(){
		
	}
	
	protected void dealListView(){
		
	}
	
	@Override
	protected void dealNavTab() {
		super.dealNavTab();
	}

	protected View couponCardTab;
	protected View freePostalCardTab;
	
	
	/**
	 * Wires the two card tabs to open CouponActivity and PostageActivity with the same fade
	 * transition, and looks up their labels.
	 */
	protected void dealCardTab() {
		couponCardTab = findViewById(R.id.coupon_card_tab);
		couponCardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), CouponActivity.class);
				startActivity(intent);
				HomeActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
		
		freePostalCardTab = findViewById(R.id.free_postal_tab);
		freePostalCardTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), PostageActivity.class);
				startActivity(intent);
				HomeActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
		
		couponTabText = findViewById(R.id.coupon_card_tab_text);
		freePostalTabText = findViewById(R.id.freepostal_card_tab_text);
		
	}
	
	@Override
	public void onBackPressed() {
		// super is never called, so Back only shows this confirmation; the dialog cannot be
		// cancelled by Back or an outside touch, so the user must choose a button.
		exitDialog = new AlertDialog.Builder(this) 
		.setMessage("是否退出应用？") 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				// The listener reaches the dialog through the field, because the dialog is created
				// only after the listeners.
				exitDialog.dismiss();
				getGarrezaApplication().closeApp();
				} 
			}) 
		.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
				exitDialog.dismiss();
				} 
				}).create();// 创建对话框 

				exitDialog.setCancelable(false); 
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.show();// 显示对话框 
	};

	// ////////////// Inner Classes /////////////////////

	// 推广视图page的切换监听
	protected class PromotionPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * All three callbacks are empty, so a page change triggers no further work.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int positon) {
		}
	}

	// 推广视图的adapter
	protected class LoopablePromotionAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			try {
				ImageView iv = (ImageView) ((ViewPager) container).getChildAt(position);
				recycleBackGround(iv);
			} catch (Exception e) {
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Fewer than three pages are shown as they are, with no looping; otherwise positions
			// repeat, so position 301 with 4 pages maps to 301 % 4 = 1, the second page.
			return (pageViews.size() < 3) ? pageViews.size() : Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (pageViews.size() < 3) {
					final ImageView iv = (ImageView) pageViews.get(position);
					Activity ac = (Activity) iv.getTag();

					if (ac != null) {
						// Clears the old background before imageLoader loads the activity picture
						// into it, passing the handler.
						iv.setBackgroundDrawable(null);
						imageLoader.loadBgImage(iv, ac.getActivityPicUrl(), false,handler);
					}
					((ViewPager) container).addView(iv, 0);
					return pageViews.get(position);
				} else {
					final ImageView iv = (ImageView) pageViews.get(position % pageViews.size());
					Activity ac = (Activity) iv.getTag();

					if (ac != null) {
						iv.setBackgroundDrawable(null);
						imageLoader.loadBgImage(iv, ac.getActivityPicUrl(), false,handler);
					}
					((ViewPager) container).addView(iv, 0);
					return pageViews.get(position % pageViews.size());
				}
			} catch (Exception e) {
				// If adding fails, the page view is still returned so the pager has an object for
				// the position.
				return pageViews.get(position % pageViews.size());
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity matches a page to its
			// object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Chooses a target screen by the activity's type code and puts the extras both on the intent
	 * and into the application under the target's simple class name. An unknown type does nothing,
	 * and any exception, such as a non-numeric urlOrId in parseLong, is caught so the tap has no
	 * effect.
	 */
	private class ActivityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The statistics event is logged before routing, so taps that lead nowhere are
				// still counted.
				StatService.onEvent(HomeActivity.this, "toActivity", "pass", 1);
				Activity ac = (Activity) v.getTag();
				if (ac.getType().byteValue() == GarrezaActivityCode.COUPON.getCode()) {
					Intent cardDetailIntent = new Intent(getBaseContext(), CardDetailActivity.class);
					Bundle extras = new Bundle();

					// urlOrId holds the card id as text; "42" becomes the long 42.
					extras.putLong("cardId", Long.parseLong(ac.getUrlOrId()));
					// The "comefrom" value is the package name, a dot, then the class name of the
					// static context.
					extras.putString("comefrom", context.getPackageName()+"."+context.getLocalClassName());
					cardDetailIntent.putExtras(extras);

					getGarrezaApplication().UpdateExtras(CardDetailActivity.class.getSimpleName(), extras);
					startActivity(cardDetailIntent);
					overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				} else if (ac.getType().byteValue() == GarrezaActivityCode.CUSTOM.getCode()) {
					Intent customIntent = new Intent(getBaseContext(), PromotionActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("activity", ac);
					extras.putSerializable("forward", CouponActivity.class);
					extras.putString("comefrom", context.getPackageName()+"."+context.getLocalClassName());
					customIntent.putExtras(extras);

					getGarrezaApplication().UpdateExtras(PromotionActivity.class.getSimpleName(), extras);
					startActivity(customIntent);
					overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				} else if (ac.getType().byteValue() == GarrezaActivityCode.MERCHANT.getCode()) {
					Intent storeDetailIntent = new Intent(getBaseContext(), StoreDetailActivityNew.class);
					Bundle extras = new Bundle();

					extras.putLong("merchantId", Long.parseLong(ac.getUrlOrId()));
					extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, context.getClass());
					storeDetailIntent.putExtras(extras);

					getGarrezaApplication().UpdateExtras(StoreDetailActivityNew.class.getSimpleName(), extras);
					startActivity(storeDetailIntent);
					overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Requests activities from the server within run; results reach the UI only through
	 * HAND_ACTION_SHOW_ACTIVITIES messages. A successful but empty reply shows nothing and does
	 * not fall back to the local copy.
	 */
	protected class LoadPromotionVies implements Runnable {

		@Override
		public void run() {

			ActivityManager activityManager = new ActivityManager();
			MobileGetActivityRequest request = new MobileGetActivityRequest();
			request.setCount(GlobalConstant.PAGE_SIZE.ACTIVITY_SIZE);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileGetActivityResponse response = client.execute(request);
			List<Activity> activities;
			if (response.isSuccess()) {
				activities = response.getActivities();
				if (activities != null && activities.size() > 0) {
					// 插入
					activityManager.deleteAllActivities(getBaseContext());
					activityManager.insertActivities(activities, getBaseContext());
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_ACTIVITIES, activities));
				}
			} else {
				// 使用本地
				activities = activityManager.getActivities(getBaseContext());
				if (activities != null && activities.size() > 0) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_ACTIVITIES, activities));
				}
			}
		}
	}

	protected class PageScrollTask implements Runnable{
		public void run() {
			// Checked once per loop pass, so the thread ends within one sleep period after the
			// screen finishes or is destroyed.
			while(!isFinishing() && !destroyed){
				try {
					// Sleeps first, so the first automatic advance comes four seconds after the
					// thread starts.
					Thread.sleep(4000);
					if(autoPaused){
						autoPaused = Boolean.FALSE;
						continue;
					}
					int cur = activityViewPager.getCurrentItem();
					cur = cur + 1;
					// With fewer than three pages there is no loop, so with two pages moving past
					// page 1 gives 2, which wraps to 0.
					if(pageViews.size()<3&&cur==2){
						cur = 0;
					}
					// The page change is posted to the handler so the pager is moved on the main
					// thread.
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_PROMOTION_NEXT,Integer.valueOf(cur)));
				} catch (Exception e) {
				}
			}	
		}
	}
	
	/**
	 * Builds the loading dialog with the given layout without showing it; the handler shows and
	 * cancels it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		pressDialog = new Dialog(mContext, R.style.griddle_start);
		pressDialog.setContentView(layout);
	}
	

}

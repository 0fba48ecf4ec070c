/*
 * Shows a paged list of coupon cards that can be filtered by category and sorted, with a slide-out
 * bar of filter buttons and an in-app update download. Background threads fetch categories, card
 * pages and the update APK, and report back through two handlers: the inherited handler drives the
 * card list, and couponHandler updates the notification, the filter labels and the installer. Card
 * loads run one at a time on cardLoader. Choosing a new category or order resets the page to 1,
 * clears the list and queues a reload. The filter fields, the page counter and the loading flag
 * are shared between the UI thread and these workers.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.BriefCardManager;
import com.solmevel.garreza.mobile.db.CategoryManager;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.DownLoadUtil;
import com.solmevel.garreza.mobile.widgets.CouponCoupleCardApater;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.code.GarrezaCategoryCode;
import com.garreza.api.code.GarrezaOrderCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.Category;
import com.garreza.api.domain.OrderBy;
import com.garreza.api.request.MobileCardsQueryRequest;
import com.garreza.api.request.MobileGetCategoryRequest;
import com.garreza.api.response.MobileCardsQueryResponse;
import com.garreza.api.response.MobileGetCategoryResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Relies on inherited state from HomeActivity (briefCards, currentPage, loading, handler, adapter,
 * listView, imageLoader, isCheckNew). It overrides dealListView, dealCardTab and showUpdate to
 * plug the coupon list into that base.
 */
public class CouponActivity extends HomeActivity {
	/**
	 * 实体对象
	 */
	protected final List<Category> allCategories = new ArrayList<Category>();
	/**
	 * Stays null until the order dialog is first opened, because addOrder builds it fresh on every
	 * popup.
	 */
	protected List<OrderBy> orderBys;

	/**
	 * 界面控件
	 */
	protected TextView garrezaTitle;
	protected LinearLayout startBtn;
	protected LinearLayout functionsBar;
	protected View categoryOptions;
	protected View orderOptions;
	protected LinearLayout recoverBtn;
	/**
	 * One dialog field serves both the category and the order popups, so whichever opened last is
	 * the one the click listeners dismiss.
	 */
	private Dialog categoryDialog;
	private ListView categoryListView;
	/**
	 * Runs the card loads one after another, so a reload for a new category or order starts only
	 * once a page load still running has ended.
	 */
	private final ExecutorService cardLoader = Executors.newSingleThreadExecutor();

	/**
	 * 当前排序与分类
	 */
	private int orderBy = GarrezaOrderCode.DATE.getCode();
	/**
	 * Both values go into every card request. A change to either resets paging through clearDatas,
	 * so pages of different filters never mix in the list.
	 */
	private int checkedCategoryId = GarrezaCategoryCode.ALL.getCode();
	/**
	 * 功能栏状态: 1 收起, 2 展开
	 */
	private int griddleStatus = 1;

	/**
	 * 提示安装
	 */
	private NotificationManager manager = null;
	/**
	 * The download notification is built once and then re-sent under id 0 on each progress step,
	 * which replaces the shown notification rather than stacking new ones.
	 */
	private Notification notif = null;
	/**
	 * 下载进度
	 */
	private int progress;
	/**
	 * 升级对话框
	 */
	private Dialog dialog;
	/**
	 * 保存APK到SD卡的路径地址
	 */
	private String mSavePath;
	/**
	 * 保存APK名称
	 */
	private String saveApkName;
	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 当前版本号
	 */
	private String versionNow;
	/**
	 * 下载安装
	 */
	public static final int DOWNLOAD_FINISH = 4;
	/**
	 * These codes are handled by couponHandler, not by the inherited handler.
	 */
	public static final int DOWNLOAD_UPDATE_PROGRESS = 5;
	/**
	 * 切换分类
	 */
	public static final int CHANTE_CATE_TEXT = 6;
	public static final int CHANTE_ORDER_TEXT = 7;
	/**
	 * 安装跳转到google市场
	 */
	public static final int HANDLE_ACTION_GOTO_MARKET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "CouponActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		getGarrezaApplication().addActivity(this);
		getWindow().setBackgroundDrawable(null);
		dealCardTab();
		initGriddleViews();
		MainPageActivity.context = this;
		this.context = this;

		// Category loading and the version check each run on their own thread. Their results reach
		// the UI only through handlers, so onCreate returns without waiting for the network.
		new Thread(new LoadCategoryTask()).start();
		new checkIsNew().start();
	}

	@Override
	protected void showUpdate(String version) {
		// The message shows versionNow and the version found by checkIsNew, both set on that
		// worker thread before HAND_ACTION_SHOW_UPDATE is sent.
		String updateDate = "当前版本:" + versionNow + ", 发现新版本:" + version + ", 是否更新?";
		dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)// 设置图标
				.setTitle("软件更新").setMessage(updateDate)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed automatically after a button press; the download
						// then continues in the background with a notification.
						downloadApk();
					}
				}).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss(); // 消除更新提示框
					}
				}).create();// 创建对话框
		dialog.show();
	}

	/**
	 * 下载新版本
	 */
	private void downloadApk() {
		StatService.onEvent(CouponActivity.this, "update", "pass", 1);
		// The APK is written under external storage, so without mounted media the download is
		// skipped and the app market is opened instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(getApplicationContext(), CouponActivity.class);
			// Tapping the progress notification reopens this activity.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notif = new Notification();
			notif.icon = R.drawable.icon;
			notif.tickerText = "券搜搜下载通知";
			notif.contentView = new RemoteViews(getPackageName(), R.layout.version_update);
			notif.contentIntent = pIntent;
			// The same id 0 is used later for progress updates and for the cancel when the
			// download finishes or fails.
			manager.notify(0, notif);
			// 下载
			new downloadApkThread().start();
		} else {
			couponHandler.sendEmptyMessage(HANDLE_ACTION_GOTO_MARKET);
		}
	}

	private class downloadApkThread extends Thread {
		/**
		 * The external storage root with a trailing slash; mSavePath adds the app folder to it.
		 */
		private String sdpath;

		@Override
		public void run() {
			try {
				sdpath = Environment.getExternalStorageDirectory() + "/";
				mSavePath = sdpath + "garreza";
				URL url = new URL(GlobalConstant.updateFile.DOWLAND_ANDROID);
				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				InputStream is = conn.getInputStream();
				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				// The version returned by the update check is part of the file name, so installApk
				// must rebuild exactly the same mSavePath and saveApkName.
				saveApkName = GlobalConstant.updateFile.UPDATE_APKNAME + version + ".apk";
				File apkFile = new File(mSavePath, saveApkName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				// length / 100 is integer division before it becomes a float. For a 250000-byte
				// file, perHandred is 2500, so a progress message is sent each time count passes
				// another 2500 bytes, roughly once per percent.
				float perHandred = length / 100;
				float nowHandred = perHandred;
				byte buf[] = new byte[1024];
				Boolean isDown = true;
				// 写入到文件中
				do {
					// read returns -1 at end of stream, which the numread <= 0 check below treats
					// as completion.
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					if (count > nowHandred) {
						// The shared progress field was set just before this; the handler reads it
						// when the message arrives, so it may show a slightly later value.
						couponHandler.sendEmptyMessage(DOWNLOAD_UPDATE_PROGRESS);
						nowHandred += perHandred;
					}
					// Completion is signalled before the streams are closed below; installApk only
					// needs the file to exist.
					if (numread <= 0) {
						// 下载完成 ,通知安装
						couponHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						isDown = false;
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (isDown);
				fos.close();
				is.close();
			} catch (Exception e) {
				// Any failure in connecting, reading or writing removes the progress notification,
				// so a stalled bar is not left on screen.
				manager.cancel(0);
				Log.e("setting", String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * handler 捕获信息
	 */
	private Handler couponHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the thread that created the handler. The activity is built on the UI thread,
			// so view and notification updates here are allowed.
			switch (msg.what) {
			// 下载完成安装应用
			case DOWNLOAD_FINISH: {
				// 取消下载对话框显示
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// A new local manager cancels id 0; the notification system matches on id, so this
				// clears the one posted in downloadApk.
				manager.cancel(0);
				installApk();
				break;
			}
			// 更新进度条
			case DOWNLOAD_UPDATE_PROGRESS:
				// Refreshes the custom layout's percent text and bar (max 100) and re-notifies
				// under id 0 so the change appears.
				notif.contentView.setTextViewText(R.id.content_view_pshow, progress + "%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
				manager.notify(0, notif);
				break;
			case CHANTE_CATE_TEXT:
				// obj carries the label text taken from the tapped dialog row.
				String text = (String) msg.obj;
				TextView textView = findViewById(R.id.category_options);
				textView.setText(text);
				break;
			case CHANTE_ORDER_TEXT:
				String order = (String) msg.obj;
				TextView orderTextView = findViewById(R.id.order_options);
				orderTextView.setText(order);
				break;
			/** 安装跳转到google市场 */
			case HANDLE_ACTION_GOTO_MARKET:
				gotoMarket();
				break;
			}
		}
	};

	/**
	 * 跳转到google market
	 */
	private void gotoMarket() {
		// 直接跳转到应用市场再取下载。
		Uri uri = Uri.parse("market://search?q=券搜搜");
		// Used when external storage is missing; opens the market search for the app instead of
		// downloading.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void installApk() {
		File apkfile = new File(mSavePath, saveApkName);
		// Returns silently if the download did not produce the file.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The file URI and the package-archive MIME type let the system package installer handle
		// the intent.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	private void initGriddleViews() {
		startBtn = findViewById(R.id.griddle_start_btn);
		functionsBar = findViewById(R.id.griddle_functions);
		recoverBtn = findViewById(R.id.griddle_recover_btn);
		startBtn.setVisibility(View.VISIBLE);
		startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* 点击图标时slideview的用户菜单的弹出效果 */
				startBtn.setVisibility(View.GONE);
				// Slide distance is the screen width minus 16dp. On a 1080px-wide screen at
				// density 3 that is 1080 - 48 = 1032px, so the bar slides in from 1032px off the
				// left edge.
				int xDelta = DisplayUtil.getDisplayWidth(CouponActivity.this) - DisplayUtil.dip2px(getBaseContext(), 16);
				TranslateAnimation animation = new TranslateAnimation(-xDelta, 0, 0, 0);
				animation.setDuration(500);
				functionsBar.setAnimation(animation);
				functionsBar.setVisibility(View.VISIBLE);
				functionsBar.startAnimation(animation);
				// Status 2 marks the bar as open; onBackPressed, onPause, the scroll listener and
				// the filter clicks all check it to collapse the bar first.
				griddleStatus = 2;
			}
		});

		recoverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recoverToStartBtn();
			}
		});

		categoryOptions = findViewById(R.id.category_options);
		categoryOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupCategoryOptions();
			}
		});

		orderOptions = findViewById(R.id.order_options);
		orderOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOrderOptions();
			}
		});
	}

	protected void popupCategoryOptions() {
		// The dialog is built anew on each popup, and its list adapter reads allCategories live,
		// so categories that arrive later still show up.
		View dialogView = getLayoutInflater().inflate(R.layout.category_options, null);
		categoryDialog = new Dialog(this, R.style.forget_dialog);
		categoryDialog.setContentView(dialogView);
		categoryDialog.setCanceledOnTouchOutside(true);

		categoryListView = dialogView.findViewById(R.id.category_listview);
		categoryListView.setAdapter(new CategoryAdapter());

		int fullHeight = DisplayUtil.getDisplayHeight(this);

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the content's natural height before the dialog is
		// shown.
		dialogView.measure(w, h);
		int dialogHeight = dialogView.getMeasuredHeight();
		WindowManager.LayoutParams params = categoryDialog.getWindow().getAttributes();
		params.x = 0;
		// Offsets the dialog by half the free space. With a 1920px screen and a 600px dialog, y =
		// 660.
		params.y = (fullHeight - dialogHeight) / 2;

		categoryDialog.show();
		// The content rises from half its own height below (300px for a 600px dialog) to its final
		// place over 300ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, dialogHeight / 2, 0);
		animation.setDuration(300);
		dialogView.setAnimation(animation);
		dialogView.startAnimation(animation);
	}

	private void addOrder() {
		// Rebuilt on every popup with ids 1 to 3. OrderAdapter ticks the row whose id equals the
		// current orderBy.
		orderBys = new ArrayList<OrderBy>();
		OrderBy order = new OrderBy();
		order.setOrderId(1L);
		order.setOrderName("最新");
		orderBys.add(order);

		OrderBy order2 = new OrderBy();
		order2.setOrderId(2L);
		order2.setOrderName("人气");
		orderBys.add(order2);

		OrderBy order3 = new OrderBy();
		order3.setOrderId(3L);
		order3.setOrderName("面值");
		orderBys.add(order3);

	}

	protected void popupOrderOptions() {
		addOrder();
		// Reuses the category dialog layout and list id; only the adapter differs.
		View dialogView = getLayoutInflater().inflate(R.layout.category_options, null);

		categoryDialog = new Dialog(this, R.style.forget_dialog);
		categoryDialog.setContentView(dialogView);
		categoryDialog.setCanceledOnTouchOutside(true);

		categoryListView = dialogView.findViewById(R.id.category_listview);
		categoryListView.setAdapter(new OrderAdapter());

		int fullHeight = DisplayUtil.getDisplayHeight(this);

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		dialogView.measure(w, h);
		int dialogHeight = dialogView.getMeasuredHeight();
		WindowManager.LayoutParams params = categoryDialog.getWindow().getAttributes();
		params.x = 0;
		params.y = (fullHeight - dialogHeight) / 2;

		categoryDialog.show();
		TranslateAnimation animation = new TranslateAnimation(0, 0, dialogHeight / 2, 0);
		animation.setDuration(300);
		dialogView.setAnimation(animation);
		dialogView.startAnimation(animation);
	}

	public void clearDatas() {
		// Resetting the page, clearing the list and queuing a reload must happen together, or the
		// next page load would append to the old filter's cards.
		currentPage = 1;
		briefCards.clear();
		adapter.notifyDataSetChanged();
		// Queued behind any load already running on the single-thread executor, so it starts only
		// after that load finishes.
		cardLoader.execute(new LoadCouponCardsTask(false, true));
	}

	private void recoverToStartBtn() {
		int xDelta = DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(getBaseContext(), 16);
		// Slides the bar from its place back off the left edge over 500ms, the reverse of the
		// opening animation.
		TranslateAnimation animation = new TranslateAnimation(0, -xDelta, 0, 0);
		animation.setDuration(500);
		functionsBar.setAnimation(animation);
		functionsBar.startAnimation(animation);
		functionsBar.setVisibility(View.VISIBLE);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Hiding the bar and restoring the start button wait for the animation to end; hiding
			// earlier would cut the slide short.
			public void onAnimationEnd(Animation animation) {
				/* 点击图标时slideview的用户菜单的收缩效果 */
				functionsBar.setVisibility(View.GONE);
				startBtn.setVisibility(View.VISIBLE);
				griddleStatus = 1;
			}
		});
	}

	public void writeCategoryDB(List<Category> categories) {
		// Null or empty input leaves the stored categories untouched.
		if (categories != null && categories.size() > 0) {
			CategoryManager cm = new CategoryManager();
			// New categories are inserted only if the old rows were deleted, which avoids
			// duplicate entries.
			boolean deleteSuccess = cm.deleteAllCategories(this.getBaseContext());
			if (deleteSuccess) {
				cm.insertCategories(categories, this.getBaseContext());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the bar is open, Back only collapses it; a second Back press leaves the activity.
		if (this.griddleStatus == 2) {
			recoverToStartBtn();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void dealListView() {
		listView.setOnScrollListener(new CardOnScrollListener());
		// The adapter shares the briefCards list and the inherited handler, so cards added through
		// that handler appear in this list.
		adapter = new CouponCoupleCardApater(this, briefCards, listView, imageLoader, handler);
		listView.setAdapter(adapter);

		// The first page is loaded with isInit true, so it takes the path that saves cards locally
		// and can fall back to the local copy.
		cardLoader.execute(new LoadCouponCardsTask(true, false));
		// Promotion views load on a separate thread, in parallel with the cards.
		new Thread(new LoadPromotionVies()).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Collapses the bar when leaving, so the activity comes back with the start button
		// showing.
		if (this.griddleStatus == 2) {
			recoverToStartBtn();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.destroy();
		}
		// shutdown lets a load already queued finish but refuses new ones; later execute calls
		// would throw, and the catch blocks around them do not cover that.
		cardLoader.shutdown();
		this.finish();
	}

	@Override
	protected void dealCardTab() {
		super.dealCardTab();
		couponCardTab.setBackgroundResource(R.drawable.common_switch_tab_selected_bg);
		// Only the coupon tab keeps the selected background; the other tab's background is
		// removed.
		freePostalCardTab.setBackgroundDrawable(null);
	}

	public void writeDB(List<BriefCard> cards) {
		// Replaces only the cards stored under the coupon type, and only when the new list is
		// non-empty and the old rows were deleted.
		if (cards != null && cards.size() > 0) {
			BriefCardManager manager = new BriefCardManager();
			boolean deleteSuccess = manager.deleteBriefCardByAreaType(GlobalConstant.BriefCardType.COUPON.getCode(),
					this.getBaseContext());
			if (deleteSuccess) {
				manager.insertBriefCards(cards, GlobalConstant.BriefCardType.COUPON.getCode(), this.getBaseContext());
			}
		}
	}

	/**
	 * Builds the same query LoadCouponCardsTask uses, from the current category, order and page,
	 * with no local fallback.
	 */
	public List<BriefCard> getRemoteBriefCards() {
		try {
			MobileCardsQueryRequest request = new MobileCardsQueryRequest();
			request.setCardType((byte) GarrezaCardCode.COUPON.getCode());
			request.setCategoryId(checkedCategoryId);
			request.setOrderBy(orderBy);
			request.setPageNo(currentPage);
			request.setPageSize((int) GlobalConstant.PAGE_SIZE.COUPON_LIST_PAGE_SIZE);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileCardsQueryResponse response = client.execute(request);
			if (response.isSuccess()) {
				return response.getBriefCards();
			} else {
				// A server error is shown as a toast, and null is returned to the caller.
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
			}
		} catch (Exception e) {
			Log.e("couponactivity", e.getMessage());
		}

		// Reached on an error response or on any exception; callers treat null like an empty page.
		return null;
	}

	/**
	 * Looks for categories in three places, stopping at the first non-empty result: the
	 * application's memory, then the local database, then the server.
	 */
	private class LoadCategoryTask implements Runnable {

		@Override
		public void run() {
			List<Category> categories = getGarrezaApplication().getCategories();
			if (categories != null && categories.size() > 0) {
				showCategories(categories);
			} else {
				CategoryManager cm = new CategoryManager();
				categories = cm.getCategories(CouponActivity.this.getBaseContext());
				if (categories != null && categories.size() > 0) {
					showCategories(categories);
				} else {
					MobileGetCategoryRequest request = new MobileGetCategoryRequest();
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileGetCategoryResponse response = client.execute(request);
					if (response.isSuccess()) {
						categories = response.getCategorys();
						// Only server results are written locally, so the next start can read them
						// from the database without a request.
						writeCategoryDB(categories);
						if (categories != null && categories.size() > 0) {
							showCategories(categories);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the loaded categories on the UI thread, where the category dialog's adapter reads them,
	 * and tells a dialog list already shown.
	 */
	private void showCategories(final List<Category> categories) {
		couponHandler.post(new Runnable() {
			@Override
			public void run() {
				allCategories.addAll(categories);
				if (categoryListView != null) {
					((BaseAdapter) categoryListView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	private class LoadCouponCardsTask implements Runnable {
		private boolean isInit;
		private boolean reload;

		public LoadCouponCardsTask(boolean isInit, boolean reload) {
			this.isInit = isInit;
			this.reload = reload;
		}

		@Override
		public void run() {
			try {
				// Set before the work and cleared only on the normal path; an exception leaves it
				// true, which blocks further scroll loads.
				loading = true;
				if (reload) {
					// A page load that ended just before this reload may have added cards of the
					// old choice and advanced the page.
					currentPage = 1;
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_CLEAR_LISTVIEW));
				}
				// Any footer from an earlier load is hidden before this one decides what indicator
				// to show.
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
				List<BriefCard> cards = null;

				// The first load, or any reload of page 1 with all categories and date order,
				// takes this path: it saves results locally and can fall back to the saved cards
				// when the request fails. All other requests go straight to the server.
				if (isInit
						|| (checkedCategoryId == GarrezaCategoryCode.ALL.getCode()
								&& currentPage == 1 && orderBy == GarrezaOrderCode.DATE.getCode())) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
					BriefCardManager bcm = new BriefCardManager();
					MobileCardsQueryRequest request = new MobileCardsQueryRequest();
					request.setCardType((byte) GarrezaCardCode.COUPON.getCode());
					request.setCategoryId(checkedCategoryId);
					request.setOrderBy(orderBy);
					request.setPageNo(currentPage);
					request.setPageSize((int) GlobalConstant.PAGE_SIZE.COUPON_LIST_PAGE_SIZE);
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileCardsQueryResponse response = client.execute(request);
					if (response.isSuccess()) {
						cards = response.getBriefCards();
						if (cards != null && cards.size() > 0) {
							// Only this default first page is stored, so the local copy always
							// matches the unfiltered newest list.
							writeDB(cards);
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS, cards));
							// The page advances only when cards arrived, so an empty or failed
							// response leaves the same page to retry.
							currentPage++;
						} else {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
						}
					} else {
						// On a server error, the locally saved coupon cards are shown instead; the
						// error text is shown only if there are none saved.
						cards = bcm.getBriefCards(GlobalConstant.BriefCardType.COUPON.getCode(), getBaseContext());
						if (cards != null && cards.size() > 0) {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS, cards));
							currentPage++;
						} else {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
						}
					}
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					loading = false;
				} else {
					if (reload) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
					} else {
						// Paging shows the footer spinner and waits 1500ms before the request;
						// reloads show the full progress bar instead.
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOAD_FOOTER_VIEW));
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
							// ignore
						}
					}

					cards = getRemoteBriefCards();
					if (cards != null && cards.size() > 0) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CARDS, cards));
						currentPage++;
					} else if (reload) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_BLANK_CONTENT));
					}

					if (reload) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISMISS_LOAD_FOOTER_VIEW));
					}
					loading = false;
				}
			} catch (Exception e) {
				Log.e("CouponActivity", e.getMessage());
			}
		}
	}

	/**
	 * Only onScrollStateChanged does any work, so the load check runs when scrolling starts or
	 * stops, not on each scroll frame.
	 */
	private class CardOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部时加载下一页
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Skips the request while a load is running, which avoids fetching the same page
				// twice.
				if (loading) {
					return;
				}
				// With 8 or fewer cards, the list counts as all there is and no next page is
				// requested.
				if (briefCards.size() <= 8) {
					return;
				}
				// Set here, not only in the task, so a second scroll event before the task runs
				// starts no second load.
				loading = true;
				cardLoader.execute(new LoadCouponCardsTask(false, false));
			}
			// Any scroll collapses an open function bar.
			if (griddleStatus == 2) {
				CouponActivity.this.recoverToStartBtn();
			}
		}
	}

	private class CategoryAdapter extends BaseAdapter {
		private CategoryListnener cl = new CategoryListnener();

		public CategoryAdapter() {
		}

		@Override
		public int getCount() {
			// Reads allCategories directly, so the count follows whatever showCategories has added
			// on the UI thread.
			return allCategories.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null; getView's catch then leaves that row unfilled
			// instead of failing.
			return position >= allCategories.size() ? null : allCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			// The first row uses its own layout. A new view is inflated on every call and
			// convertView is ignored.
			if (position == 0) {
				view = getLayoutInflater().inflate(R.layout.category_list_first, null);
			} else {
				view = getLayoutInflater().inflate(R.layout.category_list, null);
			}

			try {
				Category category = (Category) getItem(position);
				// The category is stored on the row and on its name view; the click listener reads
				// it back from the tapped name view.
				view.setTag(category);

				TextView name = view.findViewById(R.id.category_name);
				name.setTag(category);

				View status = view.findViewById(R.id.category_status);
				// The id is a Long compared as a long with the int field, so the row whose id
				// equals checkedCategoryId gets the checked mark.
				if (category.getCategoryId().longValue() == checkedCategoryId) {
					status.setBackgroundResource(R.drawable.griddle_checked);
				} else {
					status.setBackgroundResource(R.drawable.griddle_check);
				}

				name.setText(category.getCategoryName());
				name.setOnClickListener(cl);
			} catch (Exception e) {
				// ignore
			}
			return view;
		}
	}

	private class CategoryListnener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Category category = (Category) v.getTag();
				// Tapping the category already chosen does nothing, so the list is not reloaded.
				if (category.getCategoryId().longValue() != checkedCategoryId) {
					if (CouponActivity.this.griddleStatus == 2) {
						CouponActivity.this.recoverToStartBtn();
					}
					TextView textview = v.findViewById(R.id.category_name);
					String cateText = (String) textview.getText();
					// The message comes from handler but is sent through couponHandler;
					// sendMessage sets couponHandler as its target, so CHANTE_CATE_TEXT is handled
					// there.
					couponHandler.sendMessage(handler.obtainMessage(CHANTE_CATE_TEXT, cateText));
					categoryDialog.dismiss();
					// The id must be set before clearDatas, because the queued reload reads
					// checkedCategoryId when it builds its request.
					checkedCategoryId = (int) category.getCategoryId().longValue();
					clearDatas();

				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private class OrderAdapter extends BaseAdapter {
		private OrderListnener cl = new OrderListnener();

		public OrderAdapter() {
		}

		@Override
		public int getCount() {
			// orderBys is set by addOrder before this adapter is created in popupOrderOptions, so
			// the list is non-null here.
			return orderBys.size();
		}

		@Override
		public Object getItem(int position) {
			return position >= orderBys.size() ? null : orderBys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			if (position == 0) {
				view = getLayoutInflater().inflate(R.layout.category_list_first, null);
			} else {
				view = getLayoutInflater().inflate(R.layout.category_list, null);
			}

			try {
				OrderBy order = (OrderBy) getItem(position);
				view.setTag(order);

				TextView name = view.findViewById(R.id.category_name);
				name.setTag(order);

				View status = view.findViewById(R.id.category_status);
				// The order ids 1 to 3 are compared directly with the orderBy value sent in
				// requests.
				if (order.getOrderId().longValue() == orderBy) {
					status.setBackgroundResource(R.drawable.griddle_checked);
				} else {
					status.setBackgroundResource(R.drawable.griddle_check);
				}
				name.setText(order.getOrderName());
				name.setOnClickListener(cl);
			} catch (Exception e) {
				// ignore
			}
			return view;
		}
	}

	private class OrderListnener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				OrderBy orderby = (OrderBy) v.getTag();
				// Reselecting the current order does nothing.
				if (orderby.getOrderId().longValue() != orderBy) {
					if (CouponActivity.this.griddleStatus == 2) {
						CouponActivity.this.recoverToStartBtn();
					}
					TextView textview = v.findViewById(R.id.category_name);
					String cateText = (String) textview.getText();
					couponHandler.sendMessage(handler.obtainMessage(CHANTE_ORDER_TEXT, cateText));
					categoryDialog.dismiss();
					// As with categories, orderBy is updated before clearDatas queues the reload
					// that reads it.
					orderBy = (int) orderby.getOrderId().longValue();
					clearDatas();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * 检查新版本
	 */
	class checkIsNew extends Thread {
		public void run() {
			// Works on a copy of the inherited isCheckNew flag; when it is false, no check is
			// made.
			boolean checkNew = isCheckNew;
			try {
				if (checkNew) {
					versionNow = GlobalConstant.getVerName(getBaseContext()).toString();
					DownLoadUtil util = new DownLoadUtil(getBaseContext());
					version = util.checkIsNew(versionNow);
					// A null result counts as no newer version, and the flag is cleared so later
					// checks are skipped.
					if (version == null) {
						isCheckNew = false;
					} else {
						// The found version is passed on through the inherited handler; showUpdate
						// reads versionNow, which is set above.
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_UPDATE, version));
					}
				}
			} catch (Exception e) {
			}
		}
	}
}

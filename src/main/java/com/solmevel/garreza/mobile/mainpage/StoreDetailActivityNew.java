/*
 * Shows one merchant's page: it reads a merchantId extra, fetches the merchant on a background
 * task, then fills the header and builds a three-column waterfall of the merchant's hot items.
 * Pages of items come from ContentTask, and each item goes to StoreDetailBitmap, which calls back
 * onLoadComplete with its bitmap. That callback appends the item to the shortest column and
 * records its bottom offset in pin_mark. A scroll listener reads pin_mark with topIndex,
 * bottomIndex and lineIndex to reload images near the viewport and recycle far ones. A coupon
 * dialog lists the merchant's brief cards, and a share dialog offers WeChat and Weibo.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solmevel.garreza.ViewPull.TryPullToRefreshScrollView;
import com.solmevel.garreza.ViewPull.TryRefreshableView;
import com.solmevel.garreza.bitmap.util.MerchantLogoBitmap;
import com.solmevel.garreza.bitmap.util.StoreDetailBitmap;
import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.GarrezaPriceUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.solmevel.garreza.mobile.util.ShareUtil;
import com.solmevel.garreza.mobile.widgets.CancelFollowTask;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.FollowTask;
import com.solmevel.garreza.mobile.widgets.HotItemView;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.code.GarrezaShopTypeCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.Item;
import com.garreza.api.domain.Merchant;
import com.garreza.api.request.MobileGetHotItemsRequest;
import com.garreza.api.request.MobileGetMerchantCardRequest;
import com.garreza.api.request.MobileGetMerchantDetailRequest;
import com.garreza.api.response.MobileGetHotItemsResponse;
import com.garreza.api.response.MobileGetMerchantCardResponse;
import com.garreza.api.response.MobileGetMerchantDetailResponse;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registers itself with the bitmap loader in initWaterfall so every finished image is reported
 * back through onLoadComplete.
 */
public class StoreDetailActivityNew extends BaseActivity implements
		StoreDetailBitmap.StoreImageLoadCompleteListener {
	protected static final String TAG = "StoreDetailActivityNew";
	/**
	 * Number of images of the current page reported by onLoadComplete; reset to 0 when the next
	 * page is requested.
	 */
	private int currentLoadCount = 0;
	private Display display;
	private View shopLogo;
	private View goBack;
	private View firstView;
	private TextView shopName;
	private Button followBtn;
	private Merchant merchant;
	private MerchantLogoBitmap merchantLogoBitmap;
	private Button takenCouponBtn;
	/**
	 * Size of the last page returned; the next page is requested only once currentLoadCount
	 * reaches it.
	 */
	private int totalDataCount = 0;
	/**
	 * Running pixel height of each column, used to choose the shortest column for the next item.
	 */
	private int[] column_height;
	/**
	 * Column width in pixels, the display width split evenly, e.g. 720 / 3 = 240.
	 */
	private int item_width;
	private int column_count = 3;
	/**
	 * Items asked for per page; a page shorter than this clears isHasDate so no later page is
	 * requested.
	 */
	private int page_count = 36;
	/**
	 * Next page number to request; getHotItem advances it after a non-empty page.
	 */
	private int current_page = 1;
	private LinearLayout waterfall_container;
	private ArrayList<LinearLayout> waterfall_items;
	int scroll_height;
	private TryPullToRefreshScrollView waterfall_scroll;
	private List<LinkedList<View>> all_screen_view;
	private StoreDetailBitmap fb;
	private Context context;
	@SuppressWarnings("unchecked")
	private HashMap<Integer, Integer>[] pin_mark = null;
	private Long merchantId;
	private Dialog merchantCardDialog;
	private Dialog pressDialog;
	/**
	 * Index of the last child in each column; -1 means the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * Per column, the lowest child the scroll listener treats as having its image loaded.
	 */
	private int[] bottomIndex;
	/**
	 * UPREFRESH appends new items at the bottom of a column; any other value inserts them at the
	 * top and shifts pin_mark.
	 */
	private int refreshType = UPREFRESH;
	private final static int DOWNREFRESH = 1;
	private final static int UPREFRESH = 2;
	private TryRefreshableView rv;
	private ImageView merchantType;
	private StoreBriefCardListener briefCardListener;
	/**
	 * Per column, the first child not yet recycled by the scroll listener; starts at 0.
	 */
	private int[] topIndex;
	private int recommandCardPicWidth = 0;
	private int recommandCouponPicHeight = 0;
	private int recommandPostagePicHeight = 0;
	/**
	 * Cleared once a page comes back null, empty or shorter than page_count, which stops further
	 * page requests.
	 */
	private Boolean isHasDate = true;
	/**
	 * Cleared while a page request is pending and set again in ContentTask.onPostExecute, so only
	 * one page is fetched at a time.
	 */
	private Boolean isCangetNewDate = true;
	/**
	 * Blocks repeated coupon queries; cleared on tap and set again in showDialog.
	 */
	private Boolean isClick = true;
	protected SimpleDateFormat dateFormater = new SimpleDateFormat("M月d日");
	private TextView storeTitle;
	private View share;
	private Dialog shareDialog;
	/**
	 * Created on the main looper in intoView so Weibo callbacks can post toasts to the UI thread.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title needs requestWindowFeature before setContentView and setFeatureInt
		// after it, so these calls must stay in this order.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.merchant_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.store_detail_nav);
		getGarrezaApplication().addActivity(this);
		// The loading dialog is created here because getTheMerchantDetail shows it right after.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_icon);
		getTheMerchantDetail();
		initTitleBar();
		computeRecommandCardPicHeight();
	}

	/**
	 * Card pictures are half the display width less 40dp, minus 15; e.g. a 720 px display where
	 * 40dp is 80 px gives (720 - 80) / 2 - 15 = 305 px. Coupon and postage cards get their heights
	 * from that width through separate ratios.
	 */
	private void computeRecommandCardPicHeight() {
		float pw = (DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(
				getBaseContext(), 40.0f)) / 2 - 15f;
		this.recommandCouponPicHeight = ResolutionUtil.getHeightByWidth(1.2865497f,
				pw);
		this.recommandPostagePicHeight = ResolutionUtil.getHeightByWidth(1.4285715f,
				pw);
		this.recommandCardPicWidth = (int) pw;
	}

	private void initTitleBar() {
		goBack = findViewById(R.id.back_icon);
		storeTitle = findViewById(R.id.store_title);
		share = findViewById(R.id.system_share);

		// Back opens the class passed in as the sign-in forward target, or the brand wall by
		// default, and closes this page.
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),
						getBindForwardActivity());
				startActivity(i);
				StoreDetailActivityNew.this.finish();
			}
		});
		storeTitle.setText("商家热卖");
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog = new Dialog(StoreDetailActivityNew.this,
						R.style.share_dialog);
				// detailOclick looks up the buttons inside the dialog, so it must run after the
				// content view is set.
				shareDialog.setContentView(R.layout.detail_share);
				detailOclick();
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.show();
			}
		});
	}

	/**
	 * Runs from intoView once the merchant is known. The loader and its listener are set up before
	 * InitLayout because InitLayout requests the first page, whose items reach fb.display and then
	 * onLoadComplete.
	 */
	private void initWaterfall() {
		all_screen_view = new ArrayList<LinkedList<View>>();
		display = getWindowManager().getDefaultDisplay();
		item_width = display.getWidth() / column_count;
		column_height = new int[column_count];
		context = this;
		pin_mark = new HashMap[column_count];
		fb = new StoreDetailBitmap(this).init();
		fb.setCompleteListener(this);
		// lineIndex and bottomIndex start at -1 for empty columns; topIndex keeps its default 0.
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
		}
		InitLayout();
	}

	/**
	 * 获取商铺详情
	 */
	private void getTheMerchantDetail() {
		// Runs from onCreate; the merchant request completes on a background thread and intoView
		// follows on the UI thread.
		Intent i = getIntent();
		// Started with no extras (sign-in forward), the store page underneath shows again.
		if (i.getExtras() == null) {
			finish();
			return;
		}
		// getLong yields 0 when the key is absent, and that 0 is still sent to the task.
		merchantId = i.getExtras().getLong("merchantId");
		if (merchantId != null) {
			MerchantDetailTask merchantDetailTask = new MerchantDetailTask(
					this);
			merchantDetailTask.execute(merchantId);
			// The dialog is cancelled in ContentTask.onPostExecute, when the first page of hot
			// items arrives, or in MerchantDetailTask.onPostExecute when no merchant comes back.
			pressDialog.show();
		}
	}

	/**
	 * 加载数据到View中
	 */
	private void intoView() {
		// Runs after the merchant has arrived. Any exception in this block skips the rest of the
		// header setup, but the handler and the waterfall are still created after the catch.
		try {
			shopLogo = findViewById(R.id.shop_logo);
			followBtn = findViewById(R.id.follow_btn);
			shopName = findViewById(R.id.shop_name);
			merchantType = findViewById(R.id.store_flag);
			shopName.setText(merchant.getNick());

			String brandPicUrl = merchant.getBrandPicUrl();
			merchantLogoBitmap = new MerchantLogoBitmap(this).init();
			merchantLogoBitmap.reload(brandPicUrl, shopLogo);

			// Follow state lives in the application's set of merchant ids. Signed-in taps update
			// that set and the label at once, then send the change on a plain thread without
			// waiting for the server.
			followBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 假如用户没有登陆
					UserManager userManager = new UserManager();
					UserDO userDO = userManager
							.existsUser(getBaseContext());
					// With no stored user, sign-in is opened with this class as the forward
					// target, so it can come back here afterwards.
					if (userDO == null) {
						Intent intent = new Intent(getBaseContext(),
								SigninActivity.class);
						// 为了把 当前页面 的${Class} 传给下一页面用的
						Bundle extras = new Bundle();
						extras.putSerializable(
								GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY,
								StoreDetailActivityNew.class);
						extras.putString("comefrom",
								"com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew.java");

						intent.putExtras(extras);
						startActivity(intent);
						overridePendingTransition(R.anim.alpha_enter,
								R.anim.alpha_exit);
					} else {
						if (getGarrezaApplication().containMerchentIds(
								merchant.getMerchantId())) {
							// 取消关注
							getGarrezaApplication().removeMerchantId(
									merchant.getMerchantId());
							CustormToast.centerToast(getBaseContext(), 500,
									"取消关注成功", getLayoutInflater());

							// 在这里改变取消关注 按钮 的状态
							followBtn.setText("+ 关注");
							new Thread(new CancelFollowTask(merchant
									.getMerchantId(), getGarrezaApplication(),
									userDO)).start();
						} else {
							// 关注
							getGarrezaApplication().addMerchantId(
									merchant.getMerchantId());
							CustormToast.centerToast(getBaseContext(), 500,
									"关注商家成功", getLayoutInflater());
							// 在这里改变关注 按钮的状态
							followBtn.setText("已关注");
							new Thread(new FollowTask(merchant.getMerchantId(),
									getGarrezaApplication(), userDO)).start();
						}
					}
				}
			});
			// The initial label comes from the application's followed-merchant set.
			followBtn.setText(getGarrezaApplication().containMerchentIds(merchant.getMerchantId()) ? "已关注" : "+ 关注");
			if (merchant.getShopType().equals(
					GarrezaShopTypeCode.SHOP.getCode())) {
				merchantType.setImageResource(R.drawable.common_tmall);
			} else {
				merchantType.setImageResource(R.drawable.common_tao);
			}

			takenCouponBtn = findViewById(R.id.merchant_taken_coupon);

			// The button shows a querying label until GetMerchantCard finishes and restores it.
			takenCouponBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (isClick) {
						isClick = false;
						takenCouponBtn.setText("查询中...");
						GetMerchantCard getMerchantCard = new GetMerchantCard();
						getMerchantCard.execute();
					}
				}
			});
			briefCardListener = new StoreBriefCardListener();
		} catch (Exception e) {
		}
		// handler must exist before any Weibo share callback; initWaterfall comes last because it
		// fetches items by the merchant's nick.
		handler = new storeHandler(this.getMainLooper());
		initWaterfall();
	}

	/**
	 * Wires the pull-to-refresh view to the scroll view, installs the bottom and scroll listeners,
	 * builds one vertical LinearLayout per column and requests the first page.
	 */
	@SuppressWarnings("deprecation")
	private void InitLayout() {
		waterfall_scroll = findViewById(R.id.merchant_detail_scrollview);
		rv = findViewById(R.id.refresh_view);
		rv.sv = waterfall_scroll;
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onDownRefresh() {
			}
		});

		// Reaching the bottom asks for the next page unless rv.mRefreshState is 4;
		// AddItemToContainer decides whether a request is actually made.
		rv.setOnBottomListener(new TryRefreshableView.OnBottomListener() {
			public void onBottom() {
				if (rv.mRefreshState != 4) {
					refreshType = UPREFRESH;
					AddItemToContainer(current_page, page_count);
				}
			}
		});

		// Both branches act only once the scroll offset t is more than two viewport heights, and
		// each moves at most one child per column per event.
		waterfall_scroll
				.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
					public void onAutoScroll(int l, int t, int oldl, int oldt) {
						if (pin_mark.length > 0) {
							scroll_height = waterfall_scroll.getMeasuredHeight();
							Log.d("MainActivity", "scroll_height:"
									+ scroll_height);
							// Scrolling down: with scroll_height 1000 and t 2500, the next child
							// below bottomIndex is loaded if its bottom offset is at most 5500,
							// and the child at topIndex is recycled if its bottom offset is below
							// 500.
							if (t > oldt) {
								if (t > 2 * scroll_height) {
									for (int k = 0; k < column_count; k++) {
										LinearLayout localLinearLayout = waterfall_items
												.get(k);
										// Math.min keeps the candidate at or above lineIndex so it
										// never passes the last child in the column.
										if (pin_mark[k].get(Math.min(
												bottomIndex[k] + 1,
												lineIndex[k])) <= t
												+ 3 * scroll_height) {
											View childAt = localLinearLayout
													.getChildAt(Math.min(
															bottomIndex[k] + 1,
															lineIndex[k]));
											if (childAt != null) {
												HotItemView picView = (HotItemView) childAt
														.findViewById(R.id.hot_item_img);
												String picUrl = picView
														.getPicUrl();
												if (picView.bitmap == null
														&& !TextUtils
																.isEmpty(picUrl)) {
													fb.reload(picUrl, picView);
												}
											}
											bottomIndex[k] = Math.min(
													bottomIndex[k] + 1,
													lineIndex[k]);
										}
										// topIndex only moves forward here, one recycled child per
										// event.
										if (pin_mark[k].get(topIndex[k]) < t
												- 2 * scroll_height) {
											int i = topIndex[k];
											topIndex[k]++;
											View v = localLinearLayout
													.getChildAt(i);
											if (v != null) {
												HotItemView hv = (HotItemView) v
														.findViewById(R.id.hot_item_img);
												if (hv != null) {
													hv.recycle();
												}
											}
											Log.d("MainActivity",
													"recycle,k:" + k
															+ " headindex:"
															+ topIndex[k]);
										}
									}
								}
							} else {
								// Scrolling up mirrors the downward case: the bottom child is
								// recycled when it ends more than two viewports below t, and the
								// child above topIndex is reloaded when it ends within three
								// viewports above t.
								if (t > 2 * scroll_height) {
									for (int k = 0; k < column_count; k++) {
										LinearLayout localLinearLayout = waterfall_items
												.get(k);
										if (pin_mark[k].get(bottomIndex[k]) > t
												+ 2 * scroll_height) {
											View v = localLinearLayout
													.getChildAt(bottomIndex[k]);
											if (v != null) {
												HotItemView hv = (HotItemView) v
														.findViewById(R.id.hot_item_img);
												if (hv != null) {
													hv.recycle();
												}
											}
											Log.d("MainActivity",
													"recycle,k:" + k
															+ " headindex:"
															+ topIndex[k]);
											bottomIndex[k]--;
										}
										// Math.max keeps the index at 0 or more, so at the top of
										// a column the first child is checked again.
										if (pin_mark[k].get(Math.max(
												topIndex[k] - 1, 0)) >= t
												- 3 * scroll_height) {
											View childAt = localLinearLayout
													.getChildAt(Math.max(
															topIndex[k] - 1, 0));

											if (childAt != null) {
												HotItemView picView = (HotItemView) childAt
														.findViewById(R.id.hot_item_img);
												String picUrl = picView
														.getPicUrl();
												if (picView.bitmap == null
														&& !TextUtils
																.isEmpty(picUrl)) {
													fb.reload(picUrl, picView);
												}
											}
											topIndex[k] = Math.max(
													topIndex[k] - 1, 0);
										}
									}
								}
							}
						}
					}
				});

		// Each column is item_width wide and wraps its height, so column height grows with each
		// added child.
		waterfall_container = findViewById(R.id.merchant_hot_item_view);
		waterfall_items = new ArrayList<LinearLayout>();
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

		AddItemToContainer(current_page, page_count);
	}

	ContentTask task = new ContentTask(this);

	/**
	 * A new page is requested only when every image of the last page has been reported, more data
	 * is expected and no request is pending. The first call passes because both counts are 0.
	 * currentLoadCount is reset here and isCangetNewDate cleared until the task's onPostExecute.
	 */
	private void AddItemToContainer(int pageindex, int pagecount) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			if (currentLoadCount >= totalDataCount && isHasDate
					&& isCangetNewDate) {
				currentLoadCount = 0;
				isCangetNewDate = false;
				ContentTask task = new ContentTask(this);
				Integer params[] = { pageindex, pagecount };
				task.execute(params);
			}
		}
	}

	/**
	 * Returns the index of the smallest value, with ties going to the lowest index: {300, 200,
	 * 200} gives 1. An empty array gives 0.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i)
			if (array[i] < array[m])
				m = i;
		return m;
	}

	/**
	 * Called by the loader for each finished image. It is synchronized because it updates the
	 * shared counters, column heights and pin_mark.
	 */
	@Override
	public synchronized void onLoadComplete(Bitmap bitmap, Item _info) {
		try {
			this.currentLoadCount++;
			if (currentLoadCount >= totalDataCount) {
				this.rv.finishRefresh();
			}
			// Scales the bitmap to the column width: a 400 x 600 bitmap with item_width 240 gives
			// 600 * 240 / 400 = 360.
			int layoutHeight = bitmap.getHeight() * item_width
					/ bitmap.getWidth();
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.hot_item_view, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(item_width,
					layoutHeight);
			convertView.setLayoutParams(layoutParams);

			TextView price = (TextView) convertView
					.findViewById(R.id.hot_item_price);
			price.getBackground().setAlpha(160);
			// Keeps one digit after the last dot, so "12.50" is shown as "12.5".
			String itemPrice = _info.getItemPrice().toString();
			price.setText("￥"
					+ itemPrice.substring(0, itemPrice.lastIndexOf(".") + 2));
			HotItemView picv = (HotItemView) convertView
					.findViewById(R.id.hot_item_img);
			picv.setPicUrl(_info.getItemPicUrl());
			picv.setItem(_info);
			picv.setBackgroundDrawable(new BitmapDrawable(bitmap));

			Random random = new Random();
			StringBuilder builder = new StringBuilder();
			int count = random.nextInt(60);
			for (int i = 0; i < count; i++) {
				builder.append(" " + i);
			}

			// The width is fixed to item_width and a height spec of 0 is UNSPECIFIED, so the
			// measured height h, not layoutHeight, is what the column bookkeeping uses.
			int wspec = View.MeasureSpec.makeMeasureSpec(item_width,
					View.MeasureSpec.EXACTLY);
			convertView.measure(wspec, 0);
			int h = convertView.getMeasuredHeight();
			int w = convertView.getMeasuredWidth();
			Log.d("MainActivity", "w:" + w + ",h:" + h);
			// refresh position mark
			int columnIndex = GetMinValue(column_height);
			picv.setColumnIndex(columnIndex);
			lineIndex[columnIndex]++;
			column_height[columnIndex] += h;
			HashMap<Integer, Integer> hashMap = pin_mark[columnIndex];
			// Prepending shifts every recorded offset in the column down by h and gives the new
			// first child offset h.
			if (refreshType != UPREFRESH) {
				for (int n = lineIndex[columnIndex] - 1; n >= 0; n--) {
					hashMap.put(n + 1, hashMap.get(n) + h);
				}
				hashMap.put(0, h);
				waterfall_items.get(columnIndex).addView(convertView, 0);
			} else {
				// Appending records the new last child's bottom offset, e.g. 380 for the example
				// above.
				hashMap.put(lineIndex[columnIndex], column_height[columnIndex]);
				waterfall_items.get(columnIndex).addView(convertView);
			}
			// The new child counts as loaded, so the scroll listener starts from it.
			bottomIndex[columnIndex] = lineIndex[columnIndex];
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Builds a fresh dialog on each call. With no cards it shows an empty-state message and hides
	 * the title row, which holds the close button, leaving touch-outside as the way to dismiss it.
	 */
	private void showDialog(List<BriefCard> result) {
		LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.merchant_taken_coupon_dialog, null);
		merchantCardDialog = new Dialog(this, R.style.forget_dialog);
		View scrollCard = dialogView
				.findViewById(R.id.merchant_card_scroll);
		LinearLayout merchantCardSelling = (LinearLayout) scrollCard
				.findViewById(R.id.merchant_card_selling);
		RelativeLayout merchantCardTitle = (RelativeLayout) dialogView
				.findViewById(R.id.mervchant_card_dialog_title);
		LinearLayout merchantCardclose = dialogView.findViewById(
				R.id.mervchant_card_dialog_title).findViewById(
				R.id.merchant_card_close);
		merchantCardclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				merchantCardDialog.cancel();
			}
		});
		merchantCardDialog.setContentView(dialogView);
		merchantCardDialog.setCanceledOnTouchOutside(true);
		merchantCardSelling.removeAllViews();
		if (result != null && result.size() > 0) {
			for (BriefCard briefCard : result) {
				merchantCardSelling.addView(genSingleCard(briefCard));
			}
		} else {

			LinearLayout noDate = (LinearLayout) dialogView
					.findViewById(R.id.no_recommands);
			TextView infoTv = (TextView) noDate
					.findViewById(R.id.recommands_loading_status);
			infoTv.setText("该商家还未发卡券");
			noDate.setVisibility(View.VISIBLE);
			merchantCardTitle.setVisibility(View.GONE);
		}

		merchantCardDialog.show();
		// Re-enables the coupon button only after the dialog is on screen.
		isClick = true;
	}

	/**
	 * Builds one card row. Any exception leaves the row partly filled but still returns it.
	 */
	private View genSingleCard(BriefCard card) {
		View v = getLayoutInflater().inflate(R.layout.single_card, null);
		try {
			// The card is stored as the tag so the shared briefCardListener can read it on click.
			v.setTag(card);
			v.setOnClickListener(this.briefCardListener);
			View cardView = v.findViewById(R.id.profile_single_card);
			setCardPic(cardView, card);
			setCardPriceOrPostageTime(cardView, card);
			if (card.getCardType() == GarrezaCardCode.POSTAGE.getCode()) {
				v.findViewById(R.id.postcard_corner).setVisibility(
						View.VISIBLE);
			}
			// 有效期
			TextView vdv = (TextView) cardView
					.findViewById(R.id.profile_card_valid_deadline);
			String deadline = "";
			// The deadline stays empty if formatting the end date throws.
			try {
				deadline = dateFormater.format(card.getEndDate());
			} catch (Exception e) {
			}
			vdv.setText(getResources().getString(
					R.string.profile_card_valid_deadline)
					+ deadline);
			// 使用条件
			TextView ucv = (TextView) cardView
					.findViewById(R.id.profile_card_use_condition);
			String convert = GarrezaPriceUtil.convertMoneyCondition(card);
			String convertMoney = "无";
			// A condition equal to "无", ignoring case and surrounding spaces, is shown as is; any
			// other value is wrapped with the prefix and the currency unit.
			if (!convertMoney.equalsIgnoreCase(convert.trim())) {
				convertMoney = "满" + convert + "元";
			}
			ucv.setText(getResources().getString(
					R.string.profile_card_use_condition)
					+ convertMoney);
			// 店铺名称
			TextView snv = (TextView) cardView
					.findViewById(R.id.profile_card_store_name);
			String merchantName = card.getMerchant();
			String showText = merchantName;
			// Names longer than five characters are cut to five plus "...", so "ABCDEFG" becomes
			// "ABCDE...".
			if (merchantName.length() > 5) {
				showText = merchantName.substring(0, 5) + "...";
			}
			snv.setText(getResources()
					.getString(R.string.profile_card_store_name) + showText);
		} catch (Exception e) {
		}

		return v;
	}

	/**
	 * Sizes the picture from the values of computeRecommandCardPicHeight and loads it with the
	 * logo loader made in intoView, which exists because cards are shown only after intoView.
	 */
	private void setCardPic(View cardView, BriefCard card) {
		try {
			if (card != null) {
				LinearLayout picView = (LinearLayout) cardView
						.findViewById(R.id.profile_card_pic);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picView
						.getLayoutParams();
				// The cast expects the picture to sit in a LinearLayout; new params are created
				// only when none are set yet.
				if (params == null) {
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					picView.setLayoutParams(params);
				}
				if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
					params.height = this.recommandCouponPicHeight;
				} else {
					params.height = this.recommandPostagePicHeight;
				}
				params.width = this.recommandCardPicWidth;
				merchantLogoBitmap.reload(card.getOriginalPicUrl(), picView);
			}
		} catch (Exception e) {
			Log.e("storeDetail", e.getMessage());
		}
	}

	/**
	 * 设置价格或包邮次数
	 * 
	 * @param cardView
	 * @param card
	 */
	private void setCardPriceOrPostageTime(View cardView, BriefCard card) {
		TextView textView = (TextView) cardView
				.findViewById(R.id.profile_card_price_or_postage_time);
		// Coupons show their denomination; other cards show a postage count, where null or 0 is
		// shown as unlimited.
		if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
			textView
					.setText(getResources().getString(
							R.string.profile_card_price)
							+ GarrezaPriceUtil.convert(card.getDenomination())
							+ "元");
		} else {
			if (card.getTotalCount() == null
					|| card.getTotalCount().intValue() == 0) {
				textView.setText("包邮次数：无限");
			} else {
				textView.setText("包邮次数：" + card.getTotalCount() + "次");
			}
		}
	}

	/**
	 * Runs on ContentTask's background thread. It returns null when the nick is null, the response
	 * is not successful or an exception occurs; a successful empty page is returned as an empty
	 * list.
	 */
	private List<Item> getHotItem(Long pageNo, Long pageSize) {
		List<Item> items;
		try {
			String merchantNick = merchant.getNick();
			if (merchantNick != null) {
				MobileGetHotItemsRequest request = new MobileGetHotItemsRequest();
				request.setPageNo(pageNo);
				request.setItemCount(pageSize);
				request.setMerchant(merchant.getNick());
				GarrezaDefaultClient garrezaClient = new GarrezaDefaultClient();
				MobileGetHotItemsResponse response = garrezaClient
						.execute(request);
				if (response.isSuccess()) {
					items = response.getItems();
					if (items != null && items.size() > 0) {
						// current_page advances only after a non-empty page, so an empty page does
						// not skip a page number.
						current_page++;
					}
					return items;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	/**
	 * Falls back to the brand wall when there are no extras (the exception is caught) or the
	 * forward class extra is missing.
	 */
	public Class<?> getBindForwardActivity() {
		Class<?> defaultClazz = BrandWallActivityNew.class;
		try {
			Class<?> clazz = (Class<?>) getIntent().getExtras().getSerializable(
					GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY);
			if (clazz != null) {
				defaultClazz = clazz;
			}
		} catch (Exception e) {
		}

		return defaultClazz;
	}

	/**
	 * Fetches one page of hot items off the UI thread and hands each item to the bitmap loader on
	 * the UI thread.
	 */
	private class ContentTask extends
			AsyncTask<Integer, Integer, List<Item>> {
		private Context mContext;

		public ContentTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected List<Item> doInBackground(Integer... params) {
			List<Item> cards = null;
			try {
				cards = getHotItem(new Long(params[0]), new Long(
						params[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cards;
		}

		/**
		 * Cancels the loading dialog shown in getTheMerchantDetail. With page_count 36, a page of
		 * 20 sets totalDataCount to 20 and clears isHasDate, so no further page is requested. Each
		 * fb.display eventually leads to onLoadComplete.
		 */
		@Override
		protected void onPostExecute(List<Item> result) {
			pressDialog.cancel();
			if (result != null) {
				totalDataCount = result.size();
				if (totalDataCount > 0) {
					if (totalDataCount < page_count) {
						isHasDate = false;

					}
					for (Item info : result) {
						fb.display(info);
					}
				} else {
					isHasDate = false;

				}
			} else {
				isHasDate = false;

			}
			// Set again even on failure, so a later bottom event can run the next check in
			// AddItemToContainer.
			isCangetNewDate = true;
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * One listener serves every card row; it opens the card detail with the card id and a forced
	 * update, and also stores the same extras in the application under the detail activity's
	 * simple name.
	 */
	private class StoreBriefCardListener implements View.OnClickListener {
		public void onClick(View v) {
			BriefCard card = (BriefCard) v.getTag();
			Intent intent = new Intent(getBaseContext(),
					CardDetailActivity.class);
			Bundle extras = new Bundle();
			extras.putLong("cardId", card.getCardId());
			extras.putBoolean(GlobalConstant.GlobalSettings.FORCE_UPDATE_CARD_DETAIL, true);
			extras.putString("comefrom",
					extras.getString("comefrom"));
			intent.putExtras(extras);
			getGarrezaApplication().UpdateExtras(
					CardDetailActivity.class.getSimpleName(), extras);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}
	}

	/**
	 * Queries the merchant's brief cards by merchantId off the UI thread; a failed response yields
	 * null, which showDialog treats as no cards.
	 */
	private class GetMerchantCard extends
			AsyncTask<Long, Integer, List<BriefCard>> {
		@Override
		protected List<BriefCard> doInBackground(Long... params) {
			List<BriefCard> cards = null;
			MobileGetMerchantCardRequest request = new MobileGetMerchantCardRequest();
			request.setMerchantId(merchantId);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileGetMerchantCardResponse response = client.execute(request);
			if (response.isSuccess()) {
				cards = response.getBriefCards();
			}
			return cards;
		}

		@Override
		protected void onPostExecute(List<BriefCard> result) {
			super.onPostExecute(result);
			// The label is restored before the dialog opens; showDialog then re-enables the
			// button.
			takenCouponBtn.setText(R.string.store_detail_taken);
			showDialog(result);
		}
	}

	/**
	 * Loads the merchant by id. The result is written to the merchant field and also returned, so
	 * an unsuccessful response returns whatever merchant already holds.
	 */
	private class MerchantDetailTask extends AsyncTask<Long, Integer, Merchant> {
		private Context mContext;

		public MerchantDetailTask(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Merchant doInBackground(Long... params) {
			try {
				MobileGetMerchantDetailRequest request = new MobileGetMerchantDetailRequest();
				request.setMerchantId(params[0]);
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetMerchantDetailResponse response = client
						.execute(request);
				if (response.isSuccess()) {
					merchant = response.getMerchant();
				}
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			return merchant;
		}

		@Override
		protected void onPostExecute(Merchant result) {
			// With no merchant the loading dialog is dismissed and the page stays empty, because
			// intoView and the waterfall never run.
			if (result != null) {
				intoView();
			} else {
				pressDialog.cancel();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Only creates the dialog; getTheMerchantDetail shows it and ContentTask or MerchantDetailTask
	 * cancels it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		pressDialog = new Dialog(mContext, R.style.griddle_start);
		pressDialog.setContentView(layout);
	}

	/**
	 * Installs click handlers on the share dialog's WeChat and Weibo buttons; each one dismisses
	 * the dialog first.
	 */
	protected void detailOclick() {
		View shareWeiXin = shareDialog.findViewById(R.id.weixin);
		View shareWeiBo = shareDialog.findViewById(R.id.sina_weibo);

		shareWeiXin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();

				// With WeChat installed, the logo, page link and message are shared through
				// ShareUtil; otherwise a market search is opened.
				if (api.isWXAppInstalled()) {
					try {
						StatService.onEvent(getBaseContext(), "shareWeixin",
								"pass", 1);
						String imgUrl = GlobalConstant.updateFile.GARREZA_LOGO;
						String pageUrl = GlobalConstant.updateFile.UPDATE_SERVER;
						String msg = "#券搜搜Android 分亨一个购物省钱的好玩意儿,空余时间先领券，购物直接享优惠!  "
								+ "券搜搜下载地址: "
								+ GlobalConstant.updateFile.UPDATE_SERVER;
						ShareUtil shareUtil = new ShareUtil(api);
						shareUtil.shareToWX(imgUrl, pageUrl, msg, false);
						CustormToast.centerToast(StoreDetailActivityNew.this,
								500, "感 谢您对券搜搜的支持！",
								getLayoutInflater());
					} catch (Exception e) {
						System.out.println("WX WTF");
					}
				} else {
					// 未安装微信
					Uri uri = Uri.parse("market://search?q=pname:微信");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});
		// Weibo sharing starts with authorization; AuthDialogListener receives the token and then
		// calls ShareToWeiBo.
		shareWeiBo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				StatService.onEvent(getBaseContext(), "shareSina", "pass", 1);
				mWeibo.authorize(StoreDetailActivityNew.this,
						new AuthDialogListener());
			}
		});
	}

	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle values) {
			try {
				// The token and its expiry come from the authorization bundle and are stored in
				// accessToken, which ShareToWeiBo checks.
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);
				ShareToWeiBo();
			} catch (Exception e) {
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			Log.e("card detail weibo share wbde", e.getMessage());

		}

		@Override
		public void onWeiboException(WeiboException exception) {
			Log.e("card detail weibo share wbe", exception.getMessage());
		}

	}

	/**
	 * 执行微博分享
	 */
	private void ShareToWeiBo() {
		// Does nothing unless the session is valid. The logo is cached on external storage,
		// downloaded if needed, and uploaded with the share text; results come back as toasts
		// through handler.
		try {
			if (accessToken.isSessionValid()) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"garreza/cache/sinaShare");
				if (!file.exists()) {
					file.mkdirs();
				}
				String picUrl = GlobalConstant.updateFile.GARREZA_LOGO;
				StatusesAPI api = new StatusesAPI(accessToken);
				// The cached file is named after the last path segment of the logo URL, e.g.
				// ".../img/logo.png" becomes "logo.png".
				File tupian = new File(file, picUrl.substring(
						picUrl.lastIndexOf("/") + 1, picUrl.length()));
				if (!tupian.exists()) {
					// 获取图片
					URL url = new URL(picUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000); // 设置超时
					conn.setRequestMethod("GET"); // 设置请求方式
					conn.setDoInput(true); // 打开输入流
					// The download is written only on HTTP 200, with a 10 second connect timeout
					// and a 1024-byte copy buffer.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream(); // 获得输入流
						FileOutputStream fos = new FileOutputStream(tupian); // 获得文件输出流
						byte[] buffer = new byte[1024]; // 设置缓冲区,这个数组的长度视情况而定
						int len;
						while ((len = is.read(buffer)) > 0) { // 将输入流的数据读到缓冲区中
							fos.write(buffer, 0, len); // 将缓冲区中的数据写到文件输出流中
						}
						is.close(); // 关闭输入流
						fos.close(); // 关闭文件输出流
					}
				}

				// The upload listener posts its toasts through handler, which runs them on the
				// main looper whichever thread calls back.
				api.upload(
						"#券搜搜Android# 分亨一个购物省钱的好玩意儿,空余时间先领券，购物直接享优惠!  券搜搜下载地址: "
								+ GlobalConstant.updateFile.UPDATE_SERVER,
						Uri.fromFile(tupian).getPath(), null, null,
						new RequestListener() {
							@Override
							public void onIOException(IOException exception) {
								Log.e("weibo share ioe", exception.getMessage()
										.toString());
							}

							@Override
							public void onError(WeiboException exception) {
								Log.e("weibo share wbe", exception.getMessage());
								try {
									String mes = exception.getMessage();
									Integer err = (Integer) new JSONObject(mes)
											.get("error_code");
									// An error body whose error_code is 20019 gets its own toast;
									// any other error is only logged.
									if (err == 20019) {
										handler.sendMessage(handler
												.obtainMessage(HAND_ACTION_SHOW_TOAST,
														"已经分享过了哟"));
									}
								} catch (Exception e) {
									Log.e("weibo share json", e.getMessage());
								}
							}

							@Override
							public void onComplete(String response) {
								handler.sendMessage(handler
										.obtainMessage(HAND_ACTION_SHOW_TOAST,
												"分享成功"));
								Log.v("weibo share",
										response.getBytes().toString());
							}
						});
				// Every file in the cache directory is removed once the upload call returns.
				if (file.exists()) {
					File[] files = file.listFiles();
					for (File file2 : files) {
						file2.delete();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Message code for storeHandler; the message's obj carries the toast text.
	 */
	public static final int HAND_ACTION_SHOW_TOAST = 100;

	/**
	 * Created on the main looper, so the toasts it shows run on the UI thread.
	 */
	class storeHandler extends Handler {

		public storeHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows msg.obj as a centered toast; any other message code is ignored.
			case HAND_ACTION_SHOW_TOAST:
				String hint = (String) msg.obj;
				CustormToast.centerToast(StoreDetailActivityNew.this, 500,
						hint, getLayoutInflater());
				break;

			default:
				break;
			}
		}

	}
}

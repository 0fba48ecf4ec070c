/*
 * Shows one merchant's page: a header with logo, name, flag, follow button and a collapsible
 * description, then the merchant's running cards, then a looping carousel of hot items. onResume
 * reads a merchant id from the intent extras and starts LoadShopInfoTask. The merchant that task
 * posts back makes the handler call fillStoreInfos, which starts LoadRunningCardTask, and that
 * task in turn starts LoadHotItemInfosTask. Every worker is a plain Runnable on its own Thread and
 * never touches views; it posts a HAND_ACTION_* message to StoreDetailHandler, which runs on the
 * main looper and does all UI updates. Size fields are computed in onCreate before any image is
 * laid out, and the share dialog offers WeChat and Weibo.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.constant.GlobalConstant.GlobalSettings;
import com.solmevel.garreza.mobile.db.MerchantManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.NetView;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.GarrezaPriceUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.solmevel.garreza.mobile.util.ShareUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.util.TaobaoTopUtil;
import com.solmevel.garreza.mobile.widgets.CancelFollowTask;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.FollowTask;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.TaokeItemOnClickListener;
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
import com.taobao.top.android.TopAndroidClient;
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
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity finishes itself in onStop, so every return to this page builds a new instance.
 * currentMerchant stays null until the first HAND_ACTION_FRESH_SHOP_INFO message arrives, and the
 * logo, follow and description click handlers all read it, so they rely on that message having
 * been handled.
 */
@SuppressWarnings("deprecation")
public class StoreDetailActivity extends BaseActivity {

	private LinearLayout backIcon;
	private TextView cardStatus;

	private LinearLayout systemShare;
	private Dialog shareDialog;

	private ImageView storeFlag;
	private TextView storeTitle;
	protected LinearLayout shopLogo;
	protected TextView shopDesc;
	protected TextView shopName;

	protected TextView hotItemTitle;
	protected TextView hotItemPrice;
	protected TextView hotItemSaleNum;

	private ScrollView scroller;

	protected LinearLayout hotItems;
	protected ViewPager hotItemsViewPager;
	protected LinearLayout recommandCardsContainer;

	private StoreBriefCardListener briefCardListener;
	private Handler handler;
	/**
	 * Message codes switched on in StoreDetailHandler.handleMessage; background threads send these
	 * with an optional obj payload instead of changing views themselves, so each value must stay
	 * distinct.
	 */
	public final static int HAND_ACTION_FRESH_SHOP_INFO = 14;
	public final static int HAND_ACTION_ADD_RUNNING_CARDS = 12;
	public final static int HAND_ACTION_SHOW_PROGRESS_BAR = 15;
	public final static int HAND_ACTION_DISSMISS_PROGRESS_BAR = 16;
	public final static int HAND_ACTION_SHOW_HOT_ITEMS = 17;
	public final static int HAND_ACTION_ADD_HOTITEM_PIC = 18;
	public final static int HAND_ACTION_HOTITEM_NEXT = 19;
	public final static int HAND_ACTION_SHOW_LOADING_HOT_ITEMS = 20;
	public final static int HAND_ACTION_SHOW_NO_HOT_ITEMS = 21;
	public final static int HAND_ACTION_SHOW_LOADING_RECOMAMND_CARDS = 22;
	public final static int HAND_ACTION_SHOW_NO_RECOMAMND_CARDS = 23;
	public static final int HAND_ACTION_SHOW_TOAST = 100;

	private ProgressDialog progressDialog;

	private Button pullBtn;
	/**
	 * Starts TRUE, but resetPullText flips it before reading it. The first call from
	 * fillStoreInfos therefore sees false and shows a long description truncated, with the down
	 * arrow.
	 */
	private boolean pulled = Boolean.TRUE;

	protected Merchant currentMerchant;
	/**
	 * Written by LoadHotItemInfosTask on its worker thread; the UI side gets the list through the
	 * HAND_ACTION_SHOW_HOT_ITEMS message object instead of reading this field.
	 */
	private List<Item> items;
	/**
	 * Holds the merchant check URL built when the shop logo is tapped; it is passed on to
	 * MerchantActivity.
	 */
	private String url;
	// 每张推荐卡（优惠券）的宽度
	private int recommandCardPicWidth = 0;
	// 每张推荐（优惠）券图片的高度
	private int recommandCouponPicHeight = 0;
	// 包邮券的高度
	private int recommandPostagePicHeight = 0;
	/**
	 * Set by computeBrandPicHeight in onCreate and applied to the shop logo's layout params in
	 * setStorePic.
	 */
	protected int brandPicHeight = 0;
	protected int brandPicWidth = 0;
	/**
	 * The distinct hot-item image views. The adapter and page listener map any pager position onto
	 * this list with position % size, so a few views serve every page. fillHotItems clears and
	 * refills it in place, and because the field is final the adapter always sees the current
	 * contents.
	 */
	protected final List<ImageView> pageViews = new ArrayList<ImageView>();

	/**
	 * Derived in computeViewpagerHeight as the pager width less 8dp; used as both sides of each
	 * hot-item ImageView.
	 */
	private int hotItemWidth = 0;
	protected int hotItemHeight = 0;

	// 整个页面显示的轮播控件的大小
	private int viewpagerWidth = 0;
	protected int viewpagerHeight = 0;

	/**
	 * Shared loader from the application; used for card, logo and hot-item images and destroyed in
	 * onDestroy.
	 */
	protected ImageLoader imageLoader;

	protected Button followBtn;

	protected TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	/**
	 * Alias of this activity for use inside anonymous listeners, where the follow button builds
	 * the "comefrom" class name from it.
	 */
	private Activity context = this;

	/**
	 * 热卖商品和推荐卡券的加载状态提示
	 */
	private TextView hotItemsLoadingStatus;
	private TextView recommandsLoadingStatus;
	/**
	 * Placeholder views: shown with a status text while loading or when nothing was found, and
	 * hidden once real items or cards are added.
	 */
	private View noItemsContent;
	private View noRecommandsContent;

	/**
	 * viewpager 左右导航
	 */
	protected View leftSlide;
	/**
	 * Carousel arrows; each click posts HAND_ACTION_HOTITEM_NEXT with the neighbouring index and
	 * sets autoPaused.
	 */
	protected View rightSlide;

	/**
	 * Formats card end dates as month and day, e.g. March 5 becomes "3月5日".
	 */
	protected SimpleDateFormat dateFormater = new SimpleDateFormat("M月d日");

	/**
	 * Binds the shop-logo click, which builds a merchant URL from the merchant's nick and opens
	 * MerchantActivity. The same extras go both on the intent and into the application under
	 * MerchantActivity's simple name, so the target can find them either way.
	 */
	public void disPlayClick() {
		shopLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TaobaoTopUtil taobaoTopUtil = new TaobaoTopUtil(getBaseContext());
				url = taobaoTopUtil.getMerchantCheckUrl(currentMerchant.getNick());
				Intent intent = new Intent(StoreDetailActivity.this, MerchantActivity.class);
				Bundle extras = new Bundle();
				extras.putString("merchantUrl", url);
				extras.putString("merchant", currentMerchant.getNick());
				// Records this class as the page to return to.
				extras.putSerializable("forward", StoreDetailActivity.class);
				getGarrezaApplication().UpdateExtras(MerchantActivity.class.getSimpleName(), extras);
				intent.putExtras(extras);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}

		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Logs the creation event under the stats tag before the activity is set up.
		Log.i("Baidu Mobstat", "StoreDetailActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set once the content is in place, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.store_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.store_detail_nav);
		getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);
		// Bound to the main looper so that messages sent from worker threads are handled on the UI
		// thread. It is created before initViews because the listeners set up there post to it.
		handler = new StoreDetailHandler(getMainLooper());
		// The three size computations fill the width and height fields that later layout code
		// reads, so they run before any view is populated.
		computeBrandPicHeight();
		computeRecommandCardPicHeight();
		computeViewpagerHeight();
		initViews();
		disPlayClick();
	}

	/**
	 * When opened from the ticker and no CardDetailActivity is still alive, back opens
	 * CouponActivity so the user lands on a real page. The flag is cleared before finishing in
	 * every case.
	 */
	public void onBackPressed() {
		if (fromTicker) {
			if (!getGarrezaApplication().hasOtherActivityAlive(CardDetailActivity.class.getSimpleName())) {
				Intent i = new Intent(this, CouponActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		}
		fromTicker = false;
		finish();
	}
	

	/**
	 * Looks up every view and attaches the listeners. It assumes the store_detail and custom title
	 * layouts are already set, and it creates the progress dialog and the card and item click
	 * listeners that later code reuses.
	 */
	private void initViews() {

		storeFlag = findViewById(R.id.store_flag);
		storeTitle = findViewById(R.id.store_title);
		shopLogo = findViewById(R.id.shop_logo);
		shopDesc = findViewById(R.id.shop_desc);
		shopName = findViewById(R.id.shop_name);
		followBtn = findViewById(R.id.follow_btn);

		followBtn.setOnClickListener(new OnClickListener() {

			// With no stored user, the tap leads to sign-in and records where to come back to.
			// With a user, it toggles the merchant in the application's followed-id set and
			// updates the button and toast at once. The server call then runs on a new thread with
			// CancelFollowTask or FollowTask.
			public void onClick(View v) {
				UserManager userManager = new UserManager();
				UserDO userDO = userManager.existsUser(getBaseContext());
				if (userDO == null) {
					Intent intent = new Intent(getBaseContext(), SigninActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable(GlobalSettings.SIGNIN_FORWARD_ACTIVITY, StoreDetailActivity.class);
					// Joins the package name and local class name into the class name that the
					// back button later resolves with Class.forName.
					extras.putString("comefrom", context.getPackageName() + "." + context.getLocalClassName());
					intent.putExtras(extras);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				} else {
					if (getGarrezaApplication().containMerchentIds(currentMerchant.getMerchantId())) {
						getGarrezaApplication().removeMerchantId(currentMerchant.getMerchantId());
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "取消关注成功 "));
						followBtn.setText("+ 关注");
						new Thread(new CancelFollowTask(currentMerchant.getMerchantId(), getGarrezaApplication(),
								userDO)).start();
					} else {
						getGarrezaApplication().addMerchantId(currentMerchant.getMerchantId());
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "关注商家成功 "));
						followBtn.setText("已关注");
						new Thread(new FollowTask(currentMerchant.getMerchantId(), getGarrezaApplication(), userDO))
								.start();
					}
				}
			}
		});

		hotItems = findViewById(R.id.hot_items);
		hotItemTitle = findViewById(R.id.hotitem_title);
		hotItemPrice = findViewById(R.id.hotitem_price);
		hotItemSaleNum = findViewById(R.id.hotitem_saled_num);
		hotItemsViewPager = findViewById(R.id.hotitems_viewpager);
		recommandCardsContainer = findViewById(R.id.card_recommand_container);

		// The hot-item caption and carousel stay hidden until HAND_ACTION_SHOW_HOT_ITEMS brings at
		// least one item.
		hotItemTitle.setVisibility(View.GONE);
		hotItems.setVisibility(View.GONE);
		hotItemPrice.setVisibility(View.GONE);
		hotItemSaleNum.setVisibility(View.GONE);

		leftSlide = findViewById(R.id.left_slide);
		leftSlide.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int cur = hotItemsViewPager.getCurrentItem();
				cur--;
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
				// Makes PageScrollTask skip its next tick, so an automatic advance does not follow
				// a manual move at once.
				autoPaused = true;
			}

		});

		rightSlide = findViewById(R.id.right_slide);
		rightSlide.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				int cur = hotItemsViewPager.getCurrentItem();
				cur++;
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
				autoPaused = true;
			}

		});

		imageLoader = getGarrezaApplication().getImageLoaderInstance();

		backIcon = findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// Any exception, including missing extras or a class name that does not
					// resolve, lands in the catch and simply finishes. Otherwise it goes to the
					// "comefrom" class, or to BrandWallActivity when none was given.
					String comefrom = getIntent().getExtras().getString("comefrom");
					if (comefrom != null) {
						Intent i = new Intent(getBaseContext(), Class.forName(comefrom));
						startActivity(i);
						overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
						finish();
					} else {
						Intent i = new Intent(getBaseContext(), BrandWallActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
						finish();
					}
				} catch (Exception ex) {
					finish();
				}

			}
		});

		systemShare = findViewById(R.id.system_share);
		systemShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is rebuilt on each tap; detailOclick must run after setContentView so
				// that its findViewById calls find the share buttons.
				shareDialog = new Dialog(StoreDetailActivity.this, R.style.share_dialog);
				shareDialog.setContentView(R.layout.detail_share);
				detailOclick();
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.show();
			}
		});

		// Shown only when LoadShopInfoTask has to fetch the merchant from the server, and
		// dismissed by the FRESH_SHOP_INFO or DISSMISS_PROGRESS_BAR messages.
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载数据...");

		pullBtn = findViewById(R.id.pull_text);
		pullBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The arrow button and the description text both toggle between the full and the
				// truncated description.
				resetPullText();
			}

		});

		shopDesc.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				resetPullText();
			}

		});

		noItemsContent = findViewById(R.id.no_items);
		noRecommandsContent = findViewById(R.id.no_recommands);
		hotItemsLoadingStatus = findViewById(R.id.hot_items_loading_status);
		recommandsLoadingStatus = findViewById(R.id.recommands_loading_status);
		cardStatus = findViewById(R.id.card_status);

		// Shared listeners: one instance handles clicks on every generated card view and every
		// hot-item image, reading the target from the view's tag.
		briefCardListener = new StoreBriefCardListener();
		taokeItemClickListener = new TaokeItemOnClickListener(this);
		scroller = findViewById(R.id.store_detail_scroller);

	}

	/**
	 * Binds the two share buttons in the current shareDialog. Both dismiss the dialog first.
	 * WeChat shares the app logo and download link when its app is installed and otherwise opens a
	 * market search. Weibo starts authorization, whose listener then calls ShareToWeiBo.
	 */
	protected void detailOclick() {

		View shareWeiXin = shareDialog.findViewById(R.id.weixin);
		View shareWeiBo = shareDialog.findViewById(R.id.sina_weibo);

		shareWeiXin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				shareDialog.dismiss();
				if (api.isWXAppInstalled()) {
					try {
						StatService.onEvent(getBaseContext(), "shareWeixin", "pass", 1);
						String imgUrl = GlobalConstant.updateFile.GARREZA_LOGO;
						String pageUrl = GlobalConstant.updateFile.UPDATE_SERVER;
						String msg = "#券搜搜Android 分亨一个购物省钱的好玩意儿,空余时间先领券，购物直接享优惠!  券搜搜下载地址: "
								+ GlobalConstant.updateFile.UPDATE_SERVER;
						ShareUtil shareUtil = new ShareUtil(api);
						shareUtil.shareToWX(imgUrl, pageUrl, msg, false);
						CustormToast.centerToast(StoreDetailActivity.this, 500, "感 谢您对券搜搜的支持！", getLayoutInflater());
					} catch (Exception ex) {
						System.out.println("WX WTF");
					}
				} else {
					// Falls back to the app market's search when WeChat is not installed.
					Uri uri = Uri.parse("market://search?q=pname:微信");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		shareWeiBo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				shareDialog.dismiss();
				StatService.onEvent(getBaseContext(), "shareSina", "pass", 1);
				mWeibo.authorize(StoreDetailActivity.this, new AuthDialogListener());

			}

		});
	}

	/**
	 * Receives the Weibo authorization result. On success it builds an access token from the
	 * returned token and expiry strings and shares at once; errors are only logged, and
	 * cancellation does nothing.
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			try {

				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);
				ShareToWeiBo();
			} catch (Exception e) {
			}
		}

		public void onCancel() {
		}

		public void onWeiboException(WeiboException e) {
			Log.e("card detail weibo share wbe", e.getMessage());
		}

		public void onError(WeiboDialogError e) {
			Log.e("card detail weibo share wbde", e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void ShareToWeiBo() {

		try {
			if (accessToken.isSessionValid()) {

				File file = new File(Environment.getExternalStorageDirectory(), "garreza/cache/sinaShare");
				if (!file.exists()) {
					file.mkdirs();
				}
				String picUrl = GlobalConstant.updateFile.GARREZA_LOGO;
				// 获取本地路径
				StatusesAPI api = new StatusesAPI(accessToken);
				// The cache file name is the part of the URL after the last slash, e.g.
				// ".../img/logo.png" gives "logo.png".
				File tupian = new File(file, picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.length()));
				if (!tupian.exists()) {
					URL url = new URL(picUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// The file is written only when the server answers 200; the loop copies
					// 1024-byte chunks until read returns 0 or -1.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(tupian);
						byte buffer[] = new byte[1024];
						int len = 0;
						while (true) {
							len = is.read(buffer);
							if (len <= 0)
								break;
							fos.write(buffer, 0, len);
						}
						is.close();
						fos.close();
					}
				}

				// The callbacks report back only through handler toasts, so they never touch views
				// directly.
				api.upload("#券搜搜Android# 分亨一个购物省钱的好玩意儿,空余时间先领券，购物直接享优惠!  券搜搜下载地址: "
						+ GlobalConstant.updateFile.UPDATE_SERVER, Uri.fromFile(tupian).getPath(), null, null,
						new RequestListener() {

							public void onIOException(IOException e) {
								Log.e("weibo share ioe", e.getMessage().toString());
							}

							public void onError(WeiboException e) {
								Log.e("weibo share wbe", e.getMessage());
								try {
									String mes = e.getMessage();
									JSONObject json;
									json = new JSONObject(mes);
									Integer err = (Integer) json.get("error_code");
									// The only Weibo error code given a user-facing toast; any
									// other code, or a message that is not JSON, is just logged.
									if (err == 20019) {
										handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "已经分享过了哟"));
									}
								} catch (Exception e1) {
									Log.e("weibo share json", e1.getMessage());
								}
							}

							public void onComplete(String response) {
								handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "感谢您对券搜搜的支持！"));
								Log.v("weibo share", response.getBytes().toString());
							}
						});
			}
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Flips pulled, then renders the description. A blank one, or one shorter than
	 * STORE_DETAIL_MAX_DESC_COUNT, is shown whole and the arrow hidden; isBlank short-circuits so
	 * null never reaches length(). A longer one is shown whole with the up arrow when pulled, or
	 * cut to the first STORE_DETAIL_MAX_DESC_COUNT characters plus "..." with the down arrow. Only
	 * long text gets the eight-space indent.
	 */
	protected void resetPullText() {
		pulled = !pulled;
		String desc = currentMerchant.getDescription();
		if (StringUtil.isBlank(desc) || desc.length() < GlobalConstant.GlobalSettings.STORE_DETAIL_MAX_DESC_COUNT) {
			shopDesc.setText(desc);
			pullBtn.setVisibility(View.GONE);
		} else {
			pullBtn.setVisibility(View.VISIBLE);
			if (pulled) {
				shopDesc.setText("        " + desc);
				pullBtn.setBackgroundResource(R.drawable.store_detail_desc_up);
			} else {
				desc = desc.substring(0, GlobalConstant.GlobalSettings.STORE_DETAIL_MAX_DESC_COUNT) + "...";
				shopDesc.setText("        " + desc);
				pullBtn.setBackgroundResource(R.drawable.store_detail_desc_down);
			}
		}
	}

	/**
	 * Splits the screen width into 32 units and makes the square pager 22 units wide. For example,
	 * 720px gives 22.5 × 22 = 495px; at density 2, hot items are then 495 − 16 = 479px square.
	 */
	private void computeViewpagerHeight() {
		float basePw = DisplayUtil.getDisplayWidth(this) / 32f;
		viewpagerWidth = (int) (basePw * 22);
		viewpagerHeight = viewpagerWidth;
		hotItemWidth = viewpagerWidth - DisplayUtil.dip2px(getBaseContext(), 8);
		hotItemHeight = hotItemWidth;
	}

	/**
	 * Runs the merchant lookup on every resume; freshShopInfos skips the reload when the same
	 * merchant is already shown.
	 */
	public void onResume() {
		super.onResume();
		freshShopInfos();

	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * getLong returns 0 for a missing key, so the autoboxed id is never null, and the id > 0 check
	 * is what skips a missing id. On the first call currentMerchant is null, so the comparison
	 * throws; the empty catch swallows it and loading goes on. For the same merchant, it only
	 * rewinds the pager to item 0.
	 */
	private void freshShopInfos() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Long merchantId = extras.getLong("merchantId");
			if (merchantId != null && merchantId > 0) {
				try {
					if (merchantId.equals(currentMerchant.getMerchantId())) {
						try {
							hotItemsViewPager.setCurrentItem(0);
						} catch (Throwable t) {
						}
						return;
					}
				} catch (Exception ex) {

				}
				new Thread(new LoadShopInfoTask(merchantId)).start();
			}
		}
	}

	/**
	 * 根据显示分辨率来计算商家图标的高度
	 */
	private void computeBrandPicHeight() {
		float pw = (DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(getBaseContext(), 73)) / 3f;
		float ratio = 4.0f / 3.0f;
		brandPicHeight = (int) (pw / ratio);
		brandPicWidth = (int) pw;
	}

	/**
	 * 将卡片加入到容器中
	 * 
	 * @param briefCards
	 */
	public void addCardsToContainer(List<BriefCard> briefCards) {
		// Only the first card's end date decides the "结束领取" label, and only when it is at or
		// before now. Existing card views are removed before adding, so a repeated call replaces
		// rather than appends. A null or empty list shows the no-cards placeholder instead.
		if (briefCards != null && briefCards.size() > 0) {
			Date end = briefCards.get(0).getEndDate();
			if (end.getTime() <= System.currentTimeMillis()) {
				cardStatus.setText("结束领取");
			}
			noRecommandsContent.setVisibility(View.GONE);
			recommandCardsContainer.removeAllViews();
			for (BriefCard briefCard : briefCards) {
				recommandCardsContainer.addView(genSingleCard(briefCard));
			}
		} else {
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMAMND_CARDS));
		}
	}

	/**
	 * Coupon cards get the coupon height and every other type gets the postage height, while both
	 * use the same width. The picture loads through ImageSizeUtil.GetImgSize160 as a background,
	 * and any failure is only logged.
	 */
	private void setCardPic(View cardView, BriefCard card) {
		try {
			if (card != null) {
				LinearLayout picView = cardView.findViewById(R.id.profile_card_pic);
				LayoutParams params = (LayoutParams) picView.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					picView.setLayoutParams(params);
				}
				if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
					params.height = recommandCouponPicHeight;
				} else {
					params.height = recommandPostagePicHeight;
				}
				params.width = recommandCardPicWidth;
				imageLoader.loadBgImage(picView, ImageSizeUtil.GetImgSize160(card.getOriginalPicUrl()), true, handler);
			}
		} catch (Exception ex) {
			Log.e("storeDetail", ex.getMessage());
		}
	}

	private void setCardPriceOrPostageTime(View cardView, BriefCard card) {
		TextView textView = cardView.findViewById(R.id.profile_card_price_or_postage_time);
		// Coupons show their denomination converted by GarrezaPriceUtil. Other cards show a usage
		// count, where a null or zero total count is displayed as unlimited.
		if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
			textView.setText(getResources().getString(R.string.profile_card_price)
					+ GarrezaPriceUtil.convert(card.getDenomination()) + "元");
		} else {
			if (card.getTotalCount() != null) {
				if (card.getTotalCount() == 0) {
					textView.setText("包邮次数：无限");
				} else
					textView.setText("包邮次数：" + card.getTotalCount() + "次");
			} else {
				textView.setText("包邮次数：无限");
			}
		}
	}

	/**
	 * Inflates one card without a parent and tags it with its BriefCard so that
	 * StoreBriefCardListener can read it. An exception part way through still returns the partly
	 * filled view. A date that fails to format leaves the deadline suffix empty.
	 */
	private View genSingleCard(BriefCard card) {
		View v = getLayoutInflater().inflate(R.layout.single_card, null);
		try {
			v.setTag(card);
			v.setOnClickListener(briefCardListener);
			View cardView = v.findViewById(R.id.profile_single_card);
			setCardPic(cardView, card);
			setCardPriceOrPostageTime(cardView, card);

			if (card.getCardType() == GarrezaCardCode.POSTAGE.getCode()) {
				View corner = v.findViewById(R.id.postcard_corner);
				corner.setVisibility(View.VISIBLE);
			}

			TextView validDeadline = cardView.findViewById(R.id.profile_card_valid_deadline);
			String deadline = "";
			try {
				deadline = dateFormater.format(card.getEndDate());
			} catch (Exception ex) {

			}
			validDeadline.setText(getResources().getString(R.string.profile_card_valid_deadline) + deadline);

			TextView useCondition = cardView.findViewById(R.id.profile_card_use_condition);
			useCondition.setText(getResources().getString(R.string.profile_card_use_condition) + "满"
					+ GarrezaPriceUtil.convertMoneyCondition(card) + "元使用");

			TextView storeName = cardView.findViewById(R.id.profile_card_store_name);
			storeName.setText(getResources().getString(R.string.profile_card_store_name) + card.getMerchant());
		} catch (Exception ex) {
		}
		return v;
	}

	private TaokeItemOnClickListener taokeItemClickListener;

	/**
	 * Builds one ImageView per item that has a picture URL, skipping blank ones, and tags each
	 * with its Item for the click and page listeners. It returns null, not an empty list, when
	 * items is null or empty.
	 */
	public List<ImageView> getHotItemImageViews(List<Item> items) {
		List<ImageView> imageViews = null;
		if (items != null && items.size() > 0) {
			imageViews = new ArrayList<ImageView>();
			int index = 0;
			for (Item item : items) {
				if (StringUtil.isBlank(item.getItemPicUrl())) {
					continue;
				}
				ImageView imageView = new ImageView(this);
				imageView.setTag(item);
				imageView.setOnClickListener(taokeItemClickListener);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hotItemWidth, hotItemHeight);
				imageView.setLayoutParams(params);
				if (index == 0) {
					new Thread(new LoadPicTask(imageView, item.getItemPicUrl())).start();
					setHotItemTitle(item);
				}
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageView);
			}
		}
		return imageViews;
	}

	/**
	 * Fills the caption with the item name, cut to HOT_ITEM_TITLE_LEN characters (a blank name
	 * shows nothing), plus its price and sales volume.
	 */
	private void setHotItemTitle(Item item) {
		if (item != null) {
			String itemName = item.getItemName();
			if (StringUtil.isBlank(itemName)) {
				itemName = "";
			} else if (itemName.length() > GlobalConstant.GlobalSettings.HOT_ITEM_TITLE_LEN) {
				itemName = itemName.substring(0, GlobalConstant.GlobalSettings.HOT_ITEM_TITLE_LEN);
			}
			hotItemTitle.setText(itemName);
			hotItemPrice.setText("￥" + item.getItemPrice());
			hotItemSaleNum.setText("热销：" + item.getVolume() + "件");
		}
	}

	/**
	 * Starts the card load first, which later chains the hot-item load, then fills the header on
	 * the UI thread. This runs from the handler, so currentMerchant is already set when the worker
	 * reads it.
	 */
	protected void fillStoreInfos() {
		new Thread(new LoadRunningCardTask(currentMerchant.getMerchantId())).start();
		setStoreTitle(currentMerchant.getNick());
		setStorePic(currentMerchant);
		shopName.setText(currentMerchant.getNick());
		setStoreFlag();
		initFollowStatus();
		resetPullText();
	}

	private void setStoreFlag() {
		try {
			// A null shop type throws, and the catch leaves the flag image as it was; otherwise
			// one of two flag drawables is chosen.
			if (currentMerchant.getShopType().equals(GarrezaShopTypeCode.SHOP.getCode())) {
				storeFlag.setImageResource(R.drawable.common_tmall);
			} else {
				storeFlag.setImageResource(R.drawable.common_tao);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Names over 15 characters are cut to 12 plus "...". A 16-character name therefore shows as 15
	 * characters, while a 15-character name stays whole.
	 */
	private void setStoreTitle(String merchantName) {
		String s = merchantName;
		if (!StringUtil.isBlank(merchantName) && merchantName.length() > 15) {
			s = merchantName.substring(0, 12) + "...";
		}
		storeTitle.setText(s);
	}

	/**
	 * Reads the application's followed-id set, so the label matches any earlier follow toggled on
	 * this or another page.
	 */
	private void initFollowStatus() {
		if (getGarrezaApplication().containMerchentIds(currentMerchant.getMerchantId())) {
			followBtn.setText("已关注");
		} else {
			followBtn.setText("+ 关注");
		}
	}

	/**
	 * Sizes the logo from the computed brand dimensions, reusing existing params when present. It
	 * clears the old background first so that a previous merchant's logo does not show while the
	 * new one loads.
	 */
	private void setStorePic(Merchant merchant) {
		LayoutParams params = (LayoutParams) shopLogo.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(brandPicWidth, brandPicHeight);
			shopLogo.setLayoutParams(params);
		} else {
			params.width = brandPicWidth;
			params.height = brandPicHeight;
		}
		shopLogo.setBackgroundDrawable(null);
		imageLoader.loadBgImage(shopLogo, merchant.getBrandPicUrl(), true, handler);
	}

	/**
	 * Replaces pageViews and installs a new adapter and page listener. It starts at position 100
	 * so there are pages to the left, then posts cur + 1 to advance one page; with three views,
	 * position 100 maps to index 1.
	 */
	public void fillHotItems(List<Item> items) {
		List<ImageView> imageViews = getHotItemImageViews(items);
		if (items != null && imageViews.size() > 0) {
			pageViews.clear();
			pageViews.addAll(imageViews);
			hotItemsViewPager.setAdapter(new LoopablePagerAdapter());
			hotItemsViewPager.setOnPageChangeListener(new HotItemPageChangeListener());
			try {
				hotItemsViewPager.setCurrentItem(100);
				int cur = hotItemsViewPager.getCurrentItem();
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur + 1));
			} catch (Throwable t) {
			}
			// Stops the outer ScrollView from intercepting down, move and up events, so horizontal
			// swipes reach the pager; returning false lets the pager still handle them.
			hotItemsViewPager.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_UP) {
						scroller.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
		}
	}

	protected class HotItemPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Maps the endless position back to a view with modulo and shows its item's caption. For
		 * example, position 101 with three views gives index 2. Errors, including an empty list,
		 * are swallowed.
		 */
		public void onPageSelected(int position) {

			try {
				int index = position % pageViews.size();
				ImageView iv = pageViews.get(index);
				Item item = (Item) iv.getTag();
				setHotItemTitle(item);
			} catch (Throwable t) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing this flag ends the PageScrollTask loop after its current sleep.
		pageAutoScroll = Boolean.FALSE;
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}

	/**
	 * Detaches the bitmap from the view before recycling it. A background that is null or not a
	 * BitmapDrawable throws in the cast or the getBitmap call, and the catch ignores it.
	 */
	private void recycleBackGround(View view) {
		try {
			BitmapDrawable bd = (BitmapDrawable) view.getBackground();
			Bitmap bm = bd.getBitmap();
			view.setBackgroundDrawable(null);
			if (bm != null) {
				if (!bm.isRecycled()) {
					bm.recycle();
					System.out.println("StoreDetail-recylePic-回收");
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the carousel can scroll without an end. Each position
	 * reuses the view at position % pageViews.size(), and the old View-based callbacks are the
	 * ones overridden.
	 */
	protected class LoopablePagerAdapter extends PagerAdapter {

		/** Try to release all pictures after destroyed */
		@Override
		public void destroyItem(View collection, int position, Object object) {
			try {
				// Recycles the background of the pager child found at the given position; any
				// failure is ignored.
				ImageView iv = (ImageView) ((ViewPager) collection).getChildAt(position);
				recycleBackGround(iv);
			} catch (Throwable th) {
			}
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		// Note: this method will run in UI thread
		public Object instantiateItem(View container, int position) {
			ImageView view = null;
			try {
				if (pageViews != null && pageViews.size() > 0) {
					// The same ImageView serves every position with the same remainder. Its bitmap
					// is cleared and a LoadPicTask reloads the picture on a new thread, after
					// which the handler sets it as the background.
					int index = position % pageViews.size();
					view = pageViews.get(index);
					Item tag = (Item) view.getTag();
					if (view != null) {
						view.setImageBitmap(null);
						new Thread(new LoadPicTask(view, tag.getItemPicUrl())).start();
						((ViewPager) container).addView(view, 0);
					}
				}
			} catch (Throwable t) {
			}
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	/**
	 * Posts the loading state, asks the server for HOT_ITEM_PAGE_SIZE items of this merchant, and
	 * joins their ids for a click-URL lookup. An unsuccessful response, an empty result or any
	 * exception posts the no-hot-items state.
	 */
	private class LoadHotItemInfosTask implements Runnable {

		private String merchant;

		public LoadHotItemInfosTask(String merchant) {
			this.merchant = merchant;

		}

		public void run() {
			if (!StringUtil.isBlank(merchant)) {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOADING_HOT_ITEMS));
				try {
					MobileGetHotItemsRequest request = new MobileGetHotItemsRequest();
					request.setItemCount(GlobalConstant.PAGE_SIZE.HOT_ITEM_PAGE_SIZE);
					request.setMerchant(merchant);
					GarrezaDefaultClient garrezaClient = new GarrezaDefaultClient();
					MobileGetHotItemsResponse response = garrezaClient.execute(request);
					if (response.isSuccess()) {
						items = response.getItems();
						if (items != null && items.size() > 0) {
							// Item ids are joined with trailing commas and the last comma is cut
							// off. For example, ids 11, 12 and 13 become "11,12,13" before being
							// passed to getItemsClickUrl.
							String ids = "";
							if (items != null) {
								for (Item item : items) {
									ids += item.getItemId() + ",";

								}
							}
							TaobaoTopUtil taobaoTopUtil = new TaobaoTopUtil(getBaseContext());
							items = taobaoTopUtil.getItemsClickUrl(items, ids.substring(0, ids.length() - 1));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_HOT_ITEMS, items));
						} else {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_HOT_ITEMS));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_HOT_ITEMS));
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage());
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_HOT_ITEMS));
				}
			}
		}
	}

	/**
	 * Turns the item URL into its 200-size form in the constructor, then fetches the bitmap on the
	 * worker thread. It hands the bitmap and target view to the handler, which applies them on the
	 * UI thread. With a blank URL or a null bitmap, nothing is posted.
	 */
	private class LoadPicTask implements Runnable {

		private ImageView imageView;
		private String url;

		public LoadPicTask(ImageView imageView, String url) {
			this.imageView = imageView;
			if (!StringUtil.isBlank(url)) {
				this.url = ImageSizeUtil.GetImgSize200(url);
			}
		}

		public void run() {
			if (!StringUtil.isBlank(url)) {
				Bitmap bm = imageLoader.getImage(url, true);
				if (bm != null) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_HOTITEM_PIC, new NetView(bm, imageView)));
				}
			}
		}
	}

	/**
	 * The single place where worker results reach the views; each case casts msg.obj to the type
	 * its sender put there.
	 */
	private class StoreDetailHandler extends Handler {

		public StoreDetailHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HAND_ACTION_ADD_HOTITEM_PIC:
				try {
					NetView nv = (NetView) msg.obj;
					ImageView iv = (ImageView) nv.getView();
					// Sets the picture as the view's background rather than its image, which is
					// why recycleBackGround reads the background.
					iv.setBackgroundDrawable(new BitmapDrawable(nv.getBitmap()));
				} catch (Exception e) {
					System.out.println(e);
				}
				break;
			case HAND_ACTION_SHOW_HOT_ITEMS:
				List<Item> items = (List<Item>) msg.obj;
				if (items != null && items.size() > 0) {
					hotItems.setVisibility(View.VISIBLE);
					hotItemTitle.setVisibility(View.VISIBLE);
					hotItemPrice.setVisibility(View.VISIBLE);
					hotItemSaleNum.setVisibility(View.VISIBLE);
					noItemsContent.setVisibility(View.GONE);
					fillHotItems(items);
				}
				break;
			case HAND_ACTION_FRESH_SHOP_INFO:
				Merchant merchant = (Merchant) msg.obj;
				// This is the only place currentMerchant is assigned. Dismissing the progress
				// dialog is also reached when the merchant came from the local store and the
				// dialog was never shown.
				currentMerchant = merchant;
				fillStoreInfos();
				progressDialog.dismiss();
				break;
			case HAND_ACTION_DISSMISS_PROGRESS_BAR:
				progressDialog.dismiss();
				break;
			case HAND_ACTION_SHOW_PROGRESS_BAR:
				progressDialog.show();
				break;
			case HAND_ACTION_ADD_RUNNING_CARDS:
				List<BriefCard> briefCards = (List<BriefCard>) msg.obj;
				addCardsToContainer(briefCards);
				System.out.println("StoreDetail-卡券信息填充完毕");
				break;
			case HAND_ACTION_HOTITEM_NEXT:
				// Moves the pager only when there are at least two views, so a single hot item
				// stays still.
				if (pageViews != null && pageViews.size() > 1) {
					try {
						int cur = (Integer) msg.obj;
						hotItemsViewPager.setCurrentItem(cur);
					} catch (Throwable t) {
					}
				}
				break;
			case HAND_ACTION_SHOW_LOADING_HOT_ITEMS:
				hotItemsLoadingStatus.setText("正在加载中...");
				noItemsContent.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_NO_HOT_ITEMS:
				hotItemsLoadingStatus.setText("没有找到热卖单品哦");
				noItemsContent.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_LOADING_RECOMAMND_CARDS:
				recommandsLoadingStatus.setText("正在加载中...");
				noRecommandsContent.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_NO_RECOMAMND_CARDS:
				recommandsLoadingStatus.setText("即将发券");
				noRecommandsContent.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_TOAST:
				String hint = (String) msg.obj;
				CustormToast.centerToast(StoreDetailActivity.this, 500, hint, getLayoutInflater());
				break;
			}
		}

	}

	/**
	 * Posts the loading state, then fetches this merchant's running cards. Non-empty results go to
	 * the container, while an empty list or a failed response shows the no-cards state. In every
	 * path that gets past the id check, exactly one hot-item load is started afterwards.
	 */
	private class LoadRunningCardTask implements Runnable {

		private long merchantId;

		public LoadRunningCardTask(long merchantId) {
			this.merchantId = merchantId;
		}

		public void run() {
			if (merchantId > 0) {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOADING_RECOMAMND_CARDS));
				MobileGetMerchantCardRequest request = new MobileGetMerchantCardRequest();
				request.setMerchantId(merchantId);
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetMerchantCardResponse response = client.execute(request);
				if (response.isSuccess()) {
					List<BriefCard> cards = response.getBriefCards();
					if (cards.size() > 0) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_RUNNING_CARDS, cards));
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMAMND_CARDS));
						new Thread(new LoadHotItemInfosTask(currentMerchant.getNick())).start();
						return;
					}
				} else {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMAMND_CARDS));
				}
				new Thread(new LoadHotItemInfosTask(currentMerchant.getNick())).start();
			}
		}
	}

	/**
	 * Looks the merchant up in the local store first. If it is absent, it shows the progress
	 * dialog, fetches the merchant from the server and stores it locally before posting it. A
	 * failed response shows the server's error message as a toast.
	 */
	private class LoadShopInfoTask implements Runnable {

		private long merchantId;

		public LoadShopInfoTask(long merchantId) {
			this.merchantId = merchantId;
		}

		public void run() {
			if (merchantId > 0) {
				MerchantManager merchantManager = new MerchantManager();
				Merchant merchant = merchantManager.getMerchantByMerchantId(merchantId, getBaseContext());
				if (merchant != null) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_FRESH_SHOP_INFO, merchant));
				} else {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
					MobileGetMerchantDetailRequest request = new MobileGetMerchantDetailRequest();
					request.setMerchantId(merchantId);
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileGetMerchantDetailResponse response = client.execute(request);
					if (response.isSuccess()) {
						merchant = response.getMerchant();
						if (merchant == null) {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
						} else {
							merchantManager.insertMerchantRecord(merchant, getBaseContext());
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_FRESH_SHOP_INFO, merchant));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
					}
				}
			}
		}
	}

	private class StoreBriefCardListener implements OnClickListener {

		/**
		 * Opens CardDetailActivity for the tagged card and forces a fresh detail load. As with the
		 * logo click, the extras are also stored in the application under the target's simple
		 * name.
		 */
		public void onClick(View v) {

			BriefCard card = (BriefCard) v.getTag();
			Intent intent = new Intent(getBaseContext(), CardDetailActivity.class);
			Bundle extras = new Bundle();
			extras.putLong("cardId", card.getCardId());
			extras.putBoolean(GlobalConstant.GlobalSettings.FORCE_UPDATE_CARD_DETAIL, true);
			extras.putString("comefrom", extras.getString("comefrom"));
			intent.putExtras(extras);
			getGarrezaApplication().UpdateExtras(CardDetailActivity.class.getSimpleName(), extras);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		}

	}

	@Override
	protected void onStop() {
		// Finishing on every stop means that leaving for any other screen, such as card detail or
		// merchant, ends this page. Coming back creates a new instance, which reloads through
		// onResume.
		super.onStop();
		finish();
	}

	/**
	 * Loops every 3 seconds while pageAutoScroll is true, advancing one page unless pause is set.
	 * After a manual arrow click, autoPaused makes it skip one tick and clears the flag.
	 * Exceptions during the sleep or the read are ignored.
	 */
	protected class PageScrollTask implements Runnable {
		public void run() {
			while (pageAutoScroll) {
				try {
					Thread.sleep(3000);
					if (!pause) {
						if (autoPaused) {
							autoPaused = Boolean.FALSE;
							continue;
						}
						int cur = hotItemsViewPager.getCurrentItem();
						cur++;
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Flags shared between the UI thread and PageScrollTask: onDestroy clears pageAutoScroll, and
	 * the arrow clicks set autoPaused.
	 */
	private boolean pageAutoScroll = Boolean.TRUE;
	private boolean pause = Boolean.FALSE;
	private boolean autoPaused = Boolean.FALSE;

	/**
	 * Fits two cards per row after 40dp of margins, less 15px each. For example, 720px at density
	 * 2 gives (720 − 80) / 2 − 15 = 305px. Coupon and postage heights come from
	 * ResolutionUtil.getHeightByWidth with a different ratio for each type.
	 */
	private void computeRecommandCardPicHeight() {
		float pw = (DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(getBaseContext(), 40)) / 2f - 15;
		recommandCouponPicHeight = ResolutionUtil.getHeightByWidth(1.2865497f, pw);
		recommandPostagePicHeight = ResolutionUtil.getHeightByWidth(640 / 448f, pw);
		recommandCardPicWidth = (int) pw;
	}

}

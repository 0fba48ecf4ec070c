/*
 * Shows the full details of one coupon or free-shipping card, named by the "cardId" intent extra,
 * with a carousel of the merchant's hot items and a list of recommended cards below it. onResume
 * calls dealCardDetailData, which starts LoadCardDetailTask on a worker thread; that task reads
 * the local CardDetailManager store or the network and posts the result to CardDetailHandler. On
 * the main looper the handler stores currentCardDetail and calls fillCardInfos, which starts
 * LoadHotItemInfosTask; that task in turn starts LoadHotRecommandInfosTask. The background tasks
 * report back only through handler messages, so the views are changed on the main looper.
 * currentCardDetail, imageLoader and pageViews are shared by the tasks, the listeners and the
 * pager adapter.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.CardDetailManager;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.NetView;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.ImageUtil;
import com.solmevel.garreza.mobile.util.GarrezaPriceUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.solmevel.garreza.mobile.util.ShareUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.util.TaobaoTopUtil;
import com.solmevel.garreza.mobile.widgets.CancelFavTask;
import com.solmevel.garreza.mobile.widgets.CustormToast;
import com.solmevel.garreza.mobile.widgets.FavTask;
import com.solmevel.garreza.mobile.widgets.ImageLoader;
import com.solmevel.garreza.mobile.widgets.TakeTask;
import com.solmevel.garreza.mobile.widgets.TaokeItemOnClickListener;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.code.GarrezaPayCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.CardDetail;
import com.garreza.api.domain.Item;
import com.garreza.api.request.MobileGetCardDetailRequest;
import com.garreza.api.request.MobileGetHotItemsRequest;
import com.garreza.api.request.MobileGetRecommendationNewRequest;
import com.garreza.api.response.MobileGetCardDetailResponse;
import com.garreza.api.response.MobileGetHotItemsResponse;
import com.garreza.api.response.MobileGetRecommendationResponse;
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
 * Activity for one card's detail page. A card chosen from its recommendation list reloads this
 * same instance instead of starting a new one.
 */
public class CardDetailActivity extends BaseActivity {
	
	/**
	 * Message codes that CardDetailHandler switches on. Worker threads and listeners send them so
	 * that views are only touched on the main looper.
	 */
	public final static int HAND_ACTION_ADD_RECOMMAND_CARDS = 11;
	public final static int HAND_ACTION_SHOW_PROGRESS_BAR = 12;
	public final static int HAND_ACTION_DISSMISS_PROGRESS_BAR = 13;
	public final static int HAND_ACTION_ADD_CURRENT_CARD_DETAIL = 14;
	public final static int HAND_ACTION_SHOW_HOT_ITEMS = 16;
	public final static int HAND_ACTION_HOTITEM_NEXT = 17;
	public final static int HAND_ACTION_ADD_HOTITEM_PIC = 18;
	public final static int HAND_ACTION_SHOW_NO_HOT_ITEMS = 19;
	public final static int HAND_ACTION_SHOW_NO_RECOMMAND_CARDS = 20;
	public final static int HAND_ACTION_SHOW_LOADING_HOT_ITEMS = 21;
	public final static int HAND_ACTION_SHOW_LOADING_HOT_RECOMMANDS = 22;
	public final static int HAND_ACTION_TAKING_CARDS = 23;
	public final static int HAND_ACTION_TAKED_CARDS = 24;
	public final static int HAND_ACTION_NOT_TAKED_CARDS = 25;
	public final static int HAND_ACTION_SHARE_WEIXIN = 26;
	/**
	 * The message object for this code must be the String to show in the centred toast.
	 */
	public final static int HAND_ACTION_SHOW_TOAST = 100;
	
	/**
	 * Size of the main card picture in pixels, set by computeCardPicHeight in onCreate and applied
	 * in setCardDetailPic. Postage cards use the taller height.
	 */
	private int cardPicWidth = 0;
	private int couponCardPicHeight = 0;
	protected int postageCardPicHeight = 0;
	
	/**
	 * Size of each recommended-card thumbnail, set by computeRecommandCardPicHeight and applied in
	 * setCardPic.
	 */
	private int recommandCardPicWidth = 0;
	private int recommandCouponPicHeight = 0;
	private int recommandPostagePicHeight = 0;
	
	/**
	 * Pager and hot-item image sizes in pixels, set by computeViewpagerHeight before initViews
	 * reads them.
	 */
	private int hotItemWidth = 0;
	protected int hotItemHeight = 0;
	private int viewpagerWidth = 0;
	protected int viewpagerHeight = 0;
	
	private TextView title;
	private TextView denominationAndCondition;
	private TextView deadlineAndLikedStatus;
	private TextView useDesc;
	private TextView storeName;
	private Button gotoStore;
	private Dialog pressDialog;
	private TextView dialogText;
	
	private View goToShop;
	private View useDescArrowStatus;
	private TextView useDescText;
	private LinearLayout pic;
	
	protected LinearLayout hotItems;
	
	protected View noItemsBlankContent;
	
	protected ViewPager hotItemsViewPager;
	
	protected TextView hotItemTitle;
	protected TextView hotItemPrice;
	protected TextView hotItemSaleNum;
	private TextView hotItemsLoadingStatus;
	protected View leftSlide;
	protected View rightSlide;
	
	private View noRecommandCards;
	private TextView recommandsLoadingStatus;
	/**
	 * Views behind the looping hot-item pager. Pager positions map to entries by position modulo
	 * size. clearBeforeDatas empties the list and fillHotItems refills it.
	 */
	protected final List<ImageView> pageViews = new ArrayList<ImageView>();
	private LinearLayout recommandCardsContainer;
	
	/**
	 * Stays null until the first HAND_ACTION_ADD_CURRENT_CARD_DETAIL message arrives. The click
	 * listeners check it for null before they act.
	 */
	private CardDetail currentCardDetail = null;
	private ScrollView scroller;
	protected TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_TOP_APP_KEY");
	/**
	 * Created in initViews on the main looper. Anything that sends a message must therefore run
	 * after initViews.
	 */
	private Handler handler;
	private LinearLayout takeCard;
	private TextView takeText;
	private LinearLayout likeCard;
	private LinearLayout likeStatus;
	//bitmap内存管理
	private ImageLoader imageLoader;
	
	/**
	 * Formats the end dates of recommended cards in genSingleCard.
	 */
	protected SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy年M月d日");
	
	private CardDetailBriefCardListener briefCardListener;
	private LinearLayout backIcon;
	private AlertDialog ad;
	
	private Dialog dialog;
	
	/**
	 * Written by LoadHotItemInfosTask on its worker thread, after which the item list is handed to
	 * the handler as the message object.
	 */
	private List<Item> items;
	private TaokeItemOnClickListener taokeItemClickListener;
	
	/**
	 * Holds the merchant check URL last built by the go-to-store click.
	 */
	public String url = "";
	Boolean isb = true;
	/**
	 * Prefix put before every line of the usage description. newLine separates those lines.
	 */
	public String hinter = "?   ";
	private String newLine = "\r\n";
	private SimpleDateFormat formater = new SimpleDateFormat("yyyy年M月d日");
	/**
	 * Flags read by PageScrollTask. autoPaused makes it skip one tick after a manual arrow click.
	 * pageAutoScroll ends its loop and is cleared in onDestroy. pause is set in onPause and
	 * cleared in onResume.
	 */
	private boolean autoPaused = false;
	private boolean pageAutoScroll = true;
	private boolean pause = false;
	
	private LinearLayout systemShare;
	private Dialog shareDialog; 
	
	/**
	 * Remaining-time text written by fillCardInfos. initTakeAndLikeStatus checks whether it ends
	 * with the ended marker, so it must be set first.
	 */
	private String deadlineDesc = "";
	
	/**
	 * Recommended cards sit two per row. The screen width minus 40dp is halved, and 15px more is
	 * taken off. For example, a 720px screen at density 2 gives (720 - 80) / 2 - 15 = 305px wide,
	 * and each card type's ratio turns that width into a height.
	 */
	private void computeRecommandCardPicHeight() {
		int width = DisplayUtil.getDisplayWidth(this);
		float ppwidth = (width - DisplayUtil.dip2px(getBaseContext(), 40)) / 2.0f;
		ppwidth -= 15;
		recommandCouponPicHeight = ResolutionUtil.getHeightByWidth(1.2865497f, ppwidth);
		recommandPostagePicHeight = ResolutionUtil.getHeightByWidth(1.4285715f, ppwidth);
		recommandCardPicWidth = (int)ppwidth;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "CardDetailActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.card_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.card_detail_nav);
		getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);
		computeCardPicHeight();
		computeRecommandCardPicHeight();
		computeViewpagerHeight();
		initViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pause = true;
	}
	
	/**
	 * Handles taps on recommended cards. genSingleCard sets each card view's tag to its BriefCard.
	 * Views without a card, and any failure, are ignored.
	 */
	private class CardDetailBriefCardListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
					BriefCard card = (BriefCard)v.getTag();
					if (card != null) {
						// Opens the clicked recommended card in this same activity. The old
						// content is cleared first, but currentCardDetail keeps the old card until
						// the new one arrives. The intent takes the new id, so onResume keeps it.
						clearBeforeDatas();
						getIntent().putExtra("cardId", card.getCardId());
						new Thread(new LoadCardDetailTask(card.getCardId())).start();
					}
				
			} catch (Throwable e) {
				
			}
			
		}
	}
	
	/**
	 * Builds one recommended-card view: it is tagged for the click listener, sized and given its
	 * image, and then its price, deadline, condition and merchant texts are filled. If inflating
	 * fails the result is null, and addCardsToContainer skips it. A failure later on returns the
	 * view as far as it was filled.
	 */
	private View genSingleCard(BriefCard card) {
		View v = null;
		 try {
			 v = getLayoutInflater().inflate(R.layout.single_card, null);
			 v.setTag(card);
			 v.setOnClickListener(briefCardListener);
			 View cardView = v.findViewById(R.id.profile_single_card);
			 setCardPic(cardView, card);
			 if (card.getCardType() == GarrezaCardCode.POSTAGE.getCode()) {
				 v.findViewById(R.id.postcard_corner).setVisibility(View.VISIBLE);
			 }
				 
			 setCardPriceOrPostageTime(cardView, card);
			 TextView validDeadline = cardView.findViewById(R.id.profile_card_valid_deadline);
			 String deadline = "";
			 // If the end date cannot be formatted, the deadline text is still set, with an empty
			 // date.
			 try{
				 deadline = dateFormater.format(card.getEndDate()); 
			 }catch(Exception e){
			 }
			 
			 validDeadline.setText("有效期至：" + deadline);
			 TextView useCondition = cardView.findViewById(R.id.profile_card_use_condition);
			// The condition helper returns 无 when there is no spending threshold. Otherwise the
			// amount is wrapped into a "spend N yuan" phrase.
			if("无".equals(GarrezaPriceUtil.convertMoneyCondition(card))){
				useCondition.setText("使用条件：无");
			}else{
				useCondition.setText("使用条件：满" + GarrezaPriceUtil.convertMoneyCondition(card)+"元使用");
			}
			 TextView sn = cardView.findViewById(R.id.profile_card_store_name);
			 sn.setText("发券商家：" + card.getMerchant());
		 } catch (Throwable e) {
			 
		 }
		 return v;
	}
	
	
	/**
	 * Resets the page before another card is shown: it collapses the description, drops the
	 * recommendations, hot items and main picture, and scrolls to the top. The imageLoader field
	 * is given the application's loader first, and only then is the previous one destroyed.
	 */
	public void clearBeforeDatas() {
		useDescText.setVisibility(View.GONE);
		useDescArrowStatus.setBackgroundResource(R.drawable.card_detail_clicktodown);
		recommandCardsContainer.removeAllViews();
		hotItemsViewPager.removeAllViews();
		pic.setBackgroundDrawable(null);
		ImageLoader old = imageLoader;
		imageLoader = getGarrezaApplication().getImageLoaderInstance();
		if (old != null) {
			old.destroy();
		}
		
		pageViews.clear();
		hotItems.setVisibility(View.GONE);
		hotItemTitle.setVisibility(View.GONE);
		hotItemPrice.setVisibility(View.GONE);
		hotItemSaleNum.setVisibility(View.GONE);
		scroller.scrollTo(0, 0);
	}
	
	/**
	 * Detaches the background before recycling its bitmap, so the view is never left drawing a
	 * recycled bitmap. Any failure is swallowed, such as a background that is not a
	 * BitmapDrawable, or none at all.
	 */
	private void recycleBackGround(View view) {
		try {
			BitmapDrawable bd = (BitmapDrawable)view.getBackground();
			Bitmap bm = bd.getBitmap();
			view.setBackgroundDrawable(null);
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
				System.out.println("CardDetail-recylePic-回收");
			}
		} catch (Throwable e) {
			
		}
		
	}
	
	/**
	 * Coupons show their face value. Other card types show the total use count, and a null or zero
	 * count is shown as unlimited.
	 */
	private void setCardPriceOrPostageTime(View cardView, BriefCard card) {
		TextView textView = cardView.findViewById(R.id.profile_card_price_or_postage_time);
		if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
			textView.setText("面值：" + GarrezaPriceUtil.convert(card.getDenomination()) + "元");
		} else {
			if (card.getTotalCount() != null && card.getTotalCount() != 0) {
				textView.setText("包邮次数：" + card.getTotalCount() + "次");
			} else {
				textView.setText("包邮次数：无限");
			}
		}
	}
	
	/**
	 * Sizes the thumbnail by card type, then asks imageLoader to load the 160-size image as the
	 * background. The handler is passed along so the load can report back.
	 */
	private void setCardPic(View cardView, BriefCard card) {
		LinearLayout picView = cardView.findViewById(R.id.profile_card_pic);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)picView.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			picView.setLayoutParams(params);
		}
		 
		if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
			params.height = recommandCouponPicHeight;
		} else {
			params.height = recommandPostagePicHeight;
		}
		 
		params.width = recommandCardPicWidth;
		picView.setBackgroundDrawable(null);
		imageLoader.loadBgImage(picView, ImageSizeUtil.GetImgSize160(card.getOriginalPicUrl()), true, handler);
	}
	
	/**
	 * The screen width is split into 32 units and the square pager takes 22 of them. Hot-item
	 * images are 8dp narrower. For example, 720px gives 22.5px per unit, a 495px pager and, at
	 * density 2, 479px items.
	 */
	private void computeViewpagerHeight() {
		float basePw = (float) (DisplayUtil.getDisplayWidth(this) / 32.0);
		viewpagerWidth = (int)(22 * basePw);
		viewpagerHeight = viewpagerWidth;
		hotItemWidth = viewpagerWidth - DisplayUtil.dip2px(getBaseContext(), 8);
		hotItemHeight = hotItemWidth;
	}
	
	
	/**
	 * The main picture is the screen width minus 86dp. At 720px and density 2 that is 548px, and
	 * each type's ratio gives the height.
	 */
	private void computeCardPicHeight() {
		int width = DisplayUtil.getDisplayWidth(this);
		float pWidth = width - DisplayUtil.dip2px(getBaseContext(), 86);
		couponCardPicHeight = ResolutionUtil.getHeightByWidth(1.2865497f, pWidth);
		postageCardPicHeight = ResolutionUtil.getHeightByWidth(1.4285715f, pWidth);
		cardPicWidth = (int)pWidth;
	}
	
	/**
	 * Looks up and wires every view. The progress dialog must exist before dialogText is found
	 * inside it. The handler and imageLoader are created here, before any task can use them.
	 */
	private void initViews() {
		title = findViewById(R.id.card_detail_title);
		denominationAndCondition = findViewById(R.id.card_detail_denomination_and_condition);
		deadlineAndLikedStatus = findViewById(R.id.card_detail_deadline_and_likedstatus);
		
		storeName = findViewById(R.id.card_detail_store_name);
		gotoStore = findViewById(R.id.card_detail_goto_store);
		
		showRoundProcessDialog(this, R.layout.loading_process_dialog_icon);
		dialogText = pressDialog.findViewById(R.id.press_dialog_text);
		handler =  new CardDetailHandler(getMainLooper());
		
		// Builds the merchant check URL and passes it and the merchant name both as intent extras
		// and through UpdateExtras, keyed by MerchantActivity's simple name.
		gotoStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentCardDetail!=null){
					TaobaoTopUtil topUtil = new TaobaoTopUtil(getBaseContext());
					url = topUtil.getMerchantCheckUrl(currentCardDetail.getMerchant());
					Intent intent = new Intent(CardDetailActivity.this, MerchantActivity.class);
					Bundle extras = new Bundle();
					extras.putString("merchantUrl", url);
					extras.putString("merchant", currentCardDetail.getMerchant());
					extras.putSerializable("forward", CardDetailActivity.class);
					getGarrezaApplication().UpdateExtras(MerchantActivity.class.getSimpleName(), extras);
					intent.putExtras(extras);
					startActivity(intent);
					overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
				}
			}
		});
		
		useDescText = findViewById(R.id.use_desc);
		useDescArrowStatus = findViewById(R.id.use_desc_arrow_status);
		useDesc = findViewById(R.id.card_detail_desc);
		// Toggles the usage description and swaps the arrow image to match.
		useDesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (useDescText.getVisibility() == View.GONE) {
					useDescText.setVisibility(View.VISIBLE);
					useDescArrowStatus.setBackgroundResource(R.drawable.card_detail_clicktoup);
				} else {
					useDescText.setVisibility(View.GONE);
					useDescArrowStatus.setBackgroundResource(R.drawable.settings_arrow_right);
				}
			}
		});
		
		goToShop = findViewById(R.id.goto_shop);
		// Opens the merchant's store page by merchantId. It does nothing until a card has loaded.
		goToShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					System.out.println("cardDetalClcik");
					if (currentCardDetail != null) {
						System.out.println("BrandClcik->merchantId:"+ currentCardDetail.getMerchantId());
						Intent intent = new Intent(getBaseContext(),StoreDetailActivityNew.class);
						Bundle extras = new Bundle();
						extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, CardDetailActivity.class);
						extras.putLong("merchantId", currentCardDetail.getMerchantId());
						intent.putExtras(extras);
						startActivity(intent);
						overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
					}
				} catch (Exception e) {
				}
				
			}
		});
		
		hotItems = findViewById(R.id.hot_items);
		noItemsBlankContent = findViewById(R.id.no_items);
		hotItemsViewPager = findViewById(R.id.hotitems_viewpager);
		// Reuses the existing layout params when the layout gave some, and only creates new ones
		// when it did not.
		ViewGroup.LayoutParams layoutParams = hotItemsViewPager.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(viewpagerWidth, viewpagerHeight);
			hotItemsViewPager.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = viewpagerWidth;
			layoutParams.height =  viewpagerHeight;
		}
		
		hotItemTitle = findViewById(R.id.hotitem_title);
		hotItemPrice = findViewById(R.id.hotitem_price);
		hotItemSaleNum = findViewById(R.id.hotitem_saled_num);
		hotItems.setVisibility(View.GONE);
		hotItemTitle.setVisibility(View.GONE);
		hotItemPrice.setVisibility(View.GONE);
		hotItemSaleNum.setVisibility(View.GONE);
		leftSlide = findViewById(R.id.left_slide);
		rightSlide = findViewById(R.id.right_slide);
		// The arrow buttons ask the handler for the previous or next page index. The handler
		// ignores that when there are fewer than two pages. autoPaused makes the auto-scroll loop
		// skip its next advance.
		leftSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur = hotItemsViewPager.getCurrentItem();
				cur--;
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
				autoPaused = true;
			}
		});
		
		rightSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur = hotItemsViewPager.getCurrentItem();
				cur++;
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
				autoPaused = true;
			}
		});
		
		hotItemsLoadingStatus = findViewById(R.id.hot_items_loading_status);
		
		noRecommandCards = findViewById(R.id.no_recommands);
		recommandCardsContainer = findViewById(R.id.card_recommand_container);
		recommandsLoadingStatus = findViewById(R.id.recommands_loading_status);
		
		imageLoader = getGarrezaApplication().getImageLoaderInstance();
		
		backIcon = findViewById(R.id.back_icon);
		// The "comefrom" extra is a class name resolved with Class.forName. It is started before
		// this activity finishes. Missing extras or an unknown class end up in the catch, which
		// just finishes.
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String comefrom = getIntent().getExtras().getString("comefrom");
					if(comefrom!=null){
						Intent i = new Intent(getBaseContext(), Class.forName(comefrom));
						startActivity(i);
						overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
						finish();
					}else{
						finish();
					}
					
				} catch (Exception e) {
					finish();
					return;
				}
				
			}
		});
		
		systemShare = findViewById(R.id.system_share);
		// A new share dialog is built on every tap. shareDialog must be assigned before
		// detailOclick looks up buttons inside it.
		systemShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog = new Dialog(CardDetailActivity.this, R.style.share_dialog);
				shareDialog.setContentView(R.layout.detail_share);
				detailOclick();
				shareDialog.setCanceledOnTouchOutside(true);
				shareDialog.show();
			}
		});
		
		
		takeCard = findViewById(R.id.card_detail_take_action);
		likeCard = findViewById(R.id.card_detail_like_action);
		takeCard.setOnClickListener(new CardDetailTakeClickListener());
		likeCard.setOnClickListener(new CardDetailLikeActionListener());
		takeText = findViewById(R.id.card_detail_take_text);
		likeStatus = findViewById(R.id.like_status);
		
		briefCardListener = new CardDetailBriefCardListener();
		scroller = findViewById(R.id.card_detail_scroller);
		taokeItemClickListener = new TaokeItemOnClickListener(this);
	}
	
	
 
	/**
	 * Wires the two share buttons inside shareDialog. Both dismiss the dialog first. WeChat
	 * sharing uses the loaded card's picture, share URL and name. Weibo first asks for
	 * authorization, and AuthDialogListener continues on success.
	 */
	protected void detailOclick() {
		View shareWeiXin = shareDialog.findViewById(R.id.weixin);
		View shareWeiBo = shareDialog.findViewById(R.id.sina_weibo);
		shareWeiXin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				if(api.isWXAppInstalled()){
					try {
						StatService.onEvent(getBaseContext(), "shareWeixin", "pass",1);
						// A null currentCardDetail throws here, and the catch only logs it.
						String imgUrl = currentCardDetail.getOriginalPicUrl();
						String pageUrl = currentCardDetail.getShareUrl();
						String msg = "我刚在\"券搜搜\"抢到一张【" + currentCardDetail.getCardName()+ "】。数量不多，你要是喜欢也赶紧下手哦!";
						ShareUtil shareUtil = new ShareUtil(api);
						shareUtil.shareToWX(imgUrl, pageUrl, msg, false);
						CustormToast.centerToast(CardDetailActivity.this, 500, "感谢您对券搜搜的支持！", getLayoutInflater());

					} catch (Exception e) {
						Log.e("card_detail_share_to_weixin", String.valueOf(e.getMessage()));
					}
				}else{
					// When WeChat is not installed, a market search is opened instead of sharing.
					Uri uri = Uri.parse("market://search?q=pname:微信");                   
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);                   
					startActivity(intent);
				}
			}
		});
		
		shareWeiBo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				StatService.onEvent(getBaseContext(), "shareSina", "pass",1);
				mWeibo.authorize(CardDetailActivity.this, new AuthDialogListener());
			}
		});	
	}
	
	/**
	 * Weibo sharing needs a valid session. The card picture is cached under external storage at
	 * garreza/cache/sinaShare, named by the last URL segment, so "…/abc.jpg" becomes "abc.jpg". It
	 * is downloaded only if that file is missing, and then the status text and the file path are
	 * uploaded together.
	 */
	private void ShareToWeiBo() {
		try {
			if (accessToken.isSessionValid()) {

				// ====================图片处理=======================
				File file = new File(Environment.getExternalStorageDirectory(), "garreza/cache/sinaShare");

				if (!file.exists())
					file.mkdirs();

				final String picUrl = currentCardDetail.getOriginalPicUrl();
				StatusesAPI api = new StatusesAPI(accessToken);
				File tupian= new File(file, picUrl.substring(picUrl.lastIndexOf("/") + 1,picUrl.length()));//存放本地路径文件名字
				if (!tupian.exists()) {
					// The download asks for the 400x400 variant by adding the size suffix to the
					// original picture URL.
					URL url =  new URL(picUrl+"_400x400.jpg");
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setConnectTimeout(10000);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = con.getInputStream();
						FileOutputStream fos = new FileOutputStream(tupian);
						byte[] buffer = new byte[1024];
						int len = 0;
						// Copies in 1 KB chunks until read returns 0 or -1.
						while ((len = is.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
						is.close();
						fos.close();
					}
				}
				// =====================分享===========================
				api.upload("#券搜搜Android# 我刚在\"券搜搜\"抢到一张【" + currentCardDetail.getCardName()+ "】。数量不多，你要是喜欢也赶紧下手哦! 详情请看>>>"+ currentCardDetail.getShareUrl(),Uri.fromFile(tupian).getPath(), null,null, new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							Log.e("weibo share ioe", e.getMessage().toString());
						}

						// The error message is parsed as JSON. Only error code 20019 produces a
						// toast, and other codes are just logged. A message that is not JSON lands
						// in the inner catch.
						@Override
						public void onError(WeiboException e) {
							Log.e("weibo share wbe", e.getMessage());
							try {
								String mes = e.getMessage();
								Integer err = (Integer) new JSONObject(mes).get("error_code");
								if(err==20019){
									handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "已经分享过了哟"));
								}
							} catch (Exception e2) {
								Log.e("weibo share json", e2.getMessage());
							}
						}
						@Override
						public void onComplete(String response) {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "感谢您对券搜搜的支持！"));
							Log.v("weibo share", response.getBytes().toString());
						}});
			}
		} catch (IOException e) {
			System.out.println(e);
		} catch (Exception e1) {
			System.out.println(e1);
		}
	}
	
	/**
	 * Receives the Weibo authorization result. On completion it builds the access token from the
	 * returned values and starts the share. Failures are only logged and a cancel does nothing.
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			try {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				accessToken = new Oauth2AccessToken(token, expires_in);

				ShareToWeiBo();
			} catch (Exception e) {
				
			}
			
		}

		public void onError(WeiboDialogError e) {
			Log.e("card detail weibo share wbde",e.getMessage());
		}

		public void onCancel() {

		}

		public void onWeiboException(WeiboException e) {
			Log.e("card detail weibo share wbe",e.getMessage());
		}
	}
	/**
	 * Shows the description in its own dialog that is 40dp narrower than the screen: 640px on a
	 * 720px screen at density 2. The width goes into the window attributes before show.
	 */
	protected void popUseDesc(String desc) {
		View dialogView = getLayoutInflater().inflate(R.layout.use_desc, null);
		Dialog descDialog = new Dialog(this, R.style.forget_dialog);
		descDialog.setContentView(dialogView);
		TextView descText = dialogView.findViewById(R.id.use_desc_text);
		descText.setText(desc);
		descDialog.setCanceledOnTouchOutside(true);
		int dialogWidth = DisplayUtil.getDisplayWidth(this) - DisplayUtil.dip2px(getBaseContext(), 40);
		WindowManager.LayoutParams params = descDialog.getWindow().getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = dialogWidth;
		descDialog.show();
		
		//自定义动画
		Animation ani= AnimationUtils.loadAnimation(getBaseContext(), R.anim.use_desc_anim);
		ani.setDuration(300);
		dialogView.setAnimation(ani);
		// 启动动画
		dialogView.startAnimation(ani);
	}
	
	/**
	 * Builds the free-shipping card rules, one hinter-prefixed line each, joined by CRLF. A null
	 * or non-positive use count gives the unlimited line. The excluded-areas line is added only
	 * when it is not blank. If anything throws, the lines built so far are returned.
	 */
	protected String makeupPostageText() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(hinter + "本卡仅限在淘宝【" + currentCardDetail.getMerchant() + "店铺】全场通用，订单购满 " + GarrezaPriceUtil.convertMoneyCondition(currentCardDetail) + " 元可享直接包邮；").append(newLine);
			sb.append(hinter + "包邮卡有效期：" + formater.format(currentCardDetail.getStart()) + " 至 "+formater.format(currentCardDetail.getEnd())+"，请在有效期内使用，过期无效；").append(newLine);
			if (currentCardDetail.getUseCount() != null && currentCardDetail.getUseCount() > 0) {
				sb.append(hinter + "包邮卡可免邮：" + currentCardDetail.getUseCount() + "次；").append(newLine);
			} else {
				sb.append(hinter + "包邮卡可免邮：无限次；").append(newLine);
			}
			if (!StringUtil.isBlank(currentCardDetail.getExcludeAreas())) {
				sb.append(hinter + "包邮卡不支持免邮地区：" + currentCardDetail.getExcludeAreas() + "；").append(newLine);
			}
			sb.append(hinter + "包邮卡在提交订单的同时立即消耗包邮次数，无法返回；").append(newLine);
			sb.append(hinter + "包邮卡可以在\"用户中心\" - \"我的包邮卡\"查看；").append(newLine);
			sb.append(hinter + "包邮卡的最终解释权归【" + currentCardDetail.getMerchant() + "店铺】所有，如有任何疑问请进入商家店铺咨询客服。");
		} catch (Throwable e) {
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the coupon rules in the same line format. A failure part way returns the lines
	 * appended so far.
	 */
	protected String makeupCouponText() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(hinter + "本券在淘宝【" + currentCardDetail.getMerchant() + "店铺】全场通用；").append(newLine);
			sb.append(hinter + "本券为" + GarrezaPriceUtil.convert(currentCardDetail.getDenomination()) + "元优惠券，全场购物满"
													 + GarrezaPriceUtil.convertMoneyCondition(currentCardDetail) + " 元可直减" + GarrezaPriceUtil.convert(currentCardDetail.getDenomination()) + "元（聚划算及品牌特卖商品除外）；").append(newLine);
			sb.append(hinter + "优惠券有效期：" + formater.format(currentCardDetail.getStart()) + " 至 "+formater.format(currentCardDetail.getEnd())+"，请在有效期内使用，过期无效；").append(newLine);
			sb.append(hinter + "每笔订单限用一张优惠券，此券不挂失，不合并，不找零，不兑换现金，不可以抵扣运费；").append(newLine);
			sb.append(hinter + "优惠券的最终解释权归【" + currentCardDetail.getMerchant() + "店铺】所有，如有任何疑问请进入商家店铺咨询客服。");
		} catch (Throwable e) {
		}
		
		
		return sb.toString();
	}
	
	/**
	 * Sets the take and like buttons from the application's cached taken and liked card ids. An
	 * untaken card shows the ended label when deadlineDesc ends with the ended marker. This is why
	 * fillCardInfos sets deadlineDesc before calling this.
	 */
	private void initTakeAndLikeStatus() {
		try {
			if (getGarrezaApplication().containTakedIds(currentCardDetail.getCardId())) {
				takeCard.setBackgroundResource(R.drawable.card_detail_like_or_get_bg_selector);
				findViewById(R.id.taked_split_line).setBackgroundResource(R.color.gray);
				takeText.setText("已领取");
			} else {
				takeCard.setBackgroundResource(R.drawable.card_detail_getbtn_selector);
				if (deadlineDesc.trim().endsWith("已结束")) {
					takeText.setText("已结束");
				} else {
					takeText.setText("立即领取");
				}
			}
			if (getGarrezaApplication().containLikedIds(currentCardDetail.getCardId())) {
				likeStatus.setBackgroundResource(R.drawable.card_detail_likebtn_hover);
			} else {
				likeStatus.setBackgroundResource(R.drawable.card_detail_likebtn_normal);
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * With no signed-in user, it goes to sign-in and asks to come back here. Otherwise it toggles
	 * the like at once: the image, the cached id set and the toast change first, and the server
	 * call runs afterwards on its own thread.
	 */
	private class CardDetailLikeActionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (currentCardDetail != null) {
					UserManager um = new UserManager();
					UserDO userDO = um.existsUser(getBaseContext());
					if (userDO == null) {
						Intent intent = new Intent(getBaseContext(), SigninActivity.class);
						Bundle extras = new Bundle();
						extras.putBoolean(GlobalConstant.GlobalSettings.LOINGED_NEED_FORWARD, true);
						extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, CardDetailActivity.class);
						getGarrezaApplication().UpdateExtras(SigninActivity.class.getSimpleName(), extras);
						intent.putExtras(extras);
						
						startActivity(intent);
						overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
					} else {						
						if (getGarrezaApplication().containLikedIds(currentCardDetail.getCardId())) {							
							likeStatus.setBackgroundResource(R.drawable.card_detail_likebtn_normal);
							getGarrezaApplication().removeLikedId(currentCardDetail.getCardId());
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "取消收藏"));
							new Thread(new CancelFavTask(currentCardDetail.getCardId(), userDO, getGarrezaApplication(), getBaseContext())).start();
						} else {	
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "收藏成功咯"));
							likeStatus.setBackgroundResource(R.drawable.card_detail_likebtn_hover);
							likeStatus.invalidate();
							getGarrezaApplication().addLikedId(currentCardDetail.getCardId());
							new Thread(new FavTask(currentCardDetail.getCardId(), userDO, getGarrezaApplication(), getBaseContext())).start();
						}
					}
				}
			} catch (Exception e) {
				Log.e("cardDetail",e.getMessage());
			}
			
		}
		
	}
	
	/**
	 * Taking a card has three outcomes. With no user it goes to sign-in. With no Taobao binding a
	 * dialog offers TOP authorization. Otherwise a card not yet taken starts TakeTask, which is
	 * given the handler. An already taken card does nothing.
	 */
	private class CardDetailTakeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (currentCardDetail != null) {
				UserManager um = new UserManager();
				UserDO userDO = um.existsUser(getBaseContext());
				if (userDO == null) {
					Intent intent = new Intent(getBaseContext(), SigninActivity.class);
					Bundle extras = new Bundle();
					extras.putBoolean(GlobalConstant.GlobalSettings.LOINGED_NEED_FORWARD, true);
					extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, CardDetailActivity.class);
					getGarrezaApplication().UpdateExtras(SigninActivity.class.getSimpleName(), extras);
					intent.putExtras(extras);
					
					startActivity(intent);
					overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
					
				} else {
					if (!userDO.isTaobaoBound()) {
						// Kept in a field so the button handlers can dismiss this exact dialog.
						ad = new AlertDialog.Builder(CardDetailActivity.this)
						.setMessage("我们检测到你尚未绑定淘宝帐号，是否需要立即绑定?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
								client.authorize(CardDetailActivity.this);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
							}
						})
						.create();
						ad.setCancelable(false);
						ad.setCanceledOnTouchOutside(false);
						ad.show();
					} else {
						try {
							if (!getGarrezaApplication().containTakedIds(currentCardDetail.getCardId())) {
								StatService.onEvent(CardDetailActivity.this, "takeCard", "pass",1);
								new Thread(new TakeTask(currentCardDetail.getCardId(), userDO, getGarrezaApplication(), getBaseContext(), handler)).start();
							}
						} catch (Throwable e) {
						}
					}
				}
			}	
		}
	}
	
	
	/**
	 * Shown after a card is taken, when the handler receives HAND_ACTION_SHARE_WEIXIN. It offers
	 * to share the card to WeChat, or opens a market search when WeChat is missing.
	 */
	private void ShowShareWeiXinDialog() {
		dialog = new AlertDialog.Builder(CardDetailActivity.this)
		.setIcon(R.drawable.icon)
		.setMessage("您的卡券已经领取成功，分享给您的微信好友")
		.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(api.isWXAppInstalled()){
					StatService.onEvent(CardDetailActivity.this, "share", "pass",1);
					try {
						String imgUrl = currentCardDetail.getOriginalPicUrl();
						String pageUrl = currentCardDetail.getShareUrl();
						String msg = "我刚在\"券搜搜\"抢到一张【" + currentCardDetail.getCardName()+ "】。数量不多，你要是喜欢也赶紧下手哦!";
						ShareUtil shareUtil = new ShareUtil(api);
						shareUtil.shareToWX(imgUrl, pageUrl, msg, true);
						CustormToast.centerToast(CardDetailActivity.this, 500, "感谢您对券搜搜的支持！", getLayoutInflater());
						Log.e("cardDetail_take_share", "success");
					} catch (Exception e) {
						Log.e("cardDetail_take_share", e.getMessage());
					}
				}else{
					Uri uri = Uri.parse("market://search?q=微信");                   
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);                   
					startActivity(intent);
				}
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				 dialog.dismiss();
			}
		})
		.create();
		dialog.show();
	}


	

	/**
	 * Decides on each resume whether to load. With no extras, or an id of 0 or less, it does
	 * nothing; getLong gives 0 for a missing key. For the card already shown it only scrolls to
	 * the top when forced, or else resets the pager, and does not reload. A different card clears
	 * the page first, and then any load runs on a new thread.
	 */
	private void dealCardDetailData() {
		Long cardId;
		try {
			Bundle extras = getIntent().getExtras();
			if (extras == null)
				return;
			cardId = extras.getLong("cardId");
			if (cardId == null || cardId <= 0)
				return;
			if (currentCardDetail != null) {
				if (cardId.equals(currentCardDetail.getCardId())) {
					if (isForceUpdate()) {
						scroller.scrollTo(0, 0);
					} else {
						try {
							hotItemsViewPager.setCurrentItem(0);
						} catch (Exception e) {
							Log.e("cardDetail", e.getMessage());
						}
					}
					return;
				} else {
					clearBeforeDatas();
				}
			}
		} catch (Exception e) {
			return;
		}	
		new Thread(new LoadCardDetailTask(cardId)).start();
	}
	
	/**
	 * Missing extras or a missing flag both count as not forced.
	 */
	private boolean isForceUpdate() {
		Bundle extras = getIntent().getExtras();
		return extras != null ? extras.getBoolean(GlobalConstant.GlobalSettings.FORCE_UPDATE_CARD_DETAIL, false) : false;
	}
	
	/**
	 * Replaces all recommendation views. An empty or null list instead shows the no-data state
	 * through the handler.
	 */
	public void addCardsToContainer(List<BriefCard> briefCards) {
		if (briefCards != null && briefCards.size() > 0) {
			noRecommandCards.setVisibility(View.GONE);
			recommandCardsContainer.removeAllViews();
			for (BriefCard briefCard : briefCards) {
				View v = genSingleCard(briefCard);
				if (v != null)
					recommandCardsContainer.addView(v);
			}
		} else {
			recommandsLoadingStatus.setText("没有数据");
			handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMMAND_CARDS));
		}
	}
	
	/**
	 * Fetches the merchant's hot items, turns them into click URLs and reports them to the
	 * handler. A blank merchant does nothing, and then no recommendations are loaded either. Each
	 * path that completes the request starts exactly one recommendation task. An exception is only
	 * logged.
	 */
	private class LoadHotItemInfosTask implements Runnable {
		
		private String merchant;
		
		public LoadHotItemInfosTask(String merchant) {
			this.merchant = merchant;
		}
		@Override
		public void run() {
			try {
				if (!StringUtil.isBlank(merchant)) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOADING_HOT_ITEMS));
					MobileGetHotItemsRequest request = new MobileGetHotItemsRequest();
					request.setItemCount(GlobalConstant.PAGE_SIZE.HOT_ITEM_PAGE_SIZE);
					request.setMerchant(merchant);
					GarrezaDefaultClient garrezaClient = new GarrezaDefaultClient();
					MobileGetHotItemsResponse response = garrezaClient.execute(request);
					if (response.isSuccess()) {
						items = response.getItems();
						String ids = "";
						if(items != null) {
							for(Item item:items) {
								ids += item.getItemId() + ",";
							}

						}
						TaobaoTopUtil topUtil = new TaobaoTopUtil(getBaseContext());
						// Item ids are joined with commas and the trailing comma is dropped: ids
						// 11 and 22 give "11,22". With no items there is nothing to convert.
						if (ids.length() > 0)
							items = topUtil.getItemsClickUrl(items, ids.substring(0, ids.length()-1));
						// When no items are left after the conversion, recommendations are started
						// here and the method returns, so the later start is not reached.
						if (items == null || items.size() <= 0) {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_HOT_ITEMS));
							new Thread(new LoadHotRecommandInfosTask(currentCardDetail.getCategoryId())).start();
							return;
						} else {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_HOT_ITEMS, items));
						}
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_HOT_ITEMS));
					}
					new Thread(new LoadHotRecommandInfosTask(currentCardDetail.getCategoryId())).start();
				}
			} catch (Exception e) {
				Log.e("cardDetal",e.getMessage());
			}
		}
		
	}
	
	/**
	 * Loads one hot-item picture at the 200 size on a worker thread. A blank URL makes it a no-op.
	 * The bitmap is paired with its view in a NetView and applied on the main looper.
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
		@Override
		public void run() {
			if (!StringUtil.isBlank(url)) {
				Bitmap bm = imageLoader.getImage(url, true);
				if (bm != null) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_HOTITEM_PIC, new NetView(bm,imageView)));
				}
			}
		}	
	}
	
	/**
	 * Makes one clickable ImageView per item that has a picture URL; items without one are
	 * skipped. Only the first kept item gets its picture loaded and its texts shown at once. A
	 * null or empty list returns null.
	 */
	public List<ImageView> getHotItemImageViews(List<Item> items) {
		
		List<ImageView> imageViews = null;
		if (items != null && items.size() > 0) {
			
			imageViews = new ArrayList<ImageView>();
		
			int index = 0;
			for (Item item : items) {
				if (!StringUtil.isBlank(item.getItemPicUrl())) {
					ImageView imageView = new ImageView(getBaseContext());
					imageView.setTag(item);
					imageView.setOnClickListener(taokeItemClickListener);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hotItemWidth, hotItemHeight);
					imageView.setLayoutParams(params);
					if (index == 0) {
						new Thread(new LoadPicTask(imageView,item.getItemPicUrl())).start();
						setHotItemTexts(item);
					}
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageViews.add(imageView);
					index++;
				}
			}
		}
		return imageViews;
	}
	
	/**
	 * Sets up the looping pager and starts it at position 100, so there is room to swipe left. It
	 * then queues a move to 101. With three items, 101 % 3 = 2 is shown.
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
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, (cur+1)));
			} catch (Throwable e) {
			}
			
			// For down, move and up events the ScrollView is told not to intercept, so horizontal
			// swipes reach the pager. Returning false lets the pager still handle the touch.
			hotItemsViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_MOVE||event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_UP){
						scroller.requestDisallowInterceptTouchEvent(true);	
					}
					return false;
				}
			});
		}
	}
	
	protected class HotItemPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			try {
				int index = position % pageViews.size();
				ImageView iv = pageViews.get(index);
				Item ti = (Item)iv.getTag();
				setHotItemTexts(ti);
			} catch (Throwable e) {
			}
			
		}
		
	}
	
	/**
	 * Shows the name cut to HOT_ITEM_TITLE_LEN characters, the price and the sales count. A blank
	 * name becomes empty text.
	 */
	private void setHotItemTexts(Item item) {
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
	 * Loops the pager endlessly: the count is Integer.MAX_VALUE and every position reuses
	 * pageViews by modulo.
	 */
	protected class LoopablePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View collection, int position, Object object) {
			try {
				// Gets the pager child at this position and recycles its background bitmap. Any
				// failure is ignored.
				ImageView iv = (ImageView)((ViewPager)collection).getChildAt(position);
				recycleBackGround(iv);
			} catch (Throwable e) {
			}
			
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView imageView = null;
			try {
				if(pageViews != null && pageViews.size()>0) {
					// The reused ImageView's bitmap is cleared and its picture is loaded again
					// each time a page is created.
					imageView = pageViews.get(position % pageViews.size());
					Item item = (Item)imageView.getTag();
					if (imageView != null) {
						imageView.setImageBitmap(null);
						new Thread(new LoadPicTask(imageView, item.getItemPicUrl())).start();
						((ViewPager) collection).addView(imageView, 0);
					} 
				} 
			} catch (Throwable e) {
			}
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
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
	 * Loads recommended cards for the category of the current card. A null or non-positive
	 * category does nothing. An empty list or a failed response both show the no-recommendations
	 * state.
	 */
	private class LoadHotRecommandInfosTask implements Runnable {
		
		private Integer categoryId;
		
		public LoadHotRecommandInfosTask(Integer categoryId) {
			this.categoryId = categoryId;
		}

		@Override
		public void run() {
			if (categoryId != null && categoryId > 0) {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_LOADING_HOT_RECOMMANDS));
				MobileGetRecommendationNewRequest request = new MobileGetRecommendationNewRequest();
				request.setCategoryId((long)categoryId);
				request.setCardCount(GlobalConstant.PAGE_SIZE.RECOMMAND_CARD_PAGE_SIZE);
				request.setCardId(currentCardDetail.getCardId());
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileGetRecommendationResponse response = client.execute(request);
				if (response.isSuccess()) {
					List<BriefCard> briefCards = response.getBriefCards();
					if (briefCards != null && briefCards.size() > 0) {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_RECOMMAND_CARDS, briefCards));
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMMAND_CARDS));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_NO_RECOMMAND_CARDS));
				}
			}	
		}	
	}
	
	/**
	 * Reads the card from the local CardDetailManager store first. Otherwise it fetches the card
	 * from the server, posts it, and then stores it locally so the next open comes from the store.
	 * A failed or empty response hides the progress dialog and shows a toast. An exception only
	 * hides the dialog.
	 */
	private class LoadCardDetailTask implements Runnable {
		private long cardId;
		
		public LoadCardDetailTask(long cardId) {
			this.cardId = cardId;
		}
		
		public void run() {
			try {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_PROGRESS_BAR));
				CardDetailManager cdManager = new CardDetailManager();
				CardDetail cardDetail = cdManager.getCardDetailByCardId(cardId, getBaseContext());
				if (cardDetail != null) {
					handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CURRENT_CARD_DETAIL, cardDetail));
				} else {
					MobileGetCardDetailRequest request = new MobileGetCardDetailRequest();
					request.setCardId(cardId);
					GarrezaDefaultClient client = new GarrezaDefaultClient();
					MobileGetCardDetailResponse response = client.execute(request);
					if (response.isSuccess()) {
						CardDetail cardDetails = response.getCardDetail();
						if (cardDetails == null) {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "卡券数据详情获取失败"));
						} else {
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_ADD_CURRENT_CARD_DETAIL, cardDetails));
							CardDetailManager manager = new CardDetailManager();
							manager.insertCardDetailRecord(cardDetails, getBaseContext());
						}
					} else {
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
						handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHOW_TOAST, "卡券数据详情获取失败"));
					}
				}
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_DISSMISS_PROGRESS_BAR));
				Log.e("carddetail",e.getMessage());
			}
		}
		
	}
	
	/**
	 * Runs every message on the main looper, so all view changes requested by the worker tasks
	 * happen there.
	 */
	private class CardDetailHandler extends android.os.Handler {
		
		public CardDetailHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAND_ACTION_ADD_RECOMMAND_CARDS:
				List<BriefCard> briefCards = (List<BriefCard>)msg.obj;
				addCardsToContainer(briefCards);
				
				break;
				
			case HAND_ACTION_SHOW_PROGRESS_BAR:	
				pressDialog.show();
				break;
				
			case HAND_ACTION_DISSMISS_PROGRESS_BAR:
				pressDialog.dismiss();
				break;
			
			case HAND_ACTION_ADD_CURRENT_CARD_DETAIL:
				CardDetail cd = (CardDetail)msg.obj;
				if (cd != null) {
					// The field is set before fillCardInfos, because the methods it calls read
					// currentCardDetail instead of the argument.
					currentCardDetail = cd;
					fillCardInfos(cd);
					pressDialog.dismiss();
				}
				
				break;
			case HAND_ACTION_SHOW_HOT_ITEMS:
				try
				{
					List<Item> items = (List<Item>)msg.obj;
					if (items != null && items.size() > 0) {
						hotItems.setVisibility(View.VISIBLE);
						hotItemTitle.setVisibility(View.VISIBLE);
						hotItemPrice.setVisibility(View.VISIBLE);
						hotItemSaleNum.setVisibility(View.VISIBLE);
						noItemsBlankContent.setVisibility(View.GONE);
						fillHotItems(items);
					}
				} catch (Exception e) {
					Log.e("carddetail_h",e.getMessage());
				}
				
				break;
				
			case HAND_ACTION_HOTITEM_NEXT:
				// With fewer than two pages, requests to move the pager are ignored.
				if (pageViews != null && pageViews.size() > 1) {
					try {
						Integer cur = (Integer)msg.obj;
						hotItemsViewPager.setCurrentItem(cur);
					} catch (Throwable e) {
						
					}
				}
				break;
			case HAND_ACTION_ADD_HOTITEM_PIC:
				try {
					NetView nv = (NetView)msg.obj;
					ImageView iv = (ImageView)nv.getView();
					iv.setBackgroundDrawable(new BitmapDrawable(nv.getBitmap()));
				} catch (Throwable e) {
					
				}	
				break;
			case HAND_ACTION_SHOW_NO_HOT_ITEMS:
				noItemsBlankContent.setVisibility(View.VISIBLE);
				hotItemsLoadingStatus.setText("没有找到热卖单品哦");
				break;	
			case HAND_ACTION_SHOW_NO_RECOMMAND_CARDS:
				noRecommandCards.setVisibility(View.VISIBLE);
				recommandsLoadingStatus.setText("暂无推荐卡券");
				break;
			case HAND_ACTION_SHOW_LOADING_HOT_ITEMS:
				hotItemsLoadingStatus.setText("正在加载...");
				noItemsBlankContent.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_SHOW_LOADING_HOT_RECOMMANDS:
				recommandsLoadingStatus.setText("正在加载...");
				noRecommandCards.setVisibility(View.VISIBLE);
				break;
			case HAND_ACTION_TAKING_CARDS:
				dialogText.setText("正在领取卡券...");
				pressDialog.show();
				break;
			case HAND_ACTION_TAKED_CARDS:
				// Marks the card as taken, puts back the default loading text in the dialog and
				// then queues the WeChat share prompt.
				findViewById(R.id.taked_split_line).setBackgroundResource(R.color.gray);
				takeCard.setBackgroundResource(R.drawable.card_detail_like_or_get_bg_selector);
				takeText.setText("已领取");
				pressDialog.dismiss();
				dialogText.setText("正在加载数据...");
				handler.sendMessage(handler.obtainMessage(HAND_ACTION_SHARE_WEIXIN));
				break;
			case HAND_ACTION_NOT_TAKED_CARDS:
				pressDialog.dismiss();
				dialogText.setText("正在加载数据...");
				break;
			case HAND_ACTION_SHARE_WEIXIN:
				ShowShareWeiXinDialog();
				break;
			case HAND_ACTION_SHOW_TOAST:
				String hint = (String)msg.obj;
				CustormToast.centerToast(CardDetailActivity.this, 500, hint, getLayoutInflater());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Advances the hot-item pager every 3 seconds until pageAutoScroll is cleared. It skips ticks
	 * while paused, and skips one tick after a manual arrow click by clearing autoPaused instead
	 * of advancing.
	 */
	protected class PageScrollTask implements Runnable {

		@Override
		public void run() {
			while (pageAutoScroll) {
				try {
					Thread.sleep(3000);
					if (!pause) {
						if (autoPaused) {
							autoPaused = Boolean.FALSE;
						} else {
							int cur = hotItemsViewPager.getCurrentItem();
							cur++;
							handler.sendMessage(handler.obtainMessage(HAND_ACTION_HOTITEM_NEXT, cur));
						}
					}
				} catch (Throwable e) {
				}
				
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageAutoScroll = Boolean.FALSE;
		if (imageLoader != null) {
			imageLoader.destroy();
		}
		finish();
	}

	/**
	 * Fills the header from a loaded card and then starts the hot-item load, which in turn starts
	 * the recommendation load. For a postage card with 3 uses and no threshold, the condition
	 * reads 可包邮3次. A score-paid card with a positive cost gets the points cost added.
	 */
	public void fillCardInfos(CardDetail cd) {
		title.setText("" + cd.getCardName());
		setCardDetailPic(cd);
		String merchant = cd.getMerchant();
		if (!StringUtil.isBlank(merchant)) {
			// Merchant names longer than 26 characters are cut to the first 26.
			if (merchant.length() > 26)
				merchant = merchant.substring(0, 26);
		}
		storeName.setText("发券商家：" + merchant);
		String condition = "";
		if (cd.getCardType().byteValue() == GarrezaCardCode.COUPON.getCode()) {
			condition = "面值￥" + GarrezaPriceUtil.convert(cd.getDenomination()) +"元，满"+ GarrezaPriceUtil.convertMoneyCondition(cd) +"元使用";
			
		} else if (cd.getCardType().byteValue() == GarrezaCardCode.POSTAGE.getCode()) {
			if (cd.getUseCount() != null && cd.getUseCount() != 0) {
				condition += "可包邮" + cd.getUseCount() + "次";
			} else {
				condition += "可无限次包邮";
			}
			String str = GarrezaPriceUtil.convertMoneyCondition(cd);
			if(!str.equals("无")){
				condition+="，满"+str+"元使用";
			}
			
		}
		
		if (!StringUtil.isBlank(cd.getExchangeType())
				&& cd.getExchangeType().trim()
						.equals(GarrezaPayCode.SCORE.getCode() + "")) {
			if (cd.getCost() != null && cd.getCost() > 0) {
				condition += "，领取需" + cd.getCost() + "积分";
			}
		}
		
		denominationAndCondition.setText(condition);
		
		deadlineDesc = "";
		try {
			long now = new Date().getTime();
			long end = cd.getEnd().getTime();
			
			if (end <= now) {
				deadlineDesc = "已结束";
			} else {
				// Remaining time is shown in whole days and hours. For example, 1 day 5 hours 30
				// minutes gives 1天5个小时. Under one hour leaves the text empty, and a null end date
				// is caught and also leaves it empty.
				long distance = end - now;
				long xDay = distance / (1000 * 60 * 60 * 24);
				long xHour = (distance - (1000 * 60 * 60 * 24) * xDay) / (1000 * 60 * 60);
				
				if (xDay > 0)
					deadlineDesc += xDay + "天";
				if (xHour > 0)
					deadlineDesc += xHour + "个小时";
			}
			
			
			
		} catch (Throwable e) {
		}
		
		deadlineAndLikedStatus.setText("剩余时间：" + deadlineDesc);
		
		initTakeAndLikeStatus();
		initUseDesc();
		
		new Thread(new LoadHotItemInfosTask(cd.getMerchant())).start();
	}
	
	/**
	 * Picks the coupon or postage rules by card type. Any other type gives empty text.
	 */
	private void initUseDesc() {
		String popText = "";
		if (currentCardDetail.getCardType().byteValue() == GarrezaCardCode.COUPON.getCode()) {
			popText = makeupCouponText();
		} else if (currentCardDetail.getCardType().byteValue() == GarrezaCardCode.POSTAGE.getCode()) {
			popText = makeupPostageText();
		}
		useDescText.setText(ToDBC(popText));
	}
	
	// Converts full-width characters to their half-width equivalents
	public String ToDBC(String input) { 
			   try {
				   char[] c = input.toCharArray(); 
					   for (int i = 0; i < c.length; i++) { 
						 // The ideographic space U+3000 becomes an ASCII space.
						 if (c[i] == 12288) { 
						   c[i] = (char) 32; 
						   continue; 
						} 
						
					   // Full-width U+FF01 to U+FF5E move down by 65248 into ASCII 33 to 126. For
					   // example, full-width '１' (65297) becomes '1' (49). A null input is caught
					   // and returned unchanged.
					   if (c[i] > 65280 && c[i] < 65375) 
						   	c[i] = (char) (c[i] - 65248); 
						} 
					   input= new String(c);
					   return input;
				   } catch (Exception e) { 
					   return input;
				   } 
			   
		 }
	
	@Override
	public void onResume() {
		super.onResume();
		// The card is checked on every resume, so coming back from sign-in or from another screen
		// re-reads the intent's cardId.
		dealCardDetailData();
		pause = false;
	}
	
	/**
	 * Sizes the main picture by card type and loads the 310-size image in a runnable posted to the
	 * handler. Postage pictures get rounded corners of radius 12. The card type is read from
	 * currentCardDetail when the runnable runs.
	 */
	private void setCardDetailPic(CardDetail cardDetail) {
		pic = findViewById(R.id.card_detail_pic);
		int picHeight = couponCardPicHeight;
		if (cardDetail.getCardType() != null && cardDetail.getCardType().byteValue() == GarrezaCardCode.POSTAGE.getCode())
			picHeight = postageCardPicHeight;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pic.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(cardPicWidth, picHeight);
			pic.setLayoutParams(params);
		} else {
			params.width = cardPicWidth;
			params.height = picHeight;
		}
		
		final String imgUrl = ImageSizeUtil.GetImgSize310(cardDetail.getOriginalPicUrl());
		pic.setBackgroundDrawable(null);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				 Bitmap bitmap = imageLoader.getLosslessImage(imgUrl, true);
				 if (bitmap != null) {
					 if (currentCardDetail.getCardType().byteValue() == GarrezaCardCode.POSTAGE.getCode())
						 bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 12);
					 pic.setBackgroundDrawable(new BitmapDrawable(bitmap));
				 }
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When opened from a notification and no other instance of this activity is alive, the
		// coupon list is opened before finishing, so back does not leave the app. The flag is
		// cleared in either case.
		if (fromTicker && !getGarrezaApplication().hasOtherActivityAlive(CardDetailActivity.class.getSimpleName())) {
			Intent i = new Intent(this, CouponActivity.class);
			startActivity(i);
			overridePendingTransition (R.anim.alpha_enter, R.anim.alpha_exit);
		} 
		fromTicker = false;
		finish();
	}
	
	/**
	 * Only builds the progress dialog. The handler shows and dismisses it as loads start and
	 * finish.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
        pressDialog = new Dialog(mContext, R.style.griddle_start);
        pressDialog.setContentView(layout);
    }
	
}

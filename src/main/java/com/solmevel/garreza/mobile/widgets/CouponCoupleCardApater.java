/*
 * List adapter that lays out brief cards two per row. Each row is a CoupleBriefCard built on
 * demand from list indices 2p and 2p+1. The constructor measures the picture, like button,
 * description and whole-card sizes once from the display width. getView inflates a row, tags its
 * views with their cards, sizes them from those cached values and wires shared listeners. Pictures
 * load through imageLoader with the handler. Like buttons reflect the app's liked-id set and
 * toggle it through HomeLikeActionListener. An odd last card leaves the second slot hidden and a
 * blank placeholder of full card size in its place.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.module.CoupleBriefCard;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.garreza.api.domain.BriefCard;

import java.util.List;

public class CouponCoupleCardApater extends BaseAdapter {
	/**
	 * Backing list, held by reference and read live by getCount and getItem, so the caller's edits
	 * change the rows.
	 */
	protected List<BriefCard> briefCards;
	protected LayoutInflater layoutInflater;
	protected LazyListView listView;
	protected Handler handler;
	protected MainCardOnclickListener cardClickListener;
	protected HomeLikeActionListener likeActionListener;
	protected LikeOnTouchListener likeOntouchListener;
	protected DescCardListener descCardListener;
	protected Activity context;
	// 图片加载服务
	protected ImageLoader imageLoader;
	protected GarrezaApplication app;
	protected int picHeight = 0;
	protected int picWidth = 0;
	/**
	 * Left, top, right and bottom margins in px, in setMargins order.
	 */
	protected int[] picMargins = new int[4];
	// 喜欢按钮的宽高
	protected int likeBtnHeight = 0;
	protected int likeBtnWidth = 0;
	/**
	 * Left, top, right and bottom in px; applied only when like-button params are created here.
	 */
	protected int[] likeMargins = new int[4];
	// 描述部分的宽高
	protected int descHeight = 0;
	protected int descWidth = 0;
	protected int[] descMargins = new int[4];

	protected BlankOnclickListener blankListener;
	/**
	 * Size of one whole card slot in px, used for the blank placeholder; needs picture and like
	 * sizes first.
	 */
	private int totalCardWidth = 0;
	private int totalCardHeight = 0;

	
	/**
	 *  构造
	 * @param context
	 * @param briefCards
	 * @param listView
	 * @param imageLoader
	 * @param handler
	 */
	public CouponCoupleCardApater(Activity context, List<BriefCard> briefCards,
			LazyListView listView, ImageLoader imageLoader, Handler handler) {
		super();
		this.context = context;
		this.briefCards = briefCards;
		this.layoutInflater = context.getLayoutInflater();
		this.listView = listView;
		this.handler = handler;
		// Order matters. computeTotalCardHW reads picWidth, picHeight and likeBtnHeight, so it
		// must run after the first two compute calls.
		this.computePicWidthAndHeight();
		this.computeLikeAndDescContainer();
		this.computePicMargins();
		this.computeLikeBtnMargins();
		this.computeTotalCardHW();
		// 设置图片点击监听器
		this.cardClickListener = new MainCardOnclickListener(context);
		this.likeActionListener = new HomeLikeActionListener(context, handler);
		this.likeOntouchListener = new LikeOnTouchListener();
		this.descCardListener = new DescCardListener();
		this.listView.setLikeOntouchListener(likeOntouchListener);
		this.imageLoader = imageLoader;
		this.app = (GarrezaApplication) context.getApplication();
		this.blankListener = new BlankOnclickListener(context);
	}
	
	
	/**
	 * 计算card的高和宽
	 */
	private void computeTotalCardHW(){
		// With picWidth 462 and 12dp as 36px, the slot is 498px wide. The height adds 21dp and the
		// like-button height to the picture height.
		totalCardWidth = picWidth + DisplayUtil.dip2px(this.context, 12);
		totalCardHeight = picHeight +DisplayUtil.dip2px(this.context, 21)+this.likeBtnHeight;
	}

	/**
	 * 计算like按钮的margins
	 */
	private void computeLikeBtnMargins() {
		int likeBtnMargin = DisplayUtil.dip2px(this.context, 5);
		likeMargins[0] = likeBtnMargin;
		likeMargins[1] = 0;
		likeMargins[2] = 0;
		likeMargins[3] = 0;
	}

	/**
	 * 计算 布局参数: picMargins, 左、上、右为6dp, 下为0
	 */
	private void computePicMargins() {
		int margin = DisplayUtil.dip2px(this.context, 6);
		picMargins[0] = margin;
		picMargins[1] = margin;
		picMargins[2] = margin;
		picMargins[3] = 0;
	}

	/**
	 * 计算布局参数likeBtnHeight, likeBtnWidth, descHeight, descWidth
	 */
	private void computeLikeAndDescContainer() {
		// Half the screen width after 52dp of gutters. With a 1080px display and 52dp as 156px,
		// cardWidth = (1080 - 156) / 2 = 462.
		float cardWidth = (float) (( DisplayUtil
				.getDisplayWidth(this.context) - DisplayUtil.dip2px(this.context, 52)) / 2.0);
		float likeWidth = cardWidth - DisplayUtil.dip2px(context, 5);
		// The strip is split into quarters: one square like button and a description three
		// quarters wide. Continuing the example with 5dp as 15px, (462 - 15) / 4 = 111.75. After
		// truncation the button is 111x111 and the description 335x111.
		likeWidth = likeWidth / 4;
		// 按钮为正方形
		likeBtnHeight = (int) likeWidth;
		likeBtnWidth = (int) likeWidth;
		descHeight = (int) likeWidth;
		descWidth = (int) (likeWidth * 3);
		System.out.println("likeBtnHeight-" + likeBtnHeight);
	}

	/**
	 * 计算card的width与height
	 */
	private void computePicWidthAndHeight() {
		float cardWidth = (float) (( DisplayUtil
				.getDisplayWidth(this.context) - DisplayUtil.dip2px(this.context, 52)) / 2.0);
		// Height follows from the width through a fixed ratio applied by ResolutionUtil. picWidth
		// is the same half-screen width truncated to int.
		picHeight = ResolutionUtil.getHeightByWidth(
				1.2865497F, cardWidth);
		picWidth = (int) cardWidth;
	}

	@Override
	public int getCount() {
		// Rows are the card count rounded up to pairs. 5 cards give 2 full pairs plus 1 left over,
		// so 3 rows; a null or empty list gives 0.
		int couples = 0;
		if (briefCards != null && briefCards.size() > 0) {
			int totalCards = briefCards.size();
			int fullCouples = totalCards / 2;
			int remainderCards = totalCards % 2;
			couples = fullCouples;
			if (remainderCards != 0) {
				couples++;
			}
		}
		return couples;
	}

	@Override
	public Object getItem(int position) {
		CoupleBriefCard cbc = null;
		if (briefCards != null && briefCards.size() > 0) {
			int totalCards = briefCards.size();
			// Row p holds cards 2p and 2p+1. On the last row of 5 cards (p = 2), index 5 is past
			// the end, so card2 stays null. card1 is set for every position below getCount.
			int firstCard = position * 2;
			int secondCard = position * 2 + 1;
			BriefCard card1 = null;
			BriefCard card2 = null;
			if (firstCard < totalCards) {
				card1 = briefCards.get(firstCard);
			}
			if (secondCard < totalCards) {
				card2 = briefCards.get(secondCard);
			}
			cbc = new CoupleBriefCard(card1, card2);
		}
		return cbc;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; every position reports -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoupleBriefCard cbc = (CoupleBriefCard) this.getItem(position);
		// The incoming convertView is replaced by a freshly inflated row, so each row starts from
		// the layout's defaults. That way a second slot hidden by dealCardPic never stays hidden
		// on another row.
		convertView = layoutInflater.inflate(
				R.layout.coupon_listview, null);
		// The row is tagged with the pair, while child views get the single BriefCard their
		// listeners read.
		convertView.setTag(cbc);
		//为每一个卡券加上监听器,避免点击间隙出现点击底图
		convertView.setOnClickListener(blankListener);
		// 卡券图片的宽高
		setPicContainer(convertView, cbc);
		// 设置描述内容的宽高（低端）
		setDescContainer(convertView, cbc);
		// 设置喜欢按钮的宽高（顶端）
		setLikeBtn(convertView, cbc);
		return convertView;
	}

	/**
	 * 设置两张卡券图片的容器
	 */
	private void setPicContainer(View convertView, CoupleBriefCard cbc) {
		LinearLayout card1Container = convertView
				.findViewById(R.id.card_pic1);
		LinearLayout card2Container = convertView
				.findViewById(R.id.card_pic2);

		BriefCard briefCard1 = cbc.getBriefCard1();
		BriefCard briefCard2 = cbc.getBriefCard2();
		// Listeners read these tags; the second tag is null on the last row of an odd-sized list.
		card1Container.setTag(briefCard1);
		card2Container.setTag(briefCard2);

		// 设置监听器
		card1Container.setOnClickListener(cardClickListener);
		card2Container.setOnClickListener(cardClickListener);
		dealCardPic(convertView,card1Container, briefCard1);
		dealCardPic(convertView,card2Container, briefCard2);

	}

	/**
	 * 加载卡券图片；卡券为空时隐藏第二张卡券并显示空白占位
	 */
	private void dealCardPic(View convertView,LinearLayout cardContainer, BriefCard briefCard) {
		// Only briefCard2 can be null for a valid row. The else branch therefore hides the second
		// slot and shows the blank placeholder in its place.
		if (briefCard != null) {
			// 加载卡券图片
			String picUrl = briefCard.getOriginalPicUrl();
			String cardPicUrl= ImageSizeUtil.GetImgSize160(picUrl);
			imageLoader.loadBgImage(cardContainer, cardPicUrl, true, handler);
			setPicLayoutParams(cardContainer);
		}else{
			convertView.findViewById(R.id.coupon_couple_card2).setVisibility(View.GONE);
			LinearLayout blanksContainer = convertView.findViewById(R.id.coupon_blank_content);
			LayoutParams blanksLayoutParams = (LayoutParams) blanksContainer.getLayoutParams();
			blanksContainer.setVisibility(View.VISIBLE);
			blanksContainer.setBackgroundResource(R.drawable.card_blank_content);
			// New params get the whole-slot size; existing params are resized in place.
			if(blanksLayoutParams==null){
				blanksLayoutParams=new LayoutParams(this.totalCardWidth, this.totalCardHeight);
				blanksContainer.setLayoutParams(blanksLayoutParams);
			}else{
				blanksLayoutParams.width=this.totalCardWidth;
				blanksLayoutParams.height=this.totalCardHeight;
			}
		}
	}

	/**
	 * 重置like按钮的背景
	 * @param likeBtn
	 * @param briefCard
	 */
	private void resetLikeStatues(LinearLayout likeBtn,
			BriefCard briefCard) {
		if (briefCard != null) {
			// The background follows the app's liked-id set; a null card keeps the layout's
			// default background.
			if (app.containLikedIds(briefCard.getCardId())) {
				// 已经被收藏--未按下，显示暗色
				likeBtn.setBackgroundResource(R.drawable.common_liked_button_pressed);
			} else {
				// 未被收藏---未按下，显示浅色
				likeBtn.setBackgroundResource(R.drawable.common_like_btn_selector);
			}
		}
	}

	/**
	 * 设置两个喜欢按钮
	 */
	private void setLikeBtn(View convertView, CoupleBriefCard cbc) {
		LinearLayout likeBtn1 = convertView.findViewById(R.id.card_like_btn1);
		
		LinearLayout likeBtn2 = convertView.findViewById(R.id.card_like_btn2);
		BriefCard briefCard1 = cbc.getBriefCard1();
		BriefCard briefCard2 = cbc.getBriefCard2();
		
		likeBtn1.setTag(briefCard1);
		likeBtn2.setTag(briefCard2);
		resetLikeStatues(likeBtn1, briefCard1);
		resetLikeStatues(likeBtn2, briefCard2);
		
		
		// 第一个喜欢按钮的相应事件
		likeBtn1.setOnClickListener(likeActionListener);
		
		// 第二个喜欢按钮的相应事件
		likeBtn2.setOnClickListener(likeActionListener);
		
		
		// 设置like按钮的宽高
		setLikeParams(likeBtn1);
		setLikeParams(likeBtn2);
	}

	/**
	 * 设置like按钮的宽高和margins
	 */
	private void setLikeParams(LinearLayout likeBtn) {
		LayoutParams likeLayoutParams = (LayoutParams) likeBtn
				.getLayoutParams();
		
		// Margins are set only when params are created here. Existing params keep their
		// layout-defined margins and just get the square size.
		if (likeLayoutParams == null) {
			likeLayoutParams = new LayoutParams(likeBtnWidth, likeBtnHeight);
			likeBtn.setLayoutParams(likeLayoutParams);
			likeLayoutParams.setMargins(likeMargins[0], likeMargins[1],
					likeMargins[2], likeMargins[3]);
		} else {
			likeLayoutParams.height = likeBtnHeight;
			likeLayoutParams.width = likeBtnWidth;
		}
	}

	/**
	 * 设置描述部分的宽高
	 */
	private void setDescLayoutParams(LinearLayout descContainer) {
		LayoutParams descLayoutParams = (LayoutParams) descContainer
				.getLayoutParams();
		// 设置 layoutParams

		if (descLayoutParams == null) {
			descLayoutParams = new LayoutParams(descWidth, descHeight);
			descContainer.setLayoutParams(descLayoutParams);
		} else {
			descLayoutParams.height = descHeight;
			descLayoutParams.width = descWidth;
		}
	}

	/**
	 * 设置两张卡券的描述部分
	 */
	private void setDescContainer(View convertView, CoupleBriefCard cbc) {
		LinearLayout descContainer1 = convertView.findViewById(R.id.card_desc_container1);
		
		LinearLayout descContainer2 = convertView.findViewById(R.id.card_desc_container2);
		// 设置描述的宽高
		descContainer1.setOnClickListener(this.descCardListener);
		descContainer2.setOnClickListener(this.descCardListener);
		
		setDescLayoutParams(descContainer1);
		setDescLayoutParams(descContainer2);
		
		// 设置描述的内容
		BriefCard briefCard1 = cbc.getBriefCard1();
		BriefCard briefCard2 = cbc.getBriefCard2();
		
		TextView denomination1 = convertView.findViewById(R.id.denomination1);
		TextView denomination2 = convertView.findViewById(R.id.denomination2);
		
		// Denomination is divided by 100 with integer division, so 1250 shows as "12". A null card
		// leaves the layout's text.
		if(briefCard1!=null){
			denomination1.setText(""+briefCard1.getDenomination().intValue()/100);
		}
		if(briefCard2!=null){
			denomination2.setText(""+briefCard2.getDenomination().intValue()/100);
		}
	}

	/**
	 * UI视图参数
	 */
	public void setPicLayoutParams(LinearLayout cardContainer) {
		LayoutParams layoutParams = (LayoutParams) cardContainer
				.getLayoutParams();

		// 设置 layoutParams
		if (layoutParams == null) {
			layoutParams = new LayoutParams(picWidth, picHeight);
			cardContainer.setLayoutParams(layoutParams);
			// 设置margins
			layoutParams.setMargins(picMargins[0], picMargins[1],
					picMargins[2], picMargins[3]);
		} else {
			layoutParams.height = picHeight;
			layoutParams.width = picWidth;
		}
	}
}

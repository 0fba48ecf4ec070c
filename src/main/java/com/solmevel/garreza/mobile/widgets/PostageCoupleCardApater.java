/*
 * Lays out a list of brief cards two per row for a LazyListView, sizing each picture, like button
 * and description block from the screen width. The constructor computes all sizes once and builds
 * listeners that every row shares. getView pairs the cards for a row, inflates a row layout and
 * fills the picture, description and like parts in that order. It tags each part with its card so
 * the shared listeners can tell the parts apart. The liked state shown on each like button is read
 * from the application object.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.module.CoupleBriefCard;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.garreza.api.domain.BriefCard;

import java.util.List;
import java.util.Set;

public class PostageCoupleCardApater extends BaseAdapter {

    /** 当前Activity句柄 */
    protected Activity context;
    
    protected LayoutInflater layoutInflater;
    
    /** 当前所有卡券的集合 */
    protected List<BriefCard> briefCards;

    
    /** 图片缓存管理 */
    protected ImageLoader imageLoader;
    
    /** 当前页面对应的主线程 */
    protected Handler handler;
    
    /** 动态修改图片所在容器的高度 */
    protected int picHeight = 0;
    
    /** 动态修改图片所在容器的宽度 */
    protected int picWidth = 0;
    
    /** 动态修改图片容器的margins */
    protected int[] picMargins = new int[4];
    
    /** 动态修改卡券操作容器的高度 */
    protected int likeBtnHeight = 0;
    
    /** 动态修改卡券操作容器的宽度 */
    protected int likeBtnWidth = 0;
    
    /** 动态修改卡券操作容器的margins */
    protected int[] likeMargins = new int[4];
    
    /** 动态修改卡券描述容器的高度 */
    protected int descHeight = 0;
    
    /** 动态修改卡券描述容器的宽度 */
    protected int descWidth = 0;
    
    /** 动态修改卡券描述容器的margins */
    protected int[] descMargins = new int[4];
    
    /** 当前页面用户已点击“喜欢”的卡券Id */
    protected Set<Long> likedCardIds;
    
    /** 当前listview对应的主类 */
    protected LazyListView listView;
    
    /** 卡券块的点击监听器 */
    protected MainCardOnclickListener cardClickListener;
    
    /** 操作块的点击监听器 */
    protected HomeLikeActionListener likeActionListener;
    
    /** 操作块的触摸监听器 */
    protected LikeOnTouchListener likeOntouchListener;
    
    /** 描述块的点击监听器 */
    protected DescCardListener descCardListener;
    
    /**
     * Click listener for the row itself; the row's tag is the CoupleBriefCard set in getView.
     */
    protected BlankOnclickListener blankListener;
    
    /** 卡券总体块宽度 */
    private int totalCardWidth = 0;
    
    /** 卡券总体块高度 */
    private int totalCardHeight = 0;
    
    /** 快速查询某个卡券的喜欢状态 */
    protected GarrezaApplication app;
    
    public PostageCoupleCardApater(Activity context, List<BriefCard> briefCards, LazyListView listView, Handler handler, ImageLoader imageLoader) {
        this.context = context;
        layoutInflater = context.getLayoutInflater();
        this.listView = listView;
        this.briefCards = briefCards;
        this.handler = handler;
        this.imageLoader = imageLoader;
        
        computePicWidthAndHeight();
        computeLikeAndDescContainer();
        computePicMargins();
        computeLikeBtnMargins();
        // Must stay after the size computations above, since it adds fixed dip amounts to
        // picWidth, picHeight and likeBtnHeight. For example, a 462 px picture width plus a
        // dip2px(12) of 36 gives a total card width of 498.
        computeTotalCardHW();
        
        cardClickListener = new MainCardOnclickListener(context);
        likeActionListener = new HomeLikeActionListener(context, handler);
        likeOntouchListener = new LikeOnTouchListener();
        descCardListener = new DescCardListener();
        blankListener = new BlankOnclickListener(context);
        
        // The list view gets the same touch listener instance that this adapter keeps in
        // likeOntouchListener.
        this.listView.setLikeOntouchListener(likeOntouchListener);
        // The cast requires the activity's application to be a GarrezaApplication;
        // resetLikeStatues uses it for the liked-id lookup.
        app = (GarrezaApplication)this.context.getApplication();
    }
    
    /**
     * 计算两个喜欢按键的margins
     */
    private void computeLikeBtnMargins() {
        // Only the left margin (index 0) is non-zero, 5 dip, the same amount
        // computeLikeAndDescContainer subtracts before splitting the column.
        int likeBtnMargin = DisplayUtil.dip2px(context, 5);
        likeMargins[0] = likeBtnMargin;
        likeMargins[1] = 0;
        likeMargins[2] = 0;
        likeMargins[3] = 0;
    }

    /**
     * 计算图片的margins
     */
    private void computePicMargins() {
        // Left, top and right get 6 dip each and the bottom gets none, in the order later passed
        // to setMargins.
        int margin = DisplayUtil.dip2px(context, 6);
        picMargins[0] = margin;
        picMargins[1] = margin;
        picMargins[2] = margin;
        picMargins[3] = 0;
    }

    /**
     * 计算喜欢按键和描述容器的长和宽(已去除margins)
     */
    private void computeLikeAndDescContainer() {
        // One of two columns: the screen width less 52 dip, halved. What remains after a 5 dip gap
        // is split into four parts, one for the square like button and three for the description.
        // Example: on a 1080 px screen where dip2px gives 156 for 52 and 15 for 5, the column is
        // 462, baseWidth is 111.75, the like button is 111 by 111 and the description is 335 by
        // 111.
        float containerWidth = (DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(context, 52)) / 2f;
        float baseWidth = (containerWidth - DisplayUtil.dip2px(context, 5)) / 4f;
        likeBtnHeight = (int)baseWidth;
        likeBtnWidth = (int)baseWidth;
        descHeight = (int)baseWidth;
        descWidth = (int)(3 * baseWidth);
    }

    /**
     * 计算图片的宽度和高度(已去除margins)
     */
    private void computePicWidthAndHeight() {
        float containerWidth = (DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(context, 52)) / 2f;
        // Height comes from ResolutionUtil with the column width and a 1.4285715 ratio, the same
        // ratio SearchResultAdapter uses for postage pictures; the width is the column width
        // truncated to int.
        picHeight = ResolutionUtil.getHeightByWidth(1.4285715f, containerWidth);
        picWidth = (int)containerWidth;
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // Two cards per row, rounded up: 5 cards give 2 rows plus 1 for the remainder, so 3. A
        // null or empty list gives 0.
        if (briefCards != null && briefCards.size() > 0) {
            int total = briefCards.size();
            int count = total/2;
            int remainder = total%2;
            if (remainder != 0) {
                count++;
            }
            return count;
        }
        return 0;
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        if (briefCards != null && briefCards.size() > 0) {
            int total = briefCards.size();
            // Row n covers cards 2n and 2n+1. For 5 cards, row 2 yields indices 4 and 5, so the
            // pair is (card 4, null). For any row below getCount the first index exists, so only
            // the second card in the last row of an odd-sized list can be null.
            int index1 = position*2;
            int index2 = index1+1;
            BriefCard c1 = null;
            BriefCard c2 = null;
            if (index1 < total) {
                c1 = briefCards.get(index1);
            }
            if (index2 < total) {
                c2 = briefCards.get(index2);
            }
            return new CoupleBriefCard(c1, c2);
        }
        return null;
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
        CoupleBriefCard cbc = (CoupleBriefCard)getItem(position);
        // A new row is inflated on each call and the passed convertView is not reused, so the
        // sizing and tags below always start from the layout's own values.
        convertView = layoutInflater.inflate(R.layout.freepostal_listview, null);
        
        // 卡券置标
        convertView.setTag(cbc);
        // blankListener receives this row view, whose tag is the pair set just above.
        convertView.setOnClickListener(blankListener);
        
        // 卡券图片部分的处理
        setPicContainer(convertView, cbc);
        // 卡券描述部分的处理
        setDescContainer(convertView, cbc);
        // 喜欢按键部分
        setLikeBtn(convertView, cbc);
        
        return convertView;
    }
    
    /**
     * 计算卡券块总体宽度和高度
     */
    private void computeTotalCardHW() {
        // pic2的实际宽度为totalCardWidth-dip2px(12)
        totalCardWidth = picWidth+DisplayUtil.dip2px(context, 12);
        // pic2的实际高度为totalCardHeight-dip2px(21)-likeBtnHeight
        totalCardHeight = picHeight+DisplayUtil.dip2px(context, 21)+likeBtnHeight;
    }
    
    /**
     * 图片容器控制
     * 
     * @param convertView
     * @param cbc
     */
    private void setPicContainer(View convertView, CoupleBriefCard cbc) {
        // Both picture blocks share one cardClickListener, so the tag, the block's own card or
        // null for an absent second card, is what distinguishes them.
        LinearLayout cardPic1 = convertView.findViewById(R.id.card_pic1);
        LinearLayout cardPic2 = convertView.findViewById(R.id.card_pic2);
        BriefCard c1 = cbc.getBriefCard1();
        BriefCard c2 = cbc.getBriefCard2();
        cardPic1.setTag(c1);
        cardPic2.setTag(c2);
        cardPic1.setOnClickListener(cardClickListener);
        cardPic2.setOnClickListener(cardClickListener);
        dealCardPic(convertView, cardPic1, c1);
        dealCardPic(convertView, cardPic2, c2);
    }
    
    /**
     * 图片块处理，如果图片为空，则显示空白，否则显示优惠券图片
     * 
     * @param convertView
     * @param cardPic
     * @param c
     */
    private void dealCardPic(View convertView, LinearLayout cardPic, BriefCard c) {
        // For a card, the original picture URL goes through GetImgSize160 and the result is loaded
        // as the block's background before the block is sized.
        if (c != null) {
            // 处理图片显示
            imageLoader.loadBgImage(cardPic, ImageSizeUtil.GetImgSize160(c.getOriginalPicUrl()), true, handler);
            // 处理图片大小
            setPicLayoutParams(cardPic);
        } else {
            // Following getItem, only the second slot can be empty, which is why the second card's
            // block is hidden and the blank placeholder is shown in its place.
            convertView.findViewById(R.id.postage_couple_card2).setVisibility(View.GONE);
            LinearLayout oriBlankContent = convertView.findViewById(R.id.postage_blank_content);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)oriBlankContent.getLayoutParams();
            oriBlankContent.setVisibility(View.VISIBLE);
            oriBlankContent.setBackgroundResource(R.drawable.card_blank_content);
            // The placeholder takes the whole card block size from computeTotalCardHW. Existing
            // params only get their width and height changed, and their margins are kept.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(totalCardWidth, totalCardHeight);
                oriBlankContent.setLayoutParams(lp);
            } else {
                // pic2的实际宽度为totalCardWidth-dip2px(12)
                lp.width = totalCardWidth;
                // pic2的实际高度为totalCardHeight-dip2px(21)-likeBtnHeight
                lp.height = totalCardHeight;
            }
        }
    }

    /**
     * 主页面卡券块喜欢按键监听器控制
     * 
     * @param convertView
     * @param cbc
     */
    private void setLikeBtn(View convertView, CoupleBriefCard cbc) {
        // Like buttons are tagged with their cards so the shared likeActionListener can tell which
        // card was tapped.
        LinearLayout cardLikeBtn1 = convertView.findViewById(R.id.card_like_btn1);
        LinearLayout cardLikeBtn2 = convertView.findViewById(R.id.card_like_btn2);
        BriefCard c1 = cbc.getBriefCard1();
        BriefCard c2 = cbc.getBriefCard2();
        cardLikeBtn1.setTag(c1);
        cardLikeBtn2.setTag(c2);
        // 设置初始显示状态
        resetLikeStatues(cardLikeBtn1, c1);
        resetLikeStatues(cardLikeBtn2, c2);
        // 设置点击监听器
        cardLikeBtn1.setOnClickListener(likeActionListener);
        cardLikeBtn2.setOnClickListener(likeActionListener);

        // 喜欢按键的大小控制
        setLikeParams(cardLikeBtn1);
        setLikeParams(cardLikeBtn2);
    }

    /**
     * 控制喜欢按键的显示状态
     * 
     * @param cardLikeBtn
     * @param b
     */
    private void resetLikeStatues(LinearLayout cardLikeBtn, BriefCard b) {
        // A null card leaves the layout's own background. Otherwise the application's liked-id
        // lookup picks either the pressed "liked" drawable or the normal selector.
        if (b != null) {
            if (app.containLikedIds(b.getCardId())) {
                cardLikeBtn.setBackgroundResource(R.drawable.common_liked_button_pressed);
            } else {
                cardLikeBtn.setBackgroundResource(R.drawable.common_like_btn_selector);
            }
        }
    }

    /**
     * 设置喜欢按键的参数
     * 
     * @param cardLikeBtn
     */
    private void setLikeParams(LinearLayout cardLikeBtn) {
        // Margins (5 dip left only) are set only when the view had no params, on the new params
        // object already attached. Existing params keep their margins and get just the new size.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cardLikeBtn.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(likeBtnWidth, likeBtnHeight);
            cardLikeBtn.setLayoutParams(lp);
            lp.setMargins(likeMargins[0], likeMargins[1], likeMargins[2], likeMargins[3]);
        } else {
            lp.height = likeBtnHeight;
            lp.width = likeBtnWidth;
        }
    }

    /**
     * 主页面卡券块描述部分控制
     * 
     * @param convertView
     * @param cbc
     */
    private void setDescContainer(View convertView, CoupleBriefCard cbc) {
        // Both description blocks get the listener and the size even when the second card is null.
        // Their text is filled only for non-null cards with a non-blank merchant name.
        LinearLayout cardDescContainer1 = convertView.findViewById(R.id.card_desc_container1);
        LinearLayout cardDescContainer2 = convertView.findViewById(R.id.card_desc_container2);
        cardDescContainer1.setOnClickListener(descCardListener);
        cardDescContainer2.setOnClickListener(descCardListener);
        
        // 大小控制
        setDescLayoutParams(cardDescContainer1);
        setDescLayoutParams(cardDescContainer2);
        
        // 内容控制
        BriefCard c1 = cbc.getBriefCard1();
        BriefCard c2 = cbc.getBriefCard2();
        TextView cardDesc1 = convertView.findViewById(R.id.card_desc1);
        TextView cardDesc2 = convertView.findViewById(R.id.card_desc2);
        
        if (c1 != null) {
            String desc = c1.getMerchant();
            if (!StringUtil.isBlank(desc)) {
                // Merchant names longer than the configured maximum are cut to that many leading
                // characters. For example, with a maximum of 8, a 12-character name shows its
                // first 8.
                int expectedLength = GlobalConstant.GlobalSettings.POSTAGE_LIST_VIEW_MAX_MERCHANT_NAME_LENGTH;
                if (desc.length() > expectedLength) {
                    desc = desc.substring(0, expectedLength);
                }
                cardDesc1.setText(desc);
            }
        }
        if (c2 != null) {
            String desc = c2.getMerchant();
            if (!StringUtil.isBlank(desc)) {
                int expectedLength = GlobalConstant.GlobalSettings.POSTAGE_LIST_VIEW_MAX_MERCHANT_NAME_LENGTH;
                if (desc.length() > expectedLength) {
                    desc = desc.substring(0, expectedLength);
                }
                cardDesc2.setText(desc);
            }
        }
    }

    /**
     * 设置描述块参数
     * 
     * @param cardDescContainer
     */
    private void setDescLayoutParams(LinearLayout cardDescContainer) {
        // Description blocks get no margins here, only descWidth by descHeight.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)cardDescContainer.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(descWidth, descHeight);
            cardDescContainer.setLayoutParams(lp);
        } else {
            lp.height = descHeight;
            lp.width = descWidth;
        }
    }

    /**
     * 动态设置图片控件的布局参数
     * 
     * @param pic
     */
    public void setPicLayoutParams(LinearLayout pic) {
        // Sizes a picture block to picWidth by picHeight. The 6 dip left, top and right margins
        // are applied only when new params are created; existing params keep their margins.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)pic.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(picWidth, picHeight);
            pic.setLayoutParams(lp);
            lp.setMargins(picMargins[0], picMargins[1], picMargins[2], picMargins[3]);
        } else {
            lp.height = picHeight;
            lp.width = picWidth;
        }
    }

}

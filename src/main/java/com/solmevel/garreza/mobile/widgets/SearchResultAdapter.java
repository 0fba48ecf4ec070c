/*
 * Shows a mixed list of search results, one row each, where every result is either a BriefMerchant
 * or a BriefCard, and opens the matching detail screen on a tap. Picture width and the three
 * heights are computed once in the constructor from the screen width. getView inflates a row,
 * sizes and loads the icon by result kind, sets the kind tag and the title, and stores the result
 * as the row's tag. The shared SearchOnClickListener reads that tag back to choose between the
 * card detail and store detail activities.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.domain.BriefCard;
import com.garreza.api.domain.BriefMerchant;

import java.util.LinkedList;

/**
 * Search列表监听器和Adapter
 * 
 */
public class SearchResultAdapter extends BaseAdapter {

    /** 候选项 */
    protected LinkedList<Object> results;
    
    /** 当前页面对应的主线程 */
    protected Handler handler;
    
    /** 当前Activity句柄 */
    protected Activity context;
    
    /** 图片缓存管理 */
    protected ImageLoader imageLoader;
    
    /** 当前listview对应的主类 */
    protected ListView listView;
    
    protected LayoutInflater inflater;
    
    /**
     * One listener instance serves every row and works from the clicked view's tag.
     */
    protected SearchOnClickListener clickListener;
    
    /** 品牌图高度 */
    protected int brandPicHeight = 0;
    
    /** 优惠券图高度 */
    protected int couponPicHeight;
    
    /** 包邮卡图高度 */
    protected int postagePicHeight;
    
    /**
     * Shared width for all three picture kinds: two of seven units.
     */
    protected int picWidth = 0;
    
    public SearchResultAdapter(Activity context, ListView listView, ImageLoader imageLoader, Handler handler, LinkedList<Object> results) {
        this.context = context;
        this.listView = listView;
        inflater = context.getLayoutInflater();
        this.imageLoader = imageLoader;
        this.handler = handler;
        this.results = results;
        this.clickListener = new SearchOnClickListener();
        computePicsHeight();
    }
    
    /**
     * 计算各类型图片的宽和高
     */
    private void computePicsHeight() {
        // Screen width less 42 dip, split into seven units, of which the icon takes two. Example:
        // a 1080 px screen with dip2px(42) = 126 gives 136.29 per unit and a picWidth of 272. Each
        // height then follows from picWidth with its own ratio: brand for merchants, coupon for
        // coupon cards, postage for all other cards.
        float unitWidth = (DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(context, 42)) / 7f;
        picWidth = (int)(2 * unitWidth);
        brandPicHeight = ResolutionUtil.getHeightByWidth(1.3333334f, picWidth);
        couponPicHeight = ResolutionUtil.getHeightByWidth(1.2865497f, picWidth);
        postagePicHeight = ResolutionUtil.getHeightByWidth(1.4285715f, picWidth);
    }
    
    
    @Override
    public int getCount() {
        // A null list counts as empty.
        return results != null ? results.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null.
        return results != null ? results.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated each time and the passed convertView is ignored.
        convertView = inflater.inflate(R.layout.search_listview, null);
        // Any exception while filling the row is caught and dropped, so a row that fails part way
        // is still returned with whatever was already set. A result that is not a BriefMerchant is
        // cast to BriefCard; if that cast fails, no tag is set and a tap on the row does nothing.
        try {
            Object o = getItem(position);
            if (o instanceof BriefMerchant) {
                BriefMerchant merchant = (BriefMerchant)o;
                // 将当前商户绑定到view上
                convertView.setTag(merchant);
                // 设置图标
                LinearLayout storeIcon = convertView.findViewById(R.id.search_store_icon);
                // The overload is chosen by the static type, so merchants get the brand height and
                // brand picture while cards are sized by card type.
                setStoreIcon(storeIcon, merchant);
                // 类型判断
                setTypeIcon(merchant, convertView);
                // 商户名称
                TextView searchTitle = convertView.findViewById(R.id.search_title);
                searchTitle.setText(merchant.getMerchantName());
            } else {
                BriefCard card = (BriefCard)o;
                // 将当前卡券绑定到view上
                convertView.setTag(card);
                // 设置图标
                LinearLayout storeIcon = convertView.findViewById(R.id.search_store_icon);
                setStoreIcon(storeIcon, card);
                // 类型判断
                setTypeIcon(card, convertView);
                // 卡券名称
                TextView searchTitle = convertView.findViewById(R.id.search_title);
                searchTitle.setText(card.getCardName());
            }
        } catch (Exception e) {
        }
        convertView.setOnClickListener(clickListener);
        return convertView;
    }
    
    /**
     * 类型logo显示
     * @param merchant
     * @param convertView
     */
    private void setTypeIcon(BriefMerchant merchant, View convertView) {
        LinearLayout typeLogo = convertView.findViewById(R.id.search_type_logo);
        // 实际控制的是商户对象，所以显示store的logo
        typeLogo.setBackgroundResource(R.drawable.search_store_tag);
    }

    /**
     * 类型logo显示
     * @param card
     * @param convertView
     */
    private void setTypeIcon(BriefCard card, View convertView) {
        LinearLayout typeLogo = convertView.findViewById(R.id.search_type_logo);
        typeLogo.setBackgroundResource(R.drawable.search_coupon_tag);
    }
    
    /**
     * 为卡券图标区域绑定显示效果
     * 
     * @param storeIcon
     * @param card
     */
    private void setStoreIcon(LinearLayout storeIcon, BriefCard card) {
        // 重新绘制店面图标大小
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)storeIcon.getLayoutParams();
        int picHeight;
        // Only cards whose type equals the COUPON code use the coupon height; every other card
        // type gets the postage height.
        if (card.getCardType() == GarrezaCardCode.COUPON.getCode()) {
            picHeight = couponPicHeight;
        } else {
            picHeight = postagePicHeight;
        }
        // Existing params keep their margins and only get the new width and height; with no
        // params, new ones of that size are attached.
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(picWidth, picHeight);
            storeIcon.setLayoutParams(lp);
        } else {
            lp.width = picWidth;
            lp.height = picHeight;
        }
        // The card picture is loaded as the block's background through the shared ImageLoader,
        // with the page handler.
        imageLoader.loadBgImage(storeIcon, card.getPicUrl(), true, handler);
    }
    
    /**
     * 为商户图标区域绑定显示效果
     * 
     * @param storeIcon
     * @param merchant
     */
    private void setStoreIcon(LinearLayout storeIcon, BriefMerchant merchant) {
        // 重新绘制店面图标大小
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)storeIcon.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(picWidth, brandPicHeight);
            storeIcon.setLayoutParams(lp);
        } else {
            lp.width = picWidth;
            lp.height = brandPicHeight;
        }
        // Merchants load their brand picture URL into the block's background.
        imageLoader.loadBgImage(storeIcon, merchant.getBrandPicUrl(), true, handler);
    }
    
    
    /**
     * 搜索结果列表的点击响应器
     */
    private class SearchOnClickListener implements View.OnClickListener {
        
        
        /**
         * Rows without a tag are ignored. A BriefCard opens CardDetailActivity with its cardId,
         * and the same Bundle is also registered with the application under that activity's simple
         * class name. Anything else is treated as a BriefMerchant and opens StoreDetailActivityNew
         * with its merchantId. Both paths use the alpha enter and exit animations, and any
         * exception is caught and dropped.
         */
        public void onClick(View v) {
            
            // 提取被点击项目的“自我认识句柄”
            Object o = v.getTag();
            if (o != null) {
                try {
                    // 判断类型，是商户还是卡券
                    if (o instanceof BriefCard) {
                        // 是卡券的处理
                        BriefCard bc = (BriefCard)o;
                        Intent cardDetailIntent = new Intent(context, CardDetailActivity.class);
                        Bundle extras = new Bundle();
                        extras.putLong("cardId", bc.getCardId());
                        ((GarrezaApplication) context.getApplication()).UpdateExtras(CardDetailActivity.class.getSimpleName(), extras);
                        // The Bundle registered with the application and the one put on the Intent
                        // are the same object, carrying the same cardId.
                        cardDetailIntent.putExtras(extras);
                        context.startActivity(cardDetailIntent);
                        context.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
                        
                    } else {
                        // 是商户的处理
                        BriefMerchant merchant = (BriefMerchant)o;
                        Intent storeDetailIntent = new Intent(context, StoreDetailActivityNew.class);
                        Bundle extras = new Bundle();
                        extras.putLong("merchantId", merchant.getMerchantId());
                        storeDetailIntent.putExtras(extras);
                        context.startActivity(storeDetailIntent);
                        context.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}

/*
 * Binds a list of MyBriefCard objects to card rows for a list view. getView inflates a row for
 * each position, sizes and loads the card picture, then fills in the price or postage count, the
 * end date, the use condition and the merchant name. Picture sizes are computed once in the
 * constructor from the screen width, and every row reads them. Clicks on the row and on its
 * consume text both go to one MyBriefCardListener, which reads the card from the view's tag.
 * Whether the host activity is exactly TakedProfileActivity changes the count text and when the
 * invalid cover may appear.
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

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.TakedProfileActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.solmevel.garreza.mobile.util.GarrezaPriceUtil;
import com.solmevel.garreza.mobile.util.ResolutionUtil;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.domain.MyBriefCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 用户Profile页面中卡的适配器
 */
public class MyBriefCardAdapter extends BaseAdapter {
	protected ImageLoader imageLoader;
	protected LinkedList<MyBriefCard> myBriefCards;
	protected MyBriefCardListener myBriefCardListener;
	/**
	 * Picture sizes are in pixels and stay zero until computeCardPicHeight runs from the
	 * constructor.
	 */
	protected int cardPicWidth = 0;
	protected int couponCardPicHeight = 0;
	protected int postageCardPicHeight = 0;

	private Activity context;
	private LayoutInflater layoutInflater;
	protected SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy年M月d日");
	private Handler handler;

	public MyBriefCardAdapter(Activity context,
			LinkedList<MyBriefCard> myBriefCards, ImageLoader imageLoader,
			Handler handler) {
		super();
		this.context = context;
		layoutInflater =  context.getLayoutInflater();
		this.myBriefCardListener=new MyBriefCardListener(context);
		this.myBriefCards = myBriefCards;
		this.imageLoader = imageLoader;
		this.handler = handler;		
		computeCardPicHeight();
	}

	protected void computeCardPicHeight(){
		// Two cards share the screen width: the width minus a 40dp margin is halved, then 15px
		// more is taken off. For example, on a 1080px screen where 40dp is 120px this gives
		// (1080-120)/2-15 = 465px, and both heights are derived from that width with the coupon
		// and postage aspect factors.
		float pw=(DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(
				context, 40))/2.0f-15.0f;
		couponCardPicHeight=ResolutionUtil.getHeightByWidth(1.2865497f, pw);
		postageCardPicHeight=ResolutionUtil.getHeightByWidth(1.4285715f, pw);
		cardPicWidth=(int) pw;
	}
	/**
	 * 获取适配器内容条数
	 */
	@Override
	public int getCount() {
		return myBriefCards != null ? myBriefCards.size() : 0;
	}

	/**
	 * 获取某条行内容的信息
	 */
	@Override
	public Object getItem(int position) {
		return myBriefCards != null ? myBriefCards.get(position) : null;
	}

	/**
	 * 获取某个行信息的ID
	 */
	@Override
	public long getItemId(int position) {		
		return 0;
	}

	/**
	 *  为每一行绑定布局和数据
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception stops binding and returns the row as far as it was filled.
		try {			
			MyBriefCard card= (MyBriefCard) getItem(position);
			// convertView is ignored and a new row is inflated on every call, so the corner and
			// the cover always start from the layout's default visibility.
			convertView = layoutInflater.inflate(R.layout.single_card, null);
			TextView rightText = convertView.findViewById(R.id.profile_card_goto_consume);			
			// The row and the consume text both carry the card as their tag, because the shared
			// listener finds the card through the clicked view.
			convertView.setTag(card);
			rightText.setTag(card);
	        convertView.setOnClickListener(this.myBriefCardListener);
	        rightText.setOnClickListener(this.myBriefCardListener);	        
	        View cardView=convertView.findViewById(R.id.profile_single_card);
	        setCardPic(cardView,card);
	        if(card.getCardType()!=null&&card.getCardType()==GarrezaCardCode.POSTAGE.getCode()){
	        	convertView.findViewById(R.id.postcard_corner).setVisibility(View.VISIBLE);
	        }
	        setCardPriceOrPostageTime(cardView, card);
	        TextView myDate=cardView.findViewById(R.id.profile_card_valid_deadline);
	        String date="";
	        // A missing or unformattable end date leaves the date empty rather than stopping the
	        // row.
	        try {
	        	date=dateFormater.format(card.getEndDate());
	        } catch (Exception e) {
	        	
	        }
	        myDate.setText(context.getResources().getString(R.string.profile_card_valid_deadline)+date);
	        TextView myTerm=cardView.findViewById(R.id.profile_card_use_condition);
	        String term=GarrezaPriceUtil.convertMoneyCondition(card);
	        // A condition equal to the no-condition word is shown as it is; any other value is
	        // treated as an amount and wrapped in the threshold wording with the currency unit.
	        if("无".equals(term)){
	        	myTerm.setText(context.getResources().getString(R.string.profile_card_use_condition)+term);
	        }else{
	        	myTerm.setText(context.getResources().getString(R.string.profile_card_use_condition)+"满"+term+"元");
	        }
	        TextView myName=cardView.findViewById(R.id.profile_card_store_name);
	        myName.setText(context.getResources().getString(R.string.profile_card_store_name)+card.getMerchant());
	        // The invalid cover needs two things: either the host is TakedProfileActivity or the
	        // end date is now or already past, and also the card status is false.
	        if(isTakedClass() || card.getEndDate().getTime() <= new Date().getTime()){
	        	View cover=convertView.findViewById(R.id.cover_invalid_text);
		        if(!card.getStatus()){
		        	cover.setVisibility(View.VISIBLE);
		        }
	        }
		} catch (Exception e) {}
		return convertView;
	}
	
	/**
	 * Coupons get the coupon height and every other type gets the postage height; all rows share
	 * the same width. The old background is cleared before the 160-size image is requested from
	 * the image loader with the adapter's handler.
	 */
	private void setCardPic(View cardView, MyBriefCard card){
		LinearLayout picView=cardView.findViewById(R.id.profile_card_pic);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) picView.getLayoutParams();
		if(params==null){
			params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			picView.setLayoutParams(params);
		}
		
		if(card.getCardType()==GarrezaCardCode.COUPON.getCode()){
			params.height=couponCardPicHeight;
		}else{
			params.height=postageCardPicHeight;
		}
		params.width=cardPicWidth;
		picView.setBackgroundDrawable(null);
		imageLoader.loadBgImage(picView,
				ImageSizeUtil.GetImgSize160(card.getOriginalPicUrl()), false, handler);
	}
	
	/**
	 * Coupons show their denomination. Other types show a count: in TakedProfileActivity it is the
	 * remaining uses, total minus used (a total of 5 with 2 used shows 3); elsewhere it is the
	 * total. A null or zero total shows as unlimited.
	 */
	protected void setCardPriceOrPostageTime(View cardView, MyBriefCard card){
		TextView price=cardView.findViewById(R.id.profile_card_price_or_postage_time);
        if(card.getCardType()==GarrezaCardCode.COUPON.getCode()){
        	price.setText(context.getResources().getString(R.string.profile_card_price)+GarrezaPriceUtil.convert(card.getDenomination())+"元");
        }else{
        	if(isTakedClass()){
        		if(card.getTotalCount()!=null && card.getTotalCount()!=0){
            		price.setText("剩余次数："+(card.getTotalCount()-card.getUseCount())+"次");
            	}
            	else{
            		price.setText("剩余次数：无限");
            	}                	
        	}            		
    	    else {
    	    	if(card.getTotalCount()!=null && card.getTotalCount()!=0){
            		price.setText("包邮次数："+card.getTotalCount()+"次");
            	}
            	else{
            		price.setText("包邮次数：无限");
            	}                
    	    }
        }
       
	}
	
	/**
	 * The class is compared exactly, so a subclass of TakedProfileActivity gives false.
	 */
	public boolean isTakedClass()
	{	
		boolean isTaked = false;
		try {
			isTaked = context.getClass().equals( TakedProfileActivity.class);
		}catch(Exception e){}
		return isTaked;
	}
}

/*
 * Shows subscribed merchants three to a row. getCount rounds the merchant count up to whole rows,
 * getItem packs a row's three merchants into a TripleBriefMerchantBO, and getView inflates a new
 * row for each call. getView tags each logo slot with its merchant, loads the logos, hides empty
 * slots and shortens long names. Logo size and margins are computed in pixels once in the
 * constructor and read by setLayoutParams for every row. Clicks on any slot go to one shared
 * BrandClickListener, which opens the store detail page for the tagged merchant.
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
import android.widget.TextView;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.mainpage.MyatProfileActivity;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;
import com.solmevel.garreza.mobile.module.TripleBriefMerchantBO;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.solmevel.garreza.mobile.util.ImageSizeUtil;
import com.garreza.api.domain.BriefMerchant;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * 订阅商户的行管理器
 */
public class MySubMerchantApater extends BaseAdapter {
	private Activity context;
	protected LayoutInflater layoutInflater;
	protected ImageLoader imageLoader;
	protected BrandClickListener clickListener;
	protected LinkedList<BriefMerchant> merchants;
	/**
	 * The margins start as dp values and are overwritten in place with pixels by
	 * computeBrandVMargins in the constructor, so that method must run only once.
	 */
	private int brandCommonVmargin = 8;
	private int brandCommonHmargin = 8;
	// 首行LOGO的Top上间距大一点
	private int brandFirstVmargin = 12;
	private int brandLastVmargin = 12;
	private int brandPicHeight = 0;
	private int brandPicWidth = 0;

	/**
	 * Logo aspect of 120:90, used by computeBrandPicHeight.
	 */
	private float picRatioWidth = 120;
	private float picRatioHeight = 90;
	protected SimpleDateFormat dateFormater = new SimpleDateFormat("M月d日");
	private Handler handler;

	//-----------------------------------------------------------------------//
	// 初始化方法
	//-----------------------------------------------------------------------//

	public MySubMerchantApater(Activity context,
			LinkedList<BriefMerchant> merchants, ImageLoader imageLoader,
			Handler handler) {
		super();
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.merchants = merchants;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.clickListener = new BrandClickListener();
		computeBrandPicHeight();
		computeBrandVMargins();
	}

	//-----------------------------------------------------------------------//
	// 接口实现方法
	//-----------------------------------------------------------------------//
	/**
	 * 获取适配器内容条数
	 */
	@Override
	public int getCount() {
		if (this.merchants != null && merchants.size() > 0) {
			// For example, 7 merchants give 7/3 = 2 full rows, and the remainder of 1 adds a third
			// row, so 3 rows; a null or empty list gives 0.
			int count = merchants.size() / 3;
			int rest = merchants.size() % 3;
			if (rest != 0) {
				count++;
			}
			return count;
		} else {
			return 0;
		}
	}
	
	/**
	 * 获取某条行内容的信息
	 */
	@Override
	public Object getItem(int position) {
		BriefMerchant brand1, brand2, brand3;
		brand1 = null;
		brand2 = null;
		brand3 = null;
		TripleBriefMerchantBO tripleBrand = null;
		try {
			if (this.merchants != null && merchants.size() > 0) {
				// With 7 merchants, row 2 reads indices 6, 7 and 8; only index 6 exists, so the
				// second and third slots stay null.
				int index1 = position * 3;
				int index2 = position * 3 + 1;
				int index3 = position * 3 + 2;
				if (index1 < merchants.size()) {
					brand1 = merchants.get(index1);
				}
				if (index2 < merchants.size()) {
					brand2 = merchants.get(index2);
				}
				if (index3 < merchants.size()) {
					brand3 = merchants.get(index3);
				}
				tripleBrand = new TripleBriefMerchantBO(brand1, brand2, brand3);
			}
		} catch (Exception e) {}
		return tripleBrand;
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
		// For any position below getCount, position*3 is below the list size, so the first
		// merchant is never null; the other two may be.
		TripleBriefMerchantBO tripleMerchant = (TripleBriefMerchantBO) getItem(position);
		View view = layoutInflater.inflate(R.layout.my_sub_merchant, null);
		BriefMerchant brand1 = tripleMerchant.getMerchant1();
		BriefMerchant brand2 = tripleMerchant.getMerchant2();
		BriefMerchant brand3 = tripleMerchant.getMerchant3();
		
		View brandContainer1 = view.findViewById(R.id.mysub_merchant_logo1);
		View brandContainer2 = view.findViewById(R.id.mysub_merchant_logo2);
		View brandContainer3 = view.findViewById(R.id.mysub_merchant_logo3);
		
		brandContainer1.setTag(brand1);
		brandContainer2.setTag(brand2);
		brandContainer3.setTag(brand3);
		brandContainer1.setOnClickListener(this.clickListener);
		brandContainer2.setOnClickListener(this.clickListener);
		brandContainer3.setOnClickListener(this.clickListener);

		// Backgrounds are cleared before the logo image is loaded into them.
		brandContainer1.setBackgroundDrawable(null);
		brandContainer2.setBackgroundDrawable(null);
		brandContainer3.setBackgroundDrawable(null);

		setVisibles(brandContainer1, brand1);
		setVisibles(brandContainer2, brand2);
		setVisibles(brandContainer3, brand3);

		TextView textView1 = view
				.findViewById(R.id.mysub_merchant_title1);
		TextView textView2 = view
				.findViewById(R.id.mysub_merchant_title2);
		TextView textView3 = view
				.findViewById(R.id.mysub_merchant_title3);

		// Names longer than 6 characters show their first 5 characters plus an ellipsis; a name of
		// exactly 6 characters is shown whole.
		textView1.setText(brand1.getMerchantName().length() > 6 ? 
				  brand1.getMerchantName().substring(0,5)+"..." : brand1.getMerchantName());
		if (brand2 != null) {
			textView2.setText(brand2.getMerchantName().length() > 6 ? 
					brand2.getMerchantName().substring(0,5)+"..." : brand2.getMerchantName());
		}
		if (brand3 != null) {
			textView3.setText(brand3.getMerchantName().length() > 6 ? 
					  brand3.getMerchantName().substring(0,5)+"..." : brand3.getMerchantName());
		}
		// A list with a single row is both first and last, so it gets both the top and the bottom
		// margins.
		boolean isfirst = position == 0 ? true : false;
		boolean islast = position == getCount() - 1 ? true : false;
		setLayoutParams(brandContainer1, textView1, isfirst, islast);
		setLayoutParams(brandContainer2, textView2, isfirst, islast);
		setLayoutParams(brandContainer3, textView3, isfirst, islast);
		return view;
	}

	//-----------------------------------------------------------------------//
	// 私有方法
	//-----------------------------------------------------------------------//
	private void setVisibles(View brandContainer, BriefMerchant brand) {
		// Empty slots become INVISIBLE rather than GONE, so they keep their space and the filled
		// slots stay in their columns.
		if (brand != null) {
			imageLoader.loadBgImage(brandContainer,
					brand != null ? ImageSizeUtil.GetImgSize100(brand.getBrandPicUrl()) : null, false,handler);
		} else {
			brandContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void setLayoutParams(View brandContainer, TextView textView,
			boolean isfirst, boolean islast) {
		ViewGroup.LayoutParams params = brandContainer.getLayoutParams();
		ViewGroup.LayoutParams textViewParmams = textView.getLayoutParams();
		// Existing params only get the computed height and keep the layout's width; new params
		// take both the computed width and height.
		if (params != null) {
			params.height = this.brandPicHeight;
		} else {
			params = new LinearLayout.LayoutParams(this.brandPicWidth,
					this.brandPicHeight);
			brandContainer.setLayoutParams(params);
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
		LinearLayout.LayoutParams tvlp = (LinearLayout.LayoutParams) textViewParmams;
		// The first row gets the larger top margin on the logo and the last row gets a bottom
		// margin under the title; other rows use only the common top margin.
		if (isfirst && islast) {
			lp.setMargins(this.brandCommonHmargin, this.brandFirstVmargin,
					this.brandCommonHmargin, 0);
			tvlp.setMargins(this.brandCommonHmargin, 0,
					this.brandCommonHmargin, this.brandLastVmargin);
		} else if (isfirst) {
			lp.setMargins(this.brandCommonHmargin, this.brandFirstVmargin,
					this.brandCommonHmargin, 0);
		} else if (islast) {
			lp.setMargins(this.brandCommonHmargin, this.brandCommonVmargin,
					this.brandCommonHmargin, 0);
			tvlp.setMargins(this.brandCommonHmargin, 0,
					this.brandCommonHmargin, this.brandLastVmargin);
		} else {
			lp.setMargins(this.brandCommonHmargin, this.brandCommonVmargin,
					this.brandCommonHmargin, 0);
		}
	}

	private void computeBrandVMargins() {
		this.brandCommonVmargin = DisplayUtil.dip2px(this.context,
				this.brandCommonVmargin);
		this.brandFirstVmargin = DisplayUtil.dip2px(this.context,
				this.brandFirstVmargin);
		this.brandLastVmargin = DisplayUtil.dip2px(this.context,
				this.brandLastVmargin);
		this.brandCommonHmargin = DisplayUtil.dip2px(this.context,
				this.brandCommonHmargin);

	}

	private void computeBrandPicHeight() {
		// Three logos share the width left after a 73dp margin, and the height follows the 120:90
		// ratio. For example, on a 1080px screen where 73dp is 219px, each logo is (1080-219)/3 =
		// 287px wide and 287/1.333 = 215px high.
		float pw = (DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(
				context, 73)) / 3f;
		float ratio = picRatioWidth / picRatioHeight;
		this.brandPicHeight = (int) (pw / ratio);
		this.brandPicWidth = (int) pw;
	}

	//-----------------------------------------------------------------------//
	// 内部类
	//-----------------------------------------------------------------------//
	private class BrandClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				System.out.println("BrandClcik");
				// Empty slots carry a null tag, so clicking them does nothing.
				BriefMerchant briefMerchant = (BriefMerchant) v.getTag();
				if (briefMerchant != null) {
					System.out.println("BrandClcik->merchantId:"+briefMerchant.getMerchantId());
					Intent intent=new Intent(context,StoreDetailActivityNew.class);
					Bundle extras=new Bundle();
					extras.putLong("merchantId", briefMerchant.getMerchantId());
					// Passes StoreDetailActivityNew the merchant id and, under the sign-in forward
					// key, the MyatProfileActivity class; any exception is swallowed.
					extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, MyatProfileActivity.class);
					intent.putExtras(extras);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
			}catch(Exception e) {}
		}

	}

}

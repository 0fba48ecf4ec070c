/*
 * Feeds a list with rows of three merchant logos taken from one linked list. getCount and getItem
 * slice the list into triples. getView inflates a row, and bindBrand tags each slot with its
 * merchant, attaches the shared BrandClickListener, sizes the slot through setLayoutParams, and
 * then either starts the image load or hides the slot. Logo size and margins are computed once in
 * the constructor from the display and stay fixed for the adapter's life.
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

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.mainpage.StoreDetailActivityNew;
import com.solmevel.garreza.mobile.module.TripleBriefMerchantBO;
import com.solmevel.garreza.mobile.util.DisplayUtil;
import com.garreza.api.domain.BriefMerchant;

import java.util.LinkedList;

/**
 * 品牌墙的行管理器: three brand logos per row. The row geometry matches
 * BrandWallActivity.getHeightListView: logos are a third of the display width minus 73dp at a
 * 120:90 ratio, the first row has a 12dp top margin, the last row a 12dp bottom margin, and rows
 * are 2 x 8dp apart.
 */
public class TripleMerchantAdapter extends BaseAdapter {
	private Activity context;
	protected LayoutInflater layoutInflater;
	protected ImageLoader imageLoader;
	protected BrandClickListener clickListener;
	/**
	 * The list is shared with the caller, not copied; getCount and getItem read it on every call.
	 */
	protected LinkedList<BriefMerchant> merchants;
	/**
	 * At density 2, the 8 dp margins become 16 px and the 12 dp ones become 24 px.
	 */
	private int brandCommonVmargin = 8;
	private int brandCommonHmargin = 8;
	private int brandFirstVmargin = 12;
	private int brandLastVmargin = 12;
	/**
	 * Both logo dimensions stay 0 until computeBrandPicHeight runs in the constructor.
	 */
	private int brandPicHeight = 0;
	private int brandPicWidth = 0;

	/**
	 * With a width-to-height ratio of 120:90, the logo height is three quarters of its width.
	 */
	private float picRatioWidth = 120;
	private float picRatioHeight = 90;
	/**
	 * The handler is passed through to imageLoader.loadBgImage for every logo.
	 */
	private Handler handler;

	public TripleMerchantAdapter(Activity context,
			LinkedList<BriefMerchant> merchants, ImageLoader imageLoader,
			Handler handler) {
		super();
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.merchants = merchants;
		this.imageLoader = imageLoader;
		this.handler = handler;
		this.clickListener = new BrandClickListener();
		// The two compute calls need only context, which is set above, and they do not depend on
		// each other.
		computeBrandPicHeight();
		computeBrandVMargins();
	}

	/**
	 * Rows of three, rounded up: 7 merchants give 3 rows.
	 */
	@Override
	public int getCount() {
		if (this.merchants != null && merchants.size() > 0) {
			int count = merchants.size() / 3;
			if (merchants.size() % 3 != 0) {
				count++;
			}
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * Slots past the end of the list stay null. Returns null when the list is null or empty.
	 */
	@Override
	public Object getItem(int position) {
		BriefMerchant brand1 = null, brand2 = null, brand3 = null;
		TripleBriefMerchantBO tripleBrand = null;
		try {
			if (this.merchants != null && merchants.size() > 0) {
				// Row position p starts at list index 3p. With 7 merchants, row 2 starts at index
				// 6 and holds only the seventh merchant, so slots two and three stay null.
				int index = position * 3;
				if (index < merchants.size()) {
					brand1 = merchants.get(index);
				}
				if (index + 1 < merchants.size()) {
					brand2 = merchants.get(index + 1);
				}
				if (index + 2 < merchants.size()) {
					brand3 = merchants.get(index + 2);
				}
				tripleBrand = new TripleBriefMerchantBO(brand1, brand2, brand3);
			}
		} catch (Exception e) {}
		return tripleBrand;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A fresh row is inflated each time, so visibility and margins never carry over between rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns null only for a null or empty list, and then getCount is 0, so no row is
		// requested.
		TripleBriefMerchantBO tripleMerchant = (TripleBriefMerchantBO) getItem(position);
		View view = layoutInflater.inflate(R.layout.brand_wall_row, null);
		View brandContainer1 = view.findViewById(R.id.brand_wall_logo_1);
		View brandContainer2 = view.findViewById(R.id.brand_wall_logo_2);
		View brandContainer3 = view.findViewById(R.id.brand_wall_logo_3);
		boolean isfirst = position == 0;
		// With a single row both flags are true, so that row gets the 12 dp margin both above and
		// below.
		boolean islast = position == getCount() - 1;
		bindBrand(brandContainer1, tripleMerchant.getMerchant1(), isfirst, islast);
		bindBrand(brandContainer2, tripleMerchant.getMerchant2(), isfirst, islast);
		bindBrand(brandContainer3, tripleMerchant.getMerchant3(), isfirst, islast);
		return view;
	}

	private void bindBrand(View brandContainer, BriefMerchant brand, boolean isfirst, boolean islast) {
		brandContainer.setTag(brand);
		brandContainer.setOnClickListener(this.clickListener);
		// Layout params are set for empty slots too, so an invisible slot takes up exactly a
		// logo's space.
		setLayoutParams(brandContainer, isfirst, islast);
		if (brand != null) {
			// The layout's background shows until the logo arrives. The URL is already the 100px
			// variant.
			imageLoader.loadBgImage(brandContainer, brand.getBrandPicUrl(), false, handler);
		} else {
			// INVISIBLE keeps the empty slot's space, so a short last row stays aligned.
			brandContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void setLayoutParams(View brandContainer, boolean isfirst, boolean islast) {
		ViewGroup.LayoutParams params = brandContainer.getLayoutParams();
		// Existing params only get the computed height and keep the layout's width. New params get
		// both.
		if (params != null) {
			params.height = this.brandPicHeight;
		} else {
			// A new LinearLayout.LayoutParams is a MarginLayoutParams, so the margin step below
			// always applies to it.
			params = new LinearLayout.LayoutParams(this.brandPicWidth, this.brandPicHeight);
		}
		if (params instanceof ViewGroup.MarginLayoutParams) {
			// Each slot gets 8 dp on its left and right, so neighbours within a row sit 16 dp
			// apart.
			int top = isfirst ? this.brandFirstVmargin : this.brandCommonVmargin;
			int bottom = islast ? this.brandLastVmargin : this.brandCommonVmargin;
			((ViewGroup.MarginLayoutParams) params).setMargins(this.brandCommonHmargin, top,
					this.brandCommonHmargin, bottom);
		}
		brandContainer.setLayoutParams(params);
	}

	/**
	 * The fields start as dp values and are turned into px once here.
	 */
	private void computeBrandVMargins() {
		this.brandCommonVmargin = DisplayUtil.dip2px(this.context, this.brandCommonVmargin);
		this.brandFirstVmargin = DisplayUtil.dip2px(this.context, this.brandFirstVmargin);
		this.brandLastVmargin = DisplayUtil.dip2px(this.context, this.brandLastVmargin);
		this.brandCommonHmargin = DisplayUtil.dip2px(this.context, this.brandCommonHmargin);
	}

	private void computeBrandPicHeight() {
		// Example: on a 1080 px wide display at density 3, 73 dp is 219 px. Each logo is then
		// (1080 − 219) / 3 = 287 px wide and 287 / (120 / 90) = 215 px high after truncation.
		float pw = (DisplayUtil.getDisplayWidth(context) - DisplayUtil.dip2px(context, 73)) / 3f;
		this.brandPicHeight = (int) (pw / (picRatioWidth / picRatioHeight));
		this.brandPicWidth = (int) pw;
	}

	/**
	 * Opens the tapped brand's store page. A null tag comes from an empty slot and is ignored.
	 */
	private class BrandClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				BriefMerchant briefMerchant = (BriefMerchant) v.getTag();
				if (briefMerchant != null) {
					Intent intent = new Intent(context, StoreDetailActivityNew.class);
					Bundle extras = new Bundle();
					extras.putLong("merchantId", briefMerchant.getMerchantId());
					// The brand wall is the screen to return to after sign-in or on back.
					extras.putSerializable(GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY, context.getClass());
					intent.putExtras(extras);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
			} catch (Exception e) {}
		}
	}
}

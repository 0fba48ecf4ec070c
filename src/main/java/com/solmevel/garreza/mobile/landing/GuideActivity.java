/*
 * Shows a first-run guide of three full-screen images in a ViewPager with a row of dot indicators,
 * then hands off to CouponActivity. onCreate builds the paddings, then the page and indicator
 * views, then wires an adapter whose count is one more than the number of images. Swiping or
 * tapping past the last image therefore selects a trailing page, which starts CouponActivity and
 * finishes this activity. Any other selection relights the matching indicator. The HAD_GUIDE flag
 * in the SP_GUIDE preferences is set as soon as the guide is created, and WelcomeActivity reads
 * it.
 */
package com.solmevel.garreza.mobile.landing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.solmevel.garreza.mobile.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {

	private ViewPager viewPager;
	protected final List<ImageView> pageViews = new ArrayList<ImageView>();
	
	private LinearLayout indicators;
	protected final ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
	/**
	 * Padding for each indicator in setPadding order: left, top, right, bottom. It is filled by
	 * computeIndicatorPadings.
	 */
	protected int[] indicatorPaddings = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide);
		this.viewPager = this.findViewById(R.id.guide_pages);
		this.indicators = this.findViewById(R.id.indicators);
		// Must run before the next call, which reads indicatorPaddings while building each
		// indicator.
		this.computeIndicatorPadings();
		this.genPageViewsAndIndicatorViews();
		this.viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object returned by instantiateItem is the ImageView itself, so identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
			}

			@Override
			public void finishUpdate(View container) { }

			// One extra trailing page; selecting it leaves the guide
			@Override
			public int getCount() { return pageViews.size() + 1; }
			
			@Override
			public Object instantiateItem(View container, int position) {
				ImageView imageView = null;
				try {
					// For positions 0 to 2 the modulo leaves the index unchanged. For the trailing
					// position, 3 % 4 is 3, past the three views, so get throws, the catch drops
					// it and null is returned for that page.
					imageView = pageViews.get(position % this.getCount());
					((ViewPager) container).addView(imageView, 0);
				} catch (Throwable e) { }
				return imageView;
			}
		});
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrollStateChanged(int arg0) { }
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageSelected(int position) {
				// 3 is the index of the trailing page, equal to the number of guide images.
				if (position == 3) {
					Intent intent = new Intent(GuideActivity.this.getBaseContext(), CouponActivity.class);
					GuideActivity.this.startActivity(intent);
					GuideActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
					GuideActivity.this.finish();
				} else {
					// Positions reaching here are 0 to 2, so the modulo keeps them as indicator
					// indices and exactly one indicator gets the light icon.
					position = position % pageViews.size();
					for(int i = 0 ; i < indicatorViews.size(); i++) {
						if(position != i) {
							indicatorViews.get(i).setImageResource(R.drawable.promotion_show_gray_icon);
						} else {
							indicatorViews.get(i).setImageResource(R.drawable.promotion_show_light_icon);
						}
					}
				}
			}
		});
		SharedPreferences sps = this.getSharedPreferences("SP_GUIDE", MODE_APPEND);
		// Saved when the guide is created, so the guide counts as seen even if the user leaves
		// before the last page.
		sps.edit().putBoolean("HAD_GUIDE", true).commit();
	}
	
	public void computeIndicatorPadings() {
		int rightPadding =	DisplayUtil.dip2px(this.getBaseContext(), 10.0F);
		int bottomPadding =	DisplayUtil.dip2px(this.getBaseContext(), 14.0F);
		this.indicatorPaddings[0] = 0;
		this.indicatorPaddings[1] = 0;
		// A 10 dp gap to the right of each dot and a 14 dp gap below it, converted to pixels for
		// this screen.
		this.indicatorPaddings[2] = rightPadding;
		this.indicatorPaddings[3] = bottomPadding;
	}
	
	private void genPageViewsAndIndicatorViews() {
		this.pageViews.add(this.genGuideImageView(R.drawable.guide_1));
		this.pageViews.add(this.genGuideImageView(R.drawable.guide_2));
		this.pageViews.add(this.genGuideImageView(R.drawable.guide_3));
		// A single params instance is shared by every indicator.
		LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for(int i = 0 ; i < this.pageViews.size(); i++) {
			ImageView indicator = new ImageView(this);
			indicator.setLayoutParams(indicatorParams);
			indicator.setPadding(
					this.indicatorPaddings[0], this.indicatorPaddings[1],
					this.indicatorPaddings[2], this.indicatorPaddings[3]);
			indicator.setImageResource(R.drawable.promotion_show_gray_icon);
			this.indicatorViews.add(indicator);
			// The pager starts on page 0, so the first dot starts lit.
			if(i == 0) {
				indicator.setImageResource(R.drawable.promotion_show_light_icon);
			}
			this.indicators.addView(indicator);
		}

	}
	
	private ImageView genGuideImageView(int res) {
		ImageView imageView = new ImageView(this.getBaseContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(res);
		// Tapping an image moves one page forward with animation. On the last image this reaches
		// the trailing page and leaves the guide.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur = GuideActivity.this.viewPager.getCurrentItem();
				cur ++;
				GuideActivity.this.viewPager.setCurrentItem(cur, true);
			}
		});
		return imageView;
	}
	
}

/*
 * Base for the main screens that wires the three bottom navigation tabs to the brand wall, coupon
 * and taked-profile activities, each opened with the same fade animation. dealNavTab looks views
 * up by id, so a subclass must call it after setting its content view.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;

public class MainPageActivity extends BaseActivity {
	//主页面导航菜单
	protected Button profileBtn, brandWallBtn;
	protected View brandWallTab, homeTab, profileTab;
	/**
	 * Static, and not assigned anywhere in this class.
	 */
	protected static Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
	}

	/**
	 * 底部三个导航栏的统一事件处理
	 */
	protected void dealNavTab() {
		//品牌墙
		brandWallTab = findViewById(R.id.brandwall_tab);
		brandWallTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getBaseContext(),
 BrandWallActivityNew.class);
				startActivity(it);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				// 清除用户资料页面
				// The brand wall and home tabs close the profile pages after navigating. The
				// profile tab does not, since it opens one.
				getGarrezaApplication().closeProfileActivities();
			}
		});
		//首页
		homeTab = findViewById(R.id.home_tab);
		homeTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The home tab leads to the coupon list.
				Intent it = new Intent(getBaseContext(), CouponActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				// 清除用户资料页面
				getGarrezaApplication().closeProfileActivities();
			}
		});
		//用户个人中心页面
		profileTab = findViewById(R.id.profile_tab);
		profileTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getBaseContext(),
						TakedProfileActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
		});
		// The two buttons are only looked up here; this class attaches no click handling to them.
		profileBtn = findViewById(R.id.profile_btn);
		brandWallBtn = findViewById(R.id.brand_wall_btn);
	}
}

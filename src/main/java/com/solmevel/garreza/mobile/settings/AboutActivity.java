/*
 * Shows the about screen: a custom title bar with the page title, a line with the app's version
 * name, and a back control that closes the screen. A website row hands the address to whatever app
 * handles ACTION_VIEW and plays a fade transition.
 */
package com.solmevel.garreza.mobile.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;

public class AboutActivity extends BaseActivity {

	private TextView commonTitle;
	
	private TextView version ;
	
	private View backIcon;
	
	private View gotoWebsite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "AboutActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout can
		// only be set with setFeatureInt afterwards; Android rejects the request once content has
		// been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_us);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_nav_two);
		getWindow().setBackgroundDrawable(null);

		// Registers this screen with the application object, as the account edit screen also does.
		this.getGarrezaApplication().addActivity(this);

		this.initViews();
	}

	private void initViews(){
		this.commonTitle = this.findViewById(R.id.nav_text);
		this.commonTitle.setText("关于我们");
		
		this.version = this.findViewById(R.id.about_version);
		this.version.setText("版本 : " + GlobalConstant.getVerName(this.getBaseContext()));
		
		this.backIcon = this.findViewById(R.id.sign_back);
		this.backIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		this.gotoWebsite = this.findViewById(R.id.goto_website);
		this.gotoWebsite.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(GlobalConstant.GlobalSettings.WEBSITE);
				Intent  it  =  new  Intent(Intent.ACTION_VIEW,uri);
				AboutActivity.this.startActivity(it);
				
				/** 页面徐徐进入效果 **/
				AboutActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			}
			
		});
	}
	
}

/*
 * Shows one promotion's web page in a WebView under a custom title bar with back and refresh
 * buttons. onResume reads the serialized promotion from the intent extras, closes the screen if it
 * or its URL is missing, and loads the URL only when it differs from currentUrl, so coming back to
 * the screen keeps the page. PromotionWebViewClient checks each navigation URL against a
 * configured pattern: URLs that do not match load in the same WebView, and matching ones open a
 * merchant or card detail screen with the id taken from the match. A progress dialog shown at load
 * start is dismissed when a page finishes.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solmevel.garreza.mobile.BaseWebViewActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.GarrezaWebChromeClient;
import com.garreza.api.domain.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 卷搜搜手机客户端 - Introduction: 
 * 每周活动浏览界面
 */
public class PromotionActivity extends BaseWebViewActivity {
	
	private View backIcon;
	private View refresh;
	
	private TextView commonTitle;
	
	private String url;
	
	private ProgressDialog progressDialog;
	/**
	 * 保存当前活动的url防止重复加载页面
	 */
	protected String currentUrl = "";
	
	/**
	 * Static, so all instances share it; each onResume overwrites it from the current intent.
	 */
	private static com.garreza.api.domain.Activity activity;

	/**
	 * 功能简介:onCreate()
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "PromotionActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		 // 设置显示windows标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.common_webview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_nav);
		getWindow().setBackgroundDrawable(null);
		// 加入Activity管理列表
		getGarrezaApplication().addActivity(this);
        initViews();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * 功能简介:初始化界面视图
	 */
	private void initViews(){
		// 显示进度
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载活动详情...");
		
		commonTitle = findViewById(R.id.common_nav_title);
		
		// 设置返回键
		backIcon = findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button starts the coupon screen as a new activity instead of finishing
				// this one.
				Intent i = new Intent(getBaseContext(),CouponActivity.class);
				startActivity(i);
			}
		});
		// 活动页面显示内容
		webView = findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 触发插件
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);
		
		// 用于大图加载
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		// 设置响应方式
		webView.setWebViewClient(new PromotionWebViewClient());
		webView.setWebChromeClient(new GarrezaWebChromeClient(progressDialog));

		refresh = findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The running load is stopped before reload so the page starts over.
				webView.stopLoading();
				webView.reload();
			}
		});
	}

	/**
	 * 功能简介: activity恢复时刷新webview数据
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		if(extras == null){
			finish();
		}else{
			// The promotion arrives as a Serializable extra under the key "activity".
			activity = (Activity)extras.getSerializable("activity");
			// 如果活动的信息url为空依旧退出界面
			if(activity == null || StringUtil.isBlank(activity.getUrlOrId())){
				finish();
			}else if(!activity.getUrlOrId().equals(currentUrl)){
				commonTitle.setText("活动详情");
				url = activity.getUrlOrId();
				webView.loadUrl(url);
				// Recording the URL after loading makes a later onResume with the same promotion
				// skip the reload and the dialog.
				currentUrl = activity.getUrlOrId();
				progressDialog.show();
			} 
		}
		
	}

	/**
	 * 功能简介:释放资源结束activity
	 * @see android.app.Activity#onStop()
	 */
	protected void onStop(){
		super.onStop();
		cleanCatch();
	}
	
	/**
	 * 功能简介:当页面销毁的时候释放掉该页面
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy(){
		super.onDestroy();
		finish();
	}
	
	/**
	 * 
	 * Introduction 
	 * 页面跳转类控制获取不同数据类型的商家数据
	 */
	private class PromotionWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("活动页面进行跳转->"+url);
			Pattern pattern = Pattern.compile(GlobalConstant.WEBVIEW_URL_INTERCEPTOR_PREFIX.ADDRESS);
			Matcher matcher = pattern.matcher(url);
			// Group 2 picks the target screen and group 5 carries the id, which must be a decimal
			// number for Long.parseLong.
			if(!matcher.find()){
				view.loadUrl(url);
			}else{
				
				// Any type other than "merchant", compared without case, opens the card detail
				// screen.
				if("merchant".equalsIgnoreCase(matcher.group(2))){
					Intent intent = new Intent(PromotionActivity.this.getBaseContext(), StoreDetailActivityNew.class);
					Bundle extras = new Bundle();
					extras.putLong("merchantId", Long.parseLong(matcher.group(5)));
					// The extras are also stored in the application under the target class's
					// simple name, besides being put on the intent.
					getGarrezaApplication().UpdateExtras(StoreDetailActivityNew.class.getSimpleName(), extras);
					intent.putExtras(extras);
					PromotionActivity.this.startActivity(intent);
					PromotionActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}else {
					Intent intent = new Intent(PromotionActivity.this.getBaseContext(), CardDetailActivity.class);
					Bundle extras = new Bundle();
					extras.putLong("cardId", Long.parseLong(matcher.group(5)));
					getGarrezaApplication().UpdateExtras(CardDetailActivity.class.getSimpleName(), extras);
					intent.putExtras(extras);
					PromotionActivity.this.startActivity(intent);
					PromotionActivity.this.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				}
			}
			// Returning true in every case means the WebView never navigates by itself; URLs that
			// do not match were loaded above through loadUrl.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 显示断网提示页面
			webView.loadUrl("file:///android_asset/error/hellow.html");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Also runs after each page finishes, so a dialog shown in onResume closes once the
			// first page is done.
			progressDialog.dismiss();
		}
		
	};
	
}

/*
 * Shows the Taobao login authorisation page in a WebView and turns its final redirect into a
 * sign-in step. onResume loads the page named in the launching intent's extras.
 * TbAuthWebViewClient keeps every navigation inside the WebView until a URL with the app's own
 * scheme and the sign.SigninActivity host appears. It then packs that URL's parameters into an
 * AccessToken, sends it to SigninActivity along with any forward activity copied by
 * putForwardActivity, and finishes. One progress dialog is shared by onResume, the chrome client
 * and the page callbacks.
 */
package com.solmevel.garreza.mobile.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.solmevel.garreza.mobile.util.HttpGetParameters;
import com.solmevel.garreza.mobile.util.HttpParameters;
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.GarrezaWebChromeClient;
import com.taobao.top.android.auth.AccessToken;

public class TbAuthActivity extends BaseWebViewActivity {
	private View backIcon;
	private TextView commonTitle;
	private View refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "TbAuthActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_webview);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_nav);
		this.getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);
		initViews();
	}

	protected ProgressDialog progressDialog;
	private void initViews() {
		// Built before the WebView clients because both GarrezaWebChromeClient and
		// TbAuthWebViewClient hold on to it.
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载中...");
		commonTitle = this.findViewById(R.id.common_nav_title);
		commonTitle.setText("淘宝登录授权");
		backIcon = this.findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BackClickListener());
		webView = this.findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebViewClient(new TbAuthWebViewClient());
		webView.setWebChromeClient(new GarrezaWebChromeClient(progressDialog));
		refresh = this.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so coming back to this screen reloads the
		// authorisation page. Without extras there is nothing to load, so the activity closes.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			this.finish();
		} else {
			progressDialog.show();
		    webView.loadUrl(bundle.getString(
					GlobalConstant.GlobalSettings.TB_AUTH_URL));
		}
	}

	public class TbAuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("淘宝授权OverrideUrl->"+url);
			Uri uri = Uri.parse(url);
			// Only the app's own callback URL, matched case-insensitively on scheme and host, ends
			// the flow. For example, scheme com.solmevel.garreza.mobile with host
			// sign.SigninActivity takes the sign-in branch, while any https page is loaded in
			// place.
			if ("com.solmevel.garreza.mobile".equalsIgnoreCase(uri.getScheme())
					&& "sign.SigninActivity".equalsIgnoreCase(uri.getHost())) {
				HttpParameters parameters = new HttpGetParameters(url, "#");
				AccessToken at = new AccessToken();
				// Every parameter parsed from the callback URL is kept as the token's additional
				// information.
				at.setAdditionalInformation(parameters.getAllParamters());
				Intent intent = new Intent(getBaseContext(), SigninActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean(
						GlobalConstant.GlobalSettings.SIGN_TB_NEED_CALLBACK,
						true);
				bundle.putSerializable(
						GlobalConstant.GlobalSettings.SIGN_TB_CALLBACK_ACCESSTOKEN,
						at);
				putForwardActivity(bundle);
				// The same bundle is stored in the application under SigninActivity's simple name
				// and is also attached to the intent below.
				getGarrezaApplication()
				.UpdateExtras(SigninActivity.class.getSimpleName(), bundle);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
				finish();
			} else {
				view.loadUrl(url);
			}
			// Returning true in both branches means the WebView never navigates on its own; every
			// page load goes through loadUrl here.
			return true;
		}
		

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Compares the page URL with the value of the TB_AUTH_URL constant itself, not with
			// the URL read from the extras. The dialog is shown here only for a page whose URL
			// equals that string.
			if (!StringUtil.isBlank(GlobalConstant.GlobalSettings.TB_AUTH_URL)
					&& !StringUtil.isBlank(url)
					&& GlobalConstant.GlobalSettings.TB_AUTH_URL.equals(url)) {
				progressDialog.show();
			}
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismissed after every page, so a dialog shown in onResume or onPageStarted does not
			// outlive the load.
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Copies the forward-activity class from the launching extras into the new bundle so it
	 * reaches SigninActivity. A missing value is skipped, and any cast or lookup exception is
	 * swallowed, which leaves newBunble without that key.
	 */
	public void putForwardActivity(Bundle newBunble) {
		Bundle oldBundle = getIntent().getExtras();
		if (oldBundle != null) {
			try{
				@SuppressWarnings("unchecked")
				Class<? extends Activity> forwardActivity = 
						(Class<? extends Activity>)oldBundle.getSerializable(
								GlobalConstant.GlobalSettings.SIGN_BIND_FORWARD_ACTIVITY);
				if (forwardActivity != null) {
					newBunble.putSerializable(
							GlobalConstant.GlobalSettings.SIGN_BIND_FORWARD_ACTIVITY,
							forwardActivity);
				}
			} catch(Exception e){
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
}

/*
 * Runs the Weibo login authorisation page in a WebView and passes the resulting token back to the
 * settings screen. onResume loads the URL from the intent's "url" extra. WeiboAuthWebViewClient
 * keeps navigation inside the WebView until an http redirect to the fixed callback host appears.
 * It then reads access_token, expires_in and uid from that URL and delivers them through
 * passWeiboBundle on the first SettingsActivity registered with the application, before finishing.
 * Page and SSL errors both lead to reloadOnce.
 */
package com.solmevel.garreza.mobile.settings;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solmevel.garreza.mobile.BaseWebViewActivity;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.util.HttpGetParameters;
import com.solmevel.garreza.mobile.util.HttpParameters;
import com.solmevel.garreza.mobile.widgets.GarrezaWebChromeClient;

public class WeiboAuthActivity extends BaseWebViewActivity {
	private View backIcon;
	private TextView commonTitle;
	private View refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "WeiboAuthActivity.OnCreate()");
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
	/**
	 * Starts empty and is set to the "url" extra on each resume.
	 */
	protected String currentUrl = "";
	
	private void initViews() {
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载中...");
		commonTitle = this.findViewById(R.id.common_nav_title);
		commonTitle.setText("新浪登录授权");
		backIcon = this.findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BackClickListener());
		webView = this.findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebViewClient(new WeiboAuthWebViewClient());
		webView.setWebChromeClient(new GarrezaWebChromeClient(progressDialog));
		refresh = this.findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stopping first abandons any load still in progress before the page is fetched
				// again.
				webView.stopLoading();
				webView.reload();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			this.finish();
		} else {
			currentUrl = bundle.getString("url");
			// Cleared on every resume, so each visit starts with reloaded false before the error
			// callbacks below can call reloadOnce.
			reloaded = false;
			webView.loadUrl(bundle.getString("url"));
			progressDialog.show();
		}
	}
	
	private class WeiboAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("新浪授权OverrideUrl->"+url);
			Uri uri = Uri.parse(url);
			// The callback is recognised only by an http scheme plus the fixed host, both compared
			// case-insensitively. An https URL to the same host does not match and is loaded as an
			// ordinary page.
			if("http".equalsIgnoreCase(uri.getScheme())
					&& "www.coupon-finder.example".equalsIgnoreCase(uri.getHost())){
				try {
					HttpParameters parameters = new HttpGetParameters(url, "#");
					Bundle bundle = new Bundle();
					// Only these three values are forwarded, under the same names they carry in
					// the URL.
					String token = parameters.get("access_token");
					String expires = parameters.get("expires_in");
					String uid = parameters.get("uid");
					bundle.putString("access_token", token);
					bundle.putString("expires_in", expires);
					bundle.putString("uid", uid);
					System.out.println("新浪回调->"+parameters.getAllParamters());
					// Takes the first SettingsActivity the application has registered. If none is
					// registered or the cast fails, the Throwable is printed and the token is
					// dropped.
					SettingsActivity settingsActivity = 
							(SettingsActivity)getGarrezaApplication().getActivities(SettingsActivity.class.getSimpleName()).get(0);
					settingsActivity.passWeiboBundle(bundle);
				} catch (Throwable t) {
					System.out.println(t);
				}
				// Finishes whether or not delivery succeeded, so a failed callback simply closes
				// the screen.
				WeiboAuthActivity.this.finish();
			}else{
				view.loadUrl(url);
			}
			// Always true, so every URL that is not the callback is loaded explicitly in this
			// WebView.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The default handling runs first, then reloadOnce, the same as for SSL errors below.
			reloadOnce();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			reloadOnce();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}

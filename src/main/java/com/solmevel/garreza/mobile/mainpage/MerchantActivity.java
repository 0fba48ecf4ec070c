/*
 * Shows a merchant's detail page in a WebView, with the merchant name as the title and a refresh
 * button. onResume reads the "merchant" and "merchantUrl" extras and loads the URL only when it
 * differs from the one already shown, so returning to the activity does not reload it. A progress
 * dialog is shown when loading starts and dismissed when a page finishes. Load and SSL errors go
 * to the inherited reloadOnce, whose one-retry flag is reset for each new URL.
 */
package com.solmevel.garreza.mobile.mainpage;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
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
import com.solmevel.garreza.mobile.util.StringUtil;
import com.solmevel.garreza.mobile.widgets.GarrezaWebChromeClient;

/**
 * 商户详情页面
 *
 */
public class MerchantActivity extends BaseWebViewActivity {
	private TextView commonTitle;
	private View backIcon, refresh;
	protected ProgressDialog progressDialog;

	/**
	 * Starts empty, so the first non-blank URL always differs and is loaded.
	 */
	private String currentUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Baidu Mobstat", "MerchantActivity.OnCreate()");
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_webview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.merchant_nav);
		getWindow().setBackgroundDrawable(null);
		getGarrezaApplication().addActivity(this);
		initViews();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * init all view object
	 */
	private void initViews() {
		// init progressDialog object
		progressDialog = new ProgressDialog(this, R.style.ContentOverlay);
		progressDialog.setMessage("正在加载商家详情...");

		commonTitle = findViewById(R.id.common_nav_title);
		backIcon = findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BackClickListener());

		webView = findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebViewClient(new MerchantWebViewClient());
		webView.setWebChromeClient(new GarrezaWebChromeClient(progressDialog));

		// 刷新按钮
		refresh = findViewById(R.id.merchant_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops any load in progress before reloading the current page.
				webView.stopLoading();
				webView.reload();
			}
		});
	}

	public void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		// Without extras or a non-blank URL there is nothing to show, so the activity closes.
		if (extras == null) {
			finish();
		} else {
			String merchant = extras.getString("merchant");
			String url = extras.getString("merchantUrl");
			if (StringUtil.isBlank(url)) {
				finish();
			} else if (!url.equals(currentUrl)) {
				if (StringUtil.isBlank(merchant)) {
					merchant = "券搜搜商家详情";
				} else if (merchant.length() > 13) {
					merchant = new StringBuilder(merchant.substring(0, 13))
							.append("...").toString();
				}
				commonTitle.setText(merchant);
				System.out.println("merchantUrl->" + url);
				currentUrl = url;
				// Resets the inherited retry flag so reloadOnce can retry this new URL once.
				reloaded = false;
				webView.loadUrl(url);
				progressDialog.show();
			}
		}
	}

	private class MerchantWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 加载错误的时候重新加载页面，只重新加载一次
			reloadOnce();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
			// 证书错误时重新加载页面，只重新加载一次
			reloadOnce();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the dialog opened in onResume; this runs for every finished page, reloads
			// included.
			progressDialog.dismiss();
		}
	}

}

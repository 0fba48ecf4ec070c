/*
 * Shows an item page in a web view. onResume reads a serialized Item from the intent extras and
 * finishes the activity if the Item or its URL is missing. It loads the URL only when it differs
 * from currentUrl, so returning to the activity does not reload the same page. TaokeWebViewClient
 * closes the progress dialog when a page finishes and calls the inherited reloadOnce on load or
 * SSL errors. Each new URL resets the inherited reloaded flag so it gets its own retry.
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
import com.garreza.api.domain.Item;

public class TaokeItemActivity extends BaseWebViewActivity {

    private TextView commonTitle;
    private ProgressDialog progressDialog;
    private View backIcon;
    private View refresh;
    /**
     * Starts empty, so the first onResume with a non-blank URL always loads it.
     */
    protected String currentUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Baidu Mobstat", TaokeItemActivity.class.getSimpleName()+".OnCreate()");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.common_webview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.taokeitem_nav);
        getWindow().setBackgroundDrawable(null);
        this.getGarrezaApplication().addActivity(this);
        initViews();
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
    
	private void initViews() {
		progressDialog = new ProgressDialog(this,R.style.ContentOverlay);
		progressDialog.setMessage("正在加载商品详情...");
		// Lets the user dismiss the loading overlay by tapping outside it.
		progressDialog.setCanceledOnTouchOutside(true);
		commonTitle = findViewById(R.id.common_nav_title);
		backIcon = findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BackClickListener());
		webView = this.findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置Web视图
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setPluginsEnabled(true);
		webView.setWebViewClient(new TaokeWebViewClient());
		webView.setWebChromeClient(new GarrezaWebChromeClient(progressDialog));
		
		refresh = findViewById(R.id.taokeitem_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops any load in progress before reloading, so the two loads do not overlap.
				webView.stopLoading();
				webView.reload();
			}
		});
	}

    private class TaokeWebViewClient extends WebViewClient {

    	@Override
    	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		// A load error triggers one reload of the current page, not one per failure.
    		reloadOnce();
    	}

    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
    		// WebViewClient's default SSL handling cancels the load, and reloadOnce then retries
    		// it.
    		super.onReceivedSslError(view, handler, error);
    		reloadOnce();
    	}

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		return super.shouldOverrideUrlLoading(view, url);
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}

    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		progressDialog.dismiss();
    	}
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bd = getIntent().getExtras();
        if(null == bd){
            this.finish();
        } else {
            Item item = (Item)bd.getSerializable("item");
            // A missing Item or a blank URL ends the activity, as a missing extras bundle does.
            if(null == item || StringUtil.isBlank(item.getTaokeItemUrl())){
            	this.finish();
            } else {
        		if(!item.getTaokeItemUrl().equals(currentUrl)) {
        			String itemName = item.getItemName();
        			// A blank name falls back to a fixed title. A name over 9 characters is cut: a
        			// 12-character name keeps its first 9 characters followed by "...".
        			if(StringUtil.isBlank(itemName)){
        				itemName = "券搜搜"; 
        			} else if (itemName.length() > 9) {
        				itemName = itemName.substring(0, 9) + "...";
        			}
        			commonTitle.setText(itemName);
        			System.out.println("taokeItemUrl->" + item.getTaokeItemUrl());
        			currentUrl = item.getTaokeItemUrl();
        			reloaded = false;
        			webView.loadUrl(item.getTaokeItemUrl());
        			progressDialog.show();
        		}
            }
        }
    }
    
}

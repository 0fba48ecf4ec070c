/*
 * Closes the progress dialog passed to the constructor once a WebView reports more than half its
 * page loaded. Every later report above 50 calls dismiss again, and each report still reaches the
 * default handling.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class GarrezaWebChromeClient extends WebChromeClient {
    
    private ProgressDialog progressDialog;
    
    public GarrezaWebChromeClient(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 加载进度超过一半时关闭等待对话框
        if (newProgress > 50) {
            progressDialog.dismiss();
        }
        super.onProgressChanged(view, newProgress);
    }
}

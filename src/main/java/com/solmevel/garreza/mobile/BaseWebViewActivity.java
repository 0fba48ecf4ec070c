/*
 * Shared WebView behaviour for page screens. It provides a single reload on error, guarded by the
 * reloaded flag; clearing the view's cache and history; and a back listener that may return to the
 * screen named in the forward extra before finishing. Subclasses must assign webView before
 * reloadOnce runs and should clear reloaded when they load a new URL.
 */
package com.solmevel.garreza.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Base of the screens that show a page in a WebView.
 */
public class BaseWebViewActivity extends BaseActivity {

	/** Assigned by the subclass. */
	protected WebView webView;

	/** Set by the one reload that answers a load error; cleared when a new URL is loaded. */
	protected boolean reloaded = false;

	/**
	 * Answers a load or certificate error: the page is reloaded once, not again on every failure.
	 */
	protected void reloadOnce() {
		if (!reloaded) {
			reloaded = true;
			webView.reload();
		}
	}

	/**
	 * Drops the WebView's cache and history. Does nothing before webView is assigned.
	 */
	public void cleanCatch() {
		if (webView != null) {
			// Passing true also removes the cached files on disk, not just the in-memory cache.
			webView.clearCache(true);
			webView.clearHistory();
		}
	}

	/**
	 * The back icon: leaves the page. When the extras carry a "forward" Class (the screen that
	 * opened this one), that screen is started first; CLEAR_TOP with SINGLE_TOP brings back its
	 * live instance as it was instead of creating a bare one.
	 */
	public class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If the forward extra is not a Class, the cast throws. The catch swallows that, so
			// the page still finishes.
			try {
				Bundle extras = getIntent().getExtras();
				Class<?> forward = extras != null ? (Class<?>) extras.getSerializable("forward") : null;
				if (forward != null) {
					Intent intent = new Intent(BaseWebViewActivity.this, forward);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			} catch (Exception e) {
			}
			// Runs in every case, after any forward screen has been started, so the back icon
			// always closes this page.
			finish();
		}
	}
}

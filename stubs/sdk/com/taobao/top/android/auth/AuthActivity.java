/*
 * Stand-in for the TOP Android SDK's sign-in activity; the real SDK is not served by any registry
 * here. Started with the sign-in callback as its data (scheme://host#key=value&...), it hands
 * the fragment's parameters, as they came, to the authorize listener.
 */
package com.taobao.top.android.auth;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.top.android.TopAndroidClient;

import java.util.HashMap;
import java.util.Map;

public abstract class AuthActivity extends Activity {

	protected abstract TopAndroidClient getTopAndroidClient();

	protected abstract AuthorizeListener getAuthorizeListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		String fragment = data == null ? null : data.getEncodedFragment();
		if (fragment != null && fragment.length() > 0) {
			Map<String, String> values = new HashMap<String, String>();
			for (String pair : fragment.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			AccessToken accessToken = new AccessToken();
			accessToken.setAdditionalInformation(values);
			getAuthorizeListener().onComplete(accessToken);
		}
	}
}

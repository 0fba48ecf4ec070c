/*
 * Stand-in for the TOP Android SDK's sign-in listener; the real SDK is not served by any registry
 * here.
 */
package com.taobao.top.android.auth;

public interface AuthorizeListener {

	void onComplete(AccessToken accessToken);

	void onError(AuthError e);

	void onAuthException(AuthException e);
}

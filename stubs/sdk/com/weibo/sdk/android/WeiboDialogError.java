/*
 * Stand-in for the Weibo SDK's sign-in dialog error; the real SDK is not served by any registry
 * here.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

	public WeiboDialogError(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Weibo SDK's exception; the real SDK is not served by any registry here.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}

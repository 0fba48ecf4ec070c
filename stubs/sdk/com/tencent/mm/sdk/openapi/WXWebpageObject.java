/*
 * Stand-in for the messaging-share SDK's web page object; the real SDK is not served by any
 * registry here.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}

/*
 * Stand-in for the messaging-share SDK's media message; the real SDK is not served by any
 * registry here.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public IMediaObject mediaObject;
	public byte[] thumbData;

	public interface IMediaObject {
	}
}

/*
 * Stand-in for the messaging-share SDK's request base; the real SDK is not served by any
 * registry here.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}

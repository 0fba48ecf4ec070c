/*
 * Stand-in for the messaging-share SDK's response base; the real SDK is not served by any
 * registry here.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}

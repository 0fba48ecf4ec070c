/*
 * Stand-in for the messaging-share SDK's event handler; the real SDK is not served by any
 * registry here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

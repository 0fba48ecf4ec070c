/*
 * Activity that receives WeChat SDK callbacks. On creation it immediately starts CouponActivity
 * and finishes itself, so it never shows a screen of its own; onReq and onResp ignore the events
 * they receive.
 */
package com.solmevel.garreza.mobile.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.solmevel.garreza.mobile.BaseActivity;
import com.solmevel.garreza.mobile.mainpage.CouponActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent i = new Intent(getBaseContext(),CouponActivity.class);
	        startActivity(i);
	        WXEntryActivity.this.finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
	  @Override
	    protected void onNewIntent(Intent intent)
	    {
	        super.onNewIntent(intent);
	        setIntent(intent);
	        // The inherited api field's handleIntent dispatches the request or response carried by
	        // the new intent to this handler's onReq or onResp.
	        api.handleIntent(intent, this);
	    }
}

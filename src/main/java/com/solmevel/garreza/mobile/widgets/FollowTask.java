package com.solmevel.garreza.mobile.widgets;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileSubscribeMerchantRequest;
import com.garreza.api.response.MobileSubscribeMerchantResponse;

/**
 * 关注商家的TASK
 */
public class FollowTask implements Runnable {

	private GarrezaApplication app;

	private Long merchantId;

	private UserDO userDO;

	public FollowTask(Long merchantId, GarrezaApplication app, UserDO userDO) {
		this.app = app;
		this.merchantId = merchantId;
		this.userDO = userDO;
	}

	@Override
	public void run() {
		try {
			// A null or non-positive merchantId sends nothing. app has no null check, and an
			// exception from it or from the request is swallowed by the catch.
			if (this.merchantId != null && this.merchantId > 0l
					&& this.userDO != null) {
				MobileSubscribeMerchantRequest request = new MobileSubscribeMerchantRequest();
				request.setUserId(this.userDO.getUserId());
				request.setToken(this.userDO.getToken());
				request.setMerchantId(this.merchantId);
				GarrezaDefaultClient client = new GarrezaDefaultClient();
				MobileSubscribeMerchantResponse response = client
						.execute(request);
				if (response.isSuccess()) {
					System.out.println("店铺收藏成功");
				} else {
					System.out.println("店铺收藏失败");
				}
				// User info is refreshed whether or not the follow succeeded.
				app.getAppService().sendGetUserInfoRequest();
			}
		} catch (Exception e) {
		}
	}

}

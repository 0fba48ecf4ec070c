/*
 * Background job that unsubscribes the user from a merchant. run builds a
 * MobileCancelSubscribeMerchantRequest from the user's id and token and the merchant id, and
 * executes it synchronously on the calling thread.
 */
package com.solmevel.garreza.mobile.widgets;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileCancelSubscribeMerchantRequest;
import com.garreza.api.response.MobileCancelSubscribeMerchantResponse;

/**
 * 取消对商家的关注task
 */
public class CancelFollowTask implements Runnable {
	// 商家id
	private Long merchantId;
	// context应用
	private GarrezaApplication app;
	// 用户对象
	private UserDO userDO;

	/**
	 * 取消对商家的关注task
	 * 
	 * @param merchantId
	 * @param app
	 * @param userDO
	 */
	public CancelFollowTask(Long merchantId, GarrezaApplication app,
			UserDO userDO) {
		super();
		this.merchantId = merchantId;
		this.app = app;
		this.userDO = userDO;
	}

	@Override
	public void run() {
		// A null merchant id, app or user skips the request and the refresh entirely.
		if (merchantId != null && app != null && userDO != null) {
			MobileCancelSubscribeMerchantRequest request = new MobileCancelSubscribeMerchantRequest();
			request.setUserId(userDO.getUserId());
			request.setToken(userDO.getToken());
			request.setMerchantId(merchantId);
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileCancelSubscribeMerchantResponse response = client
					.execute(request);
			if (response.isSuccess()) {
				System.out.println("取消对商家的关注成功");
			} else {
				System.out.println("取消对商家的关注失败");
			}
			// Runs after both success and failure, so cached user info is re-fetched either way.
			app.getAppService().sendGetUserInfoRequest();
		}
	}
}

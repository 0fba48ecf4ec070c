/*
 * Background job for cancelling a taken card. run sends a MobileCardCancelFavRequest with the card
 * id and the user's id and token, and blocks until the response arrives. On success it asks the
 * app service to re-fetch user info; on failure it only logs the server's error message.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileCardCancelFavRequest;
import com.garreza.api.response.MobileCardCancelFavResponse;

/**
 * 取消卡券领取Task
 */
public class CancelTakeTask implements Runnable {
	// 卡券id
	private Long cardId;
	// 用户对象
	private UserDO userDO;
	// context应用
	private GarrezaApplication app;
	// 调用此服务的Activity
	private Context context;

	/**
	 * 取消领取
	 * @param cardId
	 * @param userDO
	 * @param app
	 * @param context
	 */
	public CancelTakeTask(Long cardId, UserDO userDO, GarrezaApplication app,
			Context context) {
		super();
		this.cardId = cardId;
		this.userDO = userDO;
		this.app = app;
		this.context = context;
	}

	@Override
	public void run() {
		// Nothing is sent when any of the four fields is null; context is only null-checked.
		if (cardId != null && userDO != null && app != null && context != null) {
			MobileCardCancelFavRequest request = new MobileCardCancelFavRequest();
			request.setCardId(cardId);
			request.setUserId(userDO.getUserId());
			request.setToken(userDO.getToken());
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileCardCancelFavResponse response = client.execute(request);
			// The failure path leaves user info untouched, so no re-sync happens.
			if (!response.isSuccess()) {
				System.out.println("卡券取消领取失败->" + response.getErrorMsg());
			} else {
				System.out.println("卡券取消领取成功->"+response.getErrorMsg());
				// 重新拉取用户信息,同步用户信息
				app.getAppService().sendGetUserInfoRequest();
			}
		}
	}

}

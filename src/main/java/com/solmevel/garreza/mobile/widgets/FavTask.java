/*
 * Background job that adds a card to the user's favourites. run sends a MobileCardFavRequest with
 * the card id and the user's id and token, then waits for the response. On success it asks the app
 * service to re-fetch user info.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileCardFavRequest;
import com.garreza.api.response.MobileCardFavResponse;

/**
 * 喜欢/收藏task
 */
public class FavTask implements Runnable {
	// 卡券id
	private Long cardId;
	// 用户对象
	private UserDO userDO;
	//context应用
	private GarrezaApplication app;
	//调用此服务的Activity
	private Context context;

	/**
		 * 喜欢
		 * @param cardId 卡券id
		 * @param userDO 用户对象
		 * @param app context应用
		 * @param context 调用此服务的Activity 
		 */
	public FavTask(Long cardId, UserDO userDO,GarrezaApplication app,Context context) {
		super();
		this.cardId = cardId;
		this.userDO = userDO;
		this.app = app;
		this.context = context;
	}

	@Override
	public void run() {
		// A null field means no request is sent; context is only null-checked.
		if (cardId != null && userDO != null && app != null && context != null) {
			MobileCardFavRequest request = new MobileCardFavRequest();
			request.setCardId(cardId);
			request.setUserId(userDO.getUserId());
			request.setToken(userDO.getToken());
			GarrezaDefaultClient client = new GarrezaDefaultClient();
			MobileCardFavResponse response = client.execute(request);
			// Failure is silent: nothing is logged and user info is not refreshed.
			if (response.isSuccess()) {
				System.out.println("喜欢成功");
				//重新拉取用户信息,同步用户信息
				app.getAppService().sendGetUserInfoRequest();
			}
		}
	}
}

/*
 * Toggles a card's favourite state when a like button is tapped. onClick reads the BriefCard from
 * the button's tag. A logged-out user is sent to sign-in with a forward flag and this activity's
 * class. For a logged-in user, the button background and the app's liked-id set flip at once and a
 * toast message goes to the handler. A FavTask or CancelFavTask then runs on a new thread.
 */
package com.solmevel.garreza.mobile.widgets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.R;
import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.solmevel.garreza.mobile.db.UserManager;
import com.solmevel.garreza.mobile.module.UserDO;
import com.solmevel.garreza.mobile.sign.SigninActivity;
import com.garreza.api.domain.BriefCard;

public class HomeLikeActionListener implements View.OnClickListener {
	// 本应用程序
	protected GarrezaApplication app;
	// 调用此监听器的Activity
	protected Activity context;
	// handler
	protected Handler handler;

	/**
	 * 首页点击like/收藏 事件
	 * 
	 * @param context
	 */
	public HomeLikeActionListener(Activity context, Handler handler) {
		this.context = context;
		this.app = (GarrezaApplication) this.context.getApplication();
		this.handler = handler;
	}

	@Override
	public void onClick(View item) {
		try {
			// A null tag is ignored, and any exception, such as a tag of another type, is
			// swallowed by the catch below.
			BriefCard briefCard = (BriefCard) item.getTag();
			if (briefCard != null) {
				// 判断是否登录
				UserManager um = new UserManager();
				UserDO userDO = um.existsUser(this.context);
				if (userDO == null) {// 未登陆
					// 点击操作成功后转发到此页面
					Intent intent = new Intent(this.context,
							SigninActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean(GlobalConstant.GlobalSettings.LOINGED_NEED_FORWARD, true);
					bundle.putSerializable(
							GlobalConstant.GlobalSettings.SIGNIN_FORWARD_ACTIVITY,
							this.context.getClass());
					intent.putExtras(bundle);
					this.context.startActivity(intent);
					this.context.overridePendingTransition(R.anim.alpha_enter,
							R.anim.alpha_exit);
				} else {// 已登录
					// The liked set and background change before the server answers, and the
					// network task runs off the UI thread.
					if (app.containLikedIds(briefCard.getCardId())) {
						// 取消收藏--原色
						item.setBackgroundResource(R.drawable.common_like_btn_selector);
						app.removeLikedId(briefCard.getCardId());
						// The handler receives what HAND_ACTION_SHOW_TOAST with the toast text as
						// obj.
						this.handler
								.sendMessage(this.handler.obtainMessage(
										GlobalConstant.HandlerAction.HAND_ACTION_SHOW_TOAST,
										"取消收藏"));
						new Thread(new CancelFavTask(briefCard.getCardId(),
								userDO, this.app,this.context)).start();
					} else {
						// 收藏--暗色
						item.setBackgroundResource(R.drawable.common_liked_button_pressed);
						app.addLikedId(briefCard.getCardId());
						this.handler.sendMessage(this.handler
								.obtainMessage(
										GlobalConstant.HandlerAction.HAND_ACTION_SHOW_TOAST,
										"收藏成功咯"));
						new Thread(new FavTask(briefCard.getCardId(), userDO,
								this.app,this.context)).start();
					}
				}
			}
		} catch (Exception e) {
		}
	}
}

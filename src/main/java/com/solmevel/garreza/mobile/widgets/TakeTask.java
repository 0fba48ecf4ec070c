/*
 * Claims one card for a user through an API request that returns its response within run, and
 * reports progress to a Handler. run first sends HAND_ACTION_TAKING_CARDS. On failure it sends
 * HAND_ACTION_NOT_TAKED_CARDS followed by a toast message carrying the server's error. On success
 * it records the card id in the application, sends HAND_ACTION_TAKED_CARDS and asks the
 * application service to refresh the user's info.
 */
package com.solmevel.garreza.mobile.widgets;

import android.content.Context;
import android.os.Handler;

import com.solmevel.garreza.mobile.GarrezaApplication;
import com.solmevel.garreza.mobile.mainpage.CardDetailActivity;
import com.solmevel.garreza.mobile.module.UserDO;
import com.garreza.api.GarrezaDefaultClient;
import com.garreza.api.request.MobileCardGetRequest;
import com.garreza.api.response.MobileCardGetResponse;

/**
 * 卡券领取任务
 * 
 * 
 */
public class TakeTask implements Runnable {
    
    /** 当前卡券Id */
    private Long cardId;
    
    /** 当前用户 */
    private UserDO userDO;
    
    /** 全局应用 */
    private GarrezaApplication app;
    
    /** 主界面 */
    private Context context;
    
    /** 主线程 */
    private Handler handler;
    
    public TakeTask (Long cardId, UserDO userDO, GarrezaApplication app, Context context, Handler handler) {
        this.cardId = cardId;
        this.userDO = userDO;
        this.app = app;
        this.context = context;
        this.handler = handler;
    }
    
    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Needs all five fields. Otherwise only a HAND_ACTION_SHOW_TOAST message carrying "领取失败"
        // is sent, and only if a handler exists.
        if (cardId != null && userDO != null && app != null && context != null && handler != null) {
            // 通知开始领取
            handler.sendMessage(handler.obtainMessage(CardDetailActivity.HAND_ACTION_TAKING_CARDS));
            // 执行卡券领取动作
            MobileCardGetRequest request = new MobileCardGetRequest();
            request.setCardId(cardId);
            request.setUserId(userDO.getUserId());
            request.setToken(userDO.getToken());
            GarrezaDefaultClient client = new GarrezaDefaultClient();
            // The request carries the card id together with the user's id and token. execute
            // returns the response inside this call, so run blocks until the request completes.
            MobileCardGetResponse response = client.execute(request);
            
            if (!response.isSuccess()) {
                // 通知领取失败并提示错误信息
                handler.sendMessage(handler.obtainMessage(CardDetailActivity.HAND_ACTION_NOT_TAKED_CARDS));
                handler.sendMessage(handler.obtainMessage(CardDetailActivity.HAND_ACTION_SHOW_TOAST, response.getErrorMsg()));
                
            } else {
                // 增加已领取卡券Id
                app.addTakedId(cardId);
                
                // 通知领取成功
                handler.sendMessage(handler.obtainMessage(CardDetailActivity.HAND_ACTION_TAKED_CARDS));
                
                // 更新用户领取信息
                app.getAppService().sendGetUserInfoRequest();
            }
        } else if (handler != null) {
            // 提示领取失败
            handler.sendMessage(handler.obtainMessage(CardDetailActivity.HAND_ACTION_SHOW_TOAST, "领取失败"));
        }
    }
}

/*
 * Shares a web page link to WeChat, either to a chat or to the moments timeline. shareToWX builds
 * a webpage message with a title, a fixed description and a thumbnail fetched from the logo URL.
 * It tags the message with a time-based id from buildTransaction and chooses the scene through
 * isTimelineSupported.
 */
package com.solmevel.garreza.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.InputStream;
import java.net.URL;

public class ShareUtil {
	// 微信
	private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static Oauth2AccessToken accessToken = null;
	
	public ShareUtil(IWXAPI api) {
		this.api = api;
	}

	public void shareToWX( String shareLogo, String shareUrl, String shareTitle, Boolean shareToFriendsCicle) {
		// 整个分享
		
		try {
			// WeChat is opened before the message is built, so it opens even when a later step
			// throws.
			api.openWXApp();
			
			// 链接内容
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			// 标题
			WXMediaMessage msg = new WXMediaMessage();
			msg.title = shareTitle;
			msg.mediaObject = webpage;
			msg.description = "券搜搜，券分享";

			// 标题图
			InputStream logo = new URL(shareLogo).openStream();
			Bitmap bmp = BitmapFactory.decodeStream(logo);
			logo.close();
			// The thumbnail is forced to 120×100 whatever the source aspect ratio, and the
			// full-size bitmap is recycled once it has been scaled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 100, true);
			bmp.recycle();
			msg.thumbData = WeiXinUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("wap");
			req.message = msg;

			// A null flag throws on unboxing and ends in the catch below. Timeline sharing falls
			// back to a chat session when WeChat reports an API level below
			// TIMELINE_SUPPORTED_VERSION.
			if (shareToFriendsCicle) {
				req.scene = isTimelineSupported() ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
			
			Log.e("cardDetail_take_share", "success");
		} catch (Exception e) {
			// Any failure, such as a bad logo URL, is only logged, and the caller gets no result.
			Log.e("card_detail_share_to_weixin", String.valueOf(e.getMessage()));
		}
	}

	// type : text img url video
	/**
	 * 创建一个标示，用于微信分享
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// With type "wap" the id is "wap" followed by the current epoch milliseconds.
		return (type == null) 		   ? String.valueOf(System. currentTimeMillis())
				                       : type + System.currentTimeMillis();
	}
	
	/**
	 * 判断微信版本是否支持分享至朋友圈
	 * @return
	 */
	private Boolean isTimelineSupported() {
		return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION ? true: false;
	}
}

/*
 * Payload-free response; only an error code and message can be set, by passing them to the
 * GarrezaResponse constructor.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileCardCancelFavResponse extends GarrezaResponse {
	/**
	 * 取消卡券收藏
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileCardCancelFavResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileCardCancelFavResponse() {
		
	}
}

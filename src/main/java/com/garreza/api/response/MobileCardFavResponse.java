/*
 * Carries no data beyond what GarrezaResponse holds; the two-argument constructor forwards an
 * error code and message upward.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileCardFavResponse extends GarrezaResponse {
	/**
	 * 卡券收藏
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileCardFavResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileCardFavResponse() {
		
	}
}

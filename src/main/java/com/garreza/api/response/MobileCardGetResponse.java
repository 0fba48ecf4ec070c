/*
 * Empty-bodied response whose only state comes from GarrezaResponse, set through the
 * error-code-and-message constructor or left at defaults.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileCardGetResponse extends GarrezaResponse {
	/**
	 * 领取卡券
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileCardGetResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileCardGetResponse() {
		
	}
}

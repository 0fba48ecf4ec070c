/*
 * Response with no payload of its own; the two-argument constructor hands an error code and
 * message to GarrezaResponse.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileCancelSubscribeMerchantResponse extends GarrezaResponse {
	/**
	 * 取消关注商家
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileCancelSubscribeMerchantResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileCancelSubscribeMerchantResponse() {
		
	}
}

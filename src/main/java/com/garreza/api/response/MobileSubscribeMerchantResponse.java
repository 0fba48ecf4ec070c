/*
 * Has no payload; one constructor passes an error code and message to GarrezaResponse and the
 * other sets nothing.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileSubscribeMerchantResponse extends GarrezaResponse {

	/**
	 * 关注商家
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileSubscribeMerchantResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileSubscribeMerchantResponse() {
		
	}

}

/*
 * Payload-free response whose error state can come from a GarrezaErrorCode, a raw code and
 * message, or be left unset.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.code.GarrezaErrorCode;

public class MobileUserUpdateResponse extends GarrezaResponse {

	/**
	 * 修改用户信息
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	/**
	 * Uses the code's name as the message; a null argument throws NullPointerException.
	 */
	public MobileUserUpdateResponse(GarrezaErrorCode garrezaErrorCode) {
		super(garrezaErrorCode.getCode(), garrezaErrorCode.getName());
	}

	public MobileUserUpdateResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileUserUpdateResponse() {
		
	}
}

/*
 * Has no payload; one constructor forwards an error code and message to GarrezaResponse, the other
 * sets nothing.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileFindPasswordResponse extends GarrezaResponse {

	/**
	 * 找回密码
	 */
	private static final long serialVersionUID = 1145722343158876484L;

	public MobileFindPasswordResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileFindPasswordResponse() {
		
	}
}

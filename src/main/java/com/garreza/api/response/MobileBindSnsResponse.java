/*
 * Has two constructors that mirror the base class. One records a local error code and message; the
 * no-argument one leaves errorCode 0 and success false.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

/**
 * Reply to an sns bind; holds only the inherited error fields.
 */
public class MobileBindSnsResponse extends GarrezaResponse {

	/**
	 * 绑定第三方账号
	 */
	private static final long serialVersionUID = 1332831396657343971L;

	public MobileBindSnsResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public MobileBindSnsResponse() {
		
	}
}

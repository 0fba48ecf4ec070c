/*
 * Checked exception that carries a GarrezaErrorCode; GarrezaDefaultClient reads that code's number
 * and message from it to fill the error fields of the response it returns.
 */
package com.garreza.api;

import com.garreza.api.code.GarrezaErrorCode;

public class GarrezaApiException extends Exception {
	private static final long serialVersionUID = 7022773807387465680L;
	
	private GarrezaErrorCode garrezaErrorCode;
	
	public GarrezaErrorCode getGarrezaErrorCode() {
		return garrezaErrorCode;
	}

	public void setGarrezaErrorCode(GarrezaErrorCode garrezaErrorCode) {
		this.garrezaErrorCode = garrezaErrorCode;
	}

	//构造函数
	public GarrezaApiException(GarrezaErrorCode garrezaErrorCode){
		this.garrezaErrorCode = garrezaErrorCode;
	}
}

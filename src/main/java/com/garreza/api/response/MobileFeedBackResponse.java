/*
 * Response with no fields of its own; an error code and message, if any, go to the GarrezaResponse
 * constructor.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileFeedBackResponse extends GarrezaResponse {

	/**
	 * 意见反馈
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	public MobileFeedBackResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileFeedBackResponse() {
		
	}
}

/*
 * No fields of its own; only the two-argument constructor sets anything, by passing code and
 * message upward.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileUpdateSidResponse extends GarrezaResponse {

	private static final long serialVersionUID = 4201719622632995295L;
	
	public MobileUpdateSidResponse() {

	}

	public MobileUpdateSidResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

}

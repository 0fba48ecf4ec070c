/*
 * Returns a single version string, or an error code and message passed to GarrezaResponse, which
 * leaves the version null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileCheckVersionResponse extends GarrezaResponse {
	/**
	 * 版本检测
	 */
	private static final long serialVersionUID = 1145722343158876484L;

	private String version;

	public MobileCheckVersionResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Superclass fields keep their no-argument defaults here.
	 */
	public MobileCheckVersionResponse(String version) {
		super();
		this.version = version;
	}
	
	public MobileCheckVersionResponse() {
		
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

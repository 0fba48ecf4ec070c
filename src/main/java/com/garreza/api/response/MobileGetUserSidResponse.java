/*
 * Wraps one UserSid as the result, or an error code and message forwarded to GarrezaResponse with
 * the UserSid left null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.UserSid;

public class MobileGetUserSidResponse extends GarrezaResponse {
	/**
	 * 获取userSid
	 */
	private static final long serialVersionUID = -6947902962472415594L;

	private UserSid userSid;

	public UserSid getUserSid() {
		return userSid;
	}

	public void setUserSid(UserSid userSid) {
		this.userSid = userSid;
	}
	
	public MobileGetUserSidResponse() {
		
	}
	
	/**
	 * Implicitly runs the superclass no-argument constructor, then stores the reference as given.
	 */
	public MobileGetUserSidResponse(UserSid userSid) {
		this.userSid = userSid;
	}
	
	public MobileGetUserSidResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
}

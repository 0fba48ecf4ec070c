/*
 * Reply to an open login, holding a Long id and a String token. Its constructors match those of
 * MobileLoginResponse.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileOpenLoginResponse extends GarrezaResponse {

	/**
	 * 开放登录
	 */
	private static final long serialVersionUID = -4178450318513469509L;

	private Long id;
	private String token;

	public MobileOpenLoginResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Stores both values; the inherited fields stay at 0, null and false.
	 */
	public MobileOpenLoginResponse(Long id, String token) {
		super();
		this.id = id;
		this.token = token;
	}

	public MobileOpenLoginResponse() {
		
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

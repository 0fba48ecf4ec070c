/*
 * Reply to registration, holding the new id and a token beside the inherited error fields. It has
 * the same three constructors as the login replies.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileRegisterResponse extends GarrezaResponse {

	/**
	 * 用户注册
	 */
	private static final long serialVersionUID = 8563556366786976475L;

	private Long id;
	private String token;

	public MobileRegisterResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Takes both values as given, with no check; errorCode stays 0.
	 */
	public MobileRegisterResponse(Long id, String token) {
		super();
		this.id = id;
		this.token = token;
	}

	public MobileRegisterResponse() {
		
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

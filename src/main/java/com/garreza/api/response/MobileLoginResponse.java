/*
 * Reply to a login: an id and a token beside the inherited error fields. The two-argument data
 * constructor keeps success false.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileLoginResponse extends GarrezaResponse {

	/**
	 * 用户登录
	 */
	private static final long serialVersionUID = 3647373002059616137L;

	private Long id;
	private String token;

	public MobileLoginResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Sets only id and token; errorCode stays 0 and errorMsg stays null.
	 */
	public MobileLoginResponse(Long id, String token) {
		super();
		this.id = id;
		this.token = token;
	}

	public MobileLoginResponse() {
		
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

/*
 * Holds the error fields that every reply type shares. Subclasses add their payload and inherit
 * errorCode, errorMsg and success. success has no setter, so isSuccess() is the only way to reach
 * it.
 */
package com.garreza.api;

import java.io.Serializable;

/**
 * Base of every response. Gson fills errorCode, success and errorMsg from the reply body, so
 * these field names are the wire names.
 */
public class GarrezaResponse implements Serializable {

	private static final long serialVersionUID = -3546718206135820472L;

	private int errorCode;
	/**
	 * No initialiser: false unless the reply says true, so a response the client builds for a
	 * local error never reads as a success.
	 */
	private boolean success;
	private String errorMsg;

	public GarrezaResponse() {

	}

	/**
	 * Leaves success false, so a response built with this constructor reports failure through
	 * isSuccess() whatever errorCode is passed.
	 */
	public GarrezaResponse(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public boolean isSuccess() {
		return success;
	}
}

/*
 * Reply to a file upload, carrying only a path string beside the inherited error fields.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;

public class MobileUploadFileResponse extends GarrezaResponse {

	/**
	 * 上传文件
	 */
	private static final long serialVersionUID = -6103344570974291381L;

	private String path;

	public MobileUploadFileResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Sets path alone; the error fields keep their defaults of 0, null and false.
	 */
	public MobileUploadFileResponse(String path) {
		super();
		this.path = path;
	}

	public MobileUploadFileResponse() {
		
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

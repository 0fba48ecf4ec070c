/*
 * Holds a list of BriefMerchant entries as the reply, or an error code and message passed to
 * GarrezaResponse, which leaves the list null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.BriefMerchant;

import java.util.List;

public class MobileGetUserSubListResponse extends GarrezaResponse {
	
	/**
	 * 获取用户已关注的商家列表
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private List<BriefMerchant> briefMerchants;
	
	public MobileGetUserSubListResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileGetUserSubListResponse() {
		
	}

	public MobileGetUserSubListResponse(List<BriefMerchant> briefMerchants) {
		super();
		this.briefMerchants = briefMerchants;
	}

	/**
	 * Returns the stored list object itself, so callers that modify it change this response; null
	 * until one is supplied.
	 */
	public List<BriefMerchant> getBriefMerchants() {
		return briefMerchants;
	}

	public void setBriefMerchants(List<BriefMerchant> briefMerchants) {
		this.briefMerchants = briefMerchants;
	}
	
}

/*
 * Wraps one Merchant as the successful result; the error constructor instead forwards code and
 * message to GarrezaResponse, leaving the merchant null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Merchant;

public class MobileGetMerchantDetailResponse extends GarrezaResponse {

	/**
	 * 获取商家详细信息
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private Merchant merchant;

	/**
	 * Only the merchant is set; superclass fields keep their no-argument defaults.
	 */
	public MobileGetMerchantDetailResponse(Merchant merchant) {
		super();
		this.merchant = merchant;
	}
	
	public MobileGetMerchantDetailResponse() {
		
	}
	
	public MobileGetMerchantDetailResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
}

/*
 * Holds a BriefCard list as the reply body, or an error code and message given to GarrezaResponse,
 * with the list left null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.BriefCard;

import java.util.List;

public class MobileGetMerchantCardResponse extends GarrezaResponse {
	
	/**
	 * 查询商家卡券信息
	 */
	private static final long serialVersionUID = 1145722343158876484L;

	private List<BriefCard> briefCards;

	public MobileGetMerchantCardResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	public MobileGetMerchantCardResponse(List<BriefCard> briefCards) {
		super();
		this.briefCards = briefCards;
	}
	
	public MobileGetMerchantCardResponse() {
		
	}

	/**
	 * Hands back the stored list reference, so changes made through it alter this response.
	 */
	public List<BriefCard> getBriefCards() {
		return briefCards;
	}

	public void setBriefCards(List<BriefCard> briefCards) {
		this.briefCards = briefCards;
	}
	
}

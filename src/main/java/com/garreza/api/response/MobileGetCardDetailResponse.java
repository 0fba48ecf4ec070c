/*
 * Wraps one CardDetail for a successful reply; the error constructor forwards code and message to
 * GarrezaResponse and leaves the detail null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.CardDetail;

public class MobileGetCardDetailResponse extends GarrezaResponse {
	/**
	 * 获取卡券详细信息
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private CardDetail cardDetail;

	/**
	 * Stores the given reference as is, without copying; null is accepted unchanged.
	 */
	public  MobileGetCardDetailResponse(CardDetail cardDetail) {
		super();
		this.cardDetail = cardDetail;
	}
	public  MobileGetCardDetailResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileGetCardDetailResponse() {
		
	}

	public CardDetail getCardDetail() {
		return cardDetail;
	}

	public void setCardDetail(CardDetail cardDetail) {
		this.cardDetail = cardDetail;
	}

}

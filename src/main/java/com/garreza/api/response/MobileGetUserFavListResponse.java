/*
 * Carries a BriefCard list as the reply, or an error code and message forwarded to
 * GarrezaResponse, in which case the list stays null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.BriefCard;

import java.util.List;

public class MobileGetUserFavListResponse extends GarrezaResponse {

	/**
	 * 获取用户收藏卡列表
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private List<BriefCard> briefCards;

	public MobileGetUserFavListResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileGetUserFavListResponse() {
		
	}
	
	/**
	 * Calls the superclass no-argument constructor implicitly, then keeps the given list reference
	 * without copying.
	 */
	public MobileGetUserFavListResponse(List<BriefCard> cards) {
		this.briefCards = cards;
	}

	public List<BriefCard> getBriefCards() {
		return briefCards;
	}

	public void setBriefCards(List<BriefCard> briefCards) {
		this.briefCards = briefCards;
	}

}

/*
 * Carries a BriefCard list built by the list constructor or a setter, or an error code and message
 * for GarrezaResponse with no list.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.BriefCard;

import java.util.List;

public class MobileGetRecommendationResponse extends GarrezaResponse {
	/**
	 * 获取推荐的卡列表
	 */
	private static final long serialVersionUID = 1145722343158876484L;

	private List<BriefCard> briefCards;
	
	public MobileGetRecommendationResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileGetRecommendationResponse() {
		
	}

	public MobileGetRecommendationResponse(List<BriefCard> briefCards) {
		super();
		this.briefCards = briefCards;
	}

	/**
	 * Returns the same list object that was stored, not a copy; null before any list is given.
	 */
	public List<BriefCard> getBriefCards() {
		return briefCards;
	}

	public void setBriefCards(List<BriefCard> briefCards) {
		this.briefCards = briefCards;
	}
}

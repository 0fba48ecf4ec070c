/*
 * Holds a MyBriefCard list, or an error code and message passed to GarrezaResponse instead.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.MyBriefCard;

import java.util.List;

public class MobileGetUserCardListResponse extends GarrezaResponse {
	/**
	 * 获取个人卡券列表
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private List<MyBriefCard> myBriefCards;

	/**
	 * Returns the stored reference directly; it is null when the object came from the error or
	 * no-argument constructor.
	 */
	public List<MyBriefCard> getMyBriefCards() {
		return myBriefCards;
	}

	public MobileGetUserCardListResponse(List<MyBriefCard> myBriefCards) {
		super();
		this.myBriefCards = myBriefCards;
	}
	
	public MobileGetUserCardListResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileGetUserCardListResponse() {
		
	}

	public void setMyBriefCards(List<MyBriefCard> myBriefCards) {
		this.myBriefCards = myBriefCards;
	}

}

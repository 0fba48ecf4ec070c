/*
 * Wraps one SearchResult as the reply, or an error code and message forwarded to GarrezaResponse
 * with the result left null.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.SearchResult;

public class MobileSearchResponse extends GarrezaResponse {

	/**
	 * Fixed version for Java serialization; changing it stops earlier serialized instances from
	 * reading back.
	 */
	private static final long serialVersionUID = 1145722343158876484L;
	
	private SearchResult searchResult;
	
	
	public SearchResult getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResult searchResult) {
		this.searchResult = searchResult;
	}
	
	public MobileSearchResponse(SearchResult searchResult) {
		this.searchResult = searchResult;
	}
	
	public MobileSearchResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}
	
	public MobileSearchResponse() {
		
	}

}

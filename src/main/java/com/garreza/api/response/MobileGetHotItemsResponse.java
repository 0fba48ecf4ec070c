/*
 * Reply holding a list of Item entries in addition to the inherited error fields; the list stays
 * null until it is set.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Item;

import java.util.List;

public class MobileGetHotItemsResponse extends GarrezaResponse {

	/**
	 * 获取热卖商品
	 */
	private static final long serialVersionUID = -4908671344837629850L;

	private List<Item> items;

	public MobileGetHotItemsResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Keeps the given reference, so later changes to that list show up here; the error fields stay
	 * at their defaults.
	 */
	public MobileGetHotItemsResponse(List<Item> items) {
		super();
		this.items = items;
	}

	public MobileGetHotItemsResponse() {
		
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}

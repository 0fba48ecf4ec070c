/*
 * Reply holding a list of Category entries under the field name categorys, which the accessors
 * share.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Category;

import java.util.List;

public class MobileGetCategoryResponse extends GarrezaResponse {

	/**
	 * 获取类目列表
	 */
	private static final long serialVersionUID = -8953978103605956686L;

	private List<Category> categorys;

	public MobileGetCategoryResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Stores the list reference directly. errorCode stays 0 and success stays false, as they do
	 * for every constructor here.
	 */
	public MobileGetCategoryResponse(List<Category> categorys) {
		super();
		this.categorys = categorys;
	}

	public MobileGetCategoryResponse() {
		
	}

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}

/*
 * Reply holding a list of Brand entries together with the inherited error fields; the list is null
 * until it is set.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Brand;

import java.util.List;

public class MobileGetBrandsResponse extends GarrezaResponse {

	/**
	 * 获取品牌列表
	 */
	private static final long serialVersionUID = 8587231038613778938L;

	private List<Brand> brands;

	public MobileGetBrandsResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Keeps the given list reference as is. The inherited error fields stay at their defaults: 0,
	 * null and false.
	 */
	public MobileGetBrandsResponse(List<Brand> brands) {
		super();
		this.brands = brands;
	}

	public MobileGetBrandsResponse() {
		
	}

	public List<Brand> getBrands() {
		return brands;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}
}

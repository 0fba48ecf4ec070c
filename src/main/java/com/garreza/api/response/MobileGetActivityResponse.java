/*
 * Reply that carries a list of Activity entries on top of the inherited error fields. It can be
 * built empty, with an error, or with a ready list.
 */
package com.garreza.api.response;

import com.garreza.api.GarrezaResponse;
import com.garreza.api.domain.Activity;

import java.util.List;

public class MobileGetActivityResponse extends GarrezaResponse {

	/**
	 * 获取活动列表
	 */
	private static final long serialVersionUID = -4754930515486895672L;

	private List<Activity> activities;

	public MobileGetActivityResponse(int errorCode, String errorMsg) {
		super(errorCode, errorMsg);
	}

	/**
	 * Leaves errorCode 0, errorMsg null and success false; it only stores the list reference it is
	 * given.
	 */
	public MobileGetActivityResponse(List<Activity> activities) {
		super();
		this.activities = activities;
	}

	public MobileGetActivityResponse() {
		
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}
}

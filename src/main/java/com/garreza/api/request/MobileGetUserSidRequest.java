/*
 * Builds the token-bearing request that asks for a user's sid, adding a user id to the base
 * service and token parameters.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.response.MobileGetUserSidResponse;

/**
 * garreza_mobile_get_user_sid
 */
public class MobileGetUserSidRequest extends MobileTokenRequest<MobileGetUserSidResponse> {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_user_sid";
    }

    @Override
    public Class<MobileGetUserSidResponse> getResponseClass() {
        return MobileGetUserSidResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Only the token is checked; a null userId passes and is put into the map as null.
        super.checkParams();
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // The base map supplies service and token, and userId is added on top.
        GarrezaHashMap<String, Object> params = super.getParams();
        params.put("userId", userId);
        return params;
    }
}

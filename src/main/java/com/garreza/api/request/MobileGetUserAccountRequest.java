/*
 * Requests a user's account information, building on MobileTokenRequest. checkParams runs the
 * parent check first and then requires userId, and getParams adds userId to the map the parent
 * builds.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetUserAccountResponse;

/**
 * @功能描述 : 获取用户账户信息<br>
 */
public class MobileGetUserAccountRequest extends MobileTokenRequest<MobileGetUserAccountResponse> {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_user_account";
    }

    @Override
    public Class<MobileGetUserAccountResponse> getResponseClass() {
        return MobileGetUserAccountResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // The parent check comes first, so any failure it raises is reported before a missing
        // userId.
        super.checkParams();
        if (this.userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = super.getParams();
        params.put("userId", this.userId);
        // No service entry is added in this class, unlike MobileGetMessageRequest; the map from
        // the parent is returned with only userId added.
        return params;
    }
}

/*
 * Builds the token-bearing request that subscribes a user to a merchant. getParams extends the
 * base service-and-token map with both ids, and checkParams runs the token check before requiring
 * both.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileSubscribeMerchantResponse;

/**
 * 用户订阅商家
 */
public class MobileSubscribeMerchantRequest extends MobileTokenRequest<MobileSubscribeMerchantResponse> {

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Reuses the base map so service and token are present without being set here.
        GarrezaHashMap<String, Object> paramsMap = super.getParams();
        paramsMap.put("userId", userId);
        paramsMap.put("merchantId", merchantId);
        return paramsMap;
    }

    private Long userId;
    private Long merchantId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_subscribe_merchant";
    }

    @Override
    public Class<MobileSubscribeMerchantResponse> getResponseClass() {
        return MobileSubscribeMerchantResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Runs first, so a blank token is reported before a missing id.
        super.checkParams();
        // A missing id of either kind gives the same PARAMETER_MISSING code.
        if (userId == null || merchantId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }
}

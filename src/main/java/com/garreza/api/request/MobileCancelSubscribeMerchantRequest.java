/*
 * Builds the request that cancels a user's subscription to a merchant. It sends userId and
 * merchantId on top of the token request's parameters and answers with
 * MobileCancelSubscribeMerchantResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileCancelSubscribeMerchantResponse;

/**
 * 取消关注
 */
public class MobileCancelSubscribeMerchantRequest extends MobileTokenRequest<MobileCancelSubscribeMerchantResponse> {
    
    private Long userId;
    private Long merchantId;
    
    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Adds the two ids to the map built by MobileTokenRequest.getParams.
        GarrezaHashMap<String,Object> txtParams = super.getParams();
        txtParams.put("userId", userId);
        txtParams.put("merchantId", merchantId);
        return txtParams;
    }
    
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
        return "garreza_mobile_cancel_subscribe_merchant";
    }

    @Override
    public Class<MobileCancelSubscribeMerchantResponse> getResponseClass() {
        return MobileCancelSubscribeMerchantResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Runs the inherited checks first, then rejects a null userId or merchantId with
        // PARAMETER_MISSING; any failure throws, so true means everything passed. A zero id
        // passes, because only null is tested.
        super.checkParams();
        if(userId==null||merchantId==null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }
}

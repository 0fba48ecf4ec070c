/*
 * Builds the request that fetches one card's details for a user. It sends userId and cardId with
 * the token request's parameters and maps the reply to MobileCardGetResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileCardGetResponse;

/**
 * 卡折详情
 */
public class MobileCardGetRequest extends MobileTokenRequest<MobileCardGetResponse> {

    private Long userId;
    private Long cardId;
    
    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Adds the two ids to the map built by MobileTokenRequest.getParams.
        GarrezaHashMap<String,Object> params = super.getParams();
        params.put("userId", userId);
        params.put("cardId", cardId);
        return params;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_card_get";
    }
    
    @Override
    public boolean checkParams() throws GarrezaApiException {
        // The inherited checks run first; a null userId or cardId then throws PARAMETER_MISSING,
        // while zero values pass.
        super.checkParams();
        if(userId == null || cardId == null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public Class<MobileCardGetResponse> getResponseClass() {
        return MobileCardGetResponse.class;
    }
}

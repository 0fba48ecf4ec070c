/*
 * Builds the request that removes a card from a user's favourites. userId and cardId are sent on
 * top of the token request's parameters, and checkParams must pass before the request is used.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileCardCancelFavResponse;

/**
 * 取消收藏卡折
 */
public class MobileCardCancelFavRequest extends MobileTokenRequest<MobileCardCancelFavResponse> {
    private Long userId;
    private Long cardId;
    
    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Adds the two ids to the map built by MobileTokenRequest.getParams.
        GarrezaHashMap<String,Object> txtParams =  super.getParams();
        txtParams.put("userId", userId);
        txtParams.put("cardId", cardId);
        return txtParams;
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
        return "garreza_mobile_card_cancel_fav";
    }

    @Override
    public Class<MobileCardCancelFavResponse> getResponseClass() {
        return MobileCardCancelFavResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // The inherited checks run before the id checks. Either failure throws
        // GarrezaApiException, so true is returned only when everything passes.
        super.checkParams();
        // Only null is rejected, so an id of 0 or a negative id passes this check.
        if(userId == null || cardId==null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }
}

/*
 * Builds the request that adds a card to a user's favourites. It sends userId and cardId with the
 * token request's parameters and maps the reply to MobileCardFavResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileCardFavResponse;

/**
 * 收藏卡折
 */
public class MobileCardFavRequest extends MobileTokenRequest<MobileCardFavResponse> {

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
        return "garreza_mobile_card_fav";
    }

    @Override
    public Class<MobileCardFavResponse> getResponseClass() {
        return MobileCardFavResponse.class;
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
}

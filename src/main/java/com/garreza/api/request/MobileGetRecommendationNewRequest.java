/*
 * Requests more recommended gifts, related to a card id and a category id and limited by a card
 * count. It shares MobileGetRecommendationResponse with the other recommendation request but uses
 * its own method name. checkParams accepts any state, and getParams copies the three values, nulls
 * included, and the service name into a new map.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetRecommendationResponse;

/**
 * @功能描述 : 返回更多推荐礼品<br>
 */
public class MobileGetRecommendationNewRequest implements GarrezaRequest<MobileGetRecommendationResponse> {

    private Long cardId;//礼品卡id
    private Long categoryId;//分类id
    private Long cardCount;//查询礼品卡数目

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getCardCount() {
        return cardCount;
    }

    public void setCardCount(Long cardCount) {
        this.cardCount = cardCount;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_recommendation_new";
    }

    @Override
    public Class<MobileGetRecommendationResponse> getResponseClass() {
        return MobileGetRecommendationResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // None of cardId, categoryId or cardCount is required, so a request with no fields set
        // still passes.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("categoryId", this.categoryId);
        params.put("cardCount", this.cardCount);
        params.put("cardId", this.cardId);
        params.put("service", this.getApiMethodName());
        return params;
    }

    @Override
    public boolean isFileUpload() {
        return false;
    }

    @Override
    public byte[] getFileData() {
        return null;
    }
}

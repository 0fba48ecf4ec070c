/*
 * Requests recommended gift cards, filtered by category and card type code and limited by a count.
 * The three values are copied unchanged into a new parameter map with the service name. The reply
 * binds to MobileGetRecommendationResponse, the same type the newer recommendation request uses.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetRecommendationResponse;

/**
 * @功能描述 : 获取推荐的礼品卡<br>
 */
public class MobileGetRecommendationRequest implements GarrezaRequest<MobileGetRecommendationResponse> {

    /**
     * cardType is sent unchecked here. Only MobileGetUserCardListRequest validates its type
     * against GarrezaCardCode.
     */
    private Byte cardType;    //礼品卡类型
    /**
     * Optional: when no category is set, the categoryId key is put into the map with a null value.
     */
    private Long categoryId;    //分类id
    private Long cardCount;     //每页数目

    public Byte getCardType() {
        return cardType;
    }

    public void setCardType(Byte cardType) {
        this.cardType = cardType;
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
        return "garreza_mobile_get_recommendation";
    }

    @Override
    public Class<MobileGetRecommendationResponse> getResponseClass() {
        return MobileGetRecommendationResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Every field is optional, so this check always passes whatever the request holds.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("categoryId", this.categoryId);
        params.put("cardCount", this.cardCount);
        // The value comes from the field, not from a getter with a default, so an unset type goes
        // out as null.
        params.put("cardType", cardType);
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

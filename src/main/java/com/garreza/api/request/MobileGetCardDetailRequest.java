/*
 * Asks for the details of one gift card by id, placing cardId and the service name in a new
 * parameter map. checkParams always returns true, so a null cardId is not rejected here and goes
 * into the map as null.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetCardDetailResponse;

/**
 * @功能描述 : 获取礼品卡详情<br>
 */
public class MobileGetCardDetailRequest implements GarrezaRequest<MobileGetCardDetailResponse> {

    private Long cardId;//礼品卡id

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_card_detail";
    }

    @Override
    public Class<MobileGetCardDetailResponse> getResponseClass() {
        return MobileGetCardDetailResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Unlike the merchant detail request, a missing id is not reported as PARAMETER_MISSING
        // here.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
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

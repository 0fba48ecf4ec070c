/*
 * Requests the gift cards a brand promotes, identified by merchantId and optionally narrowed by
 * card count, card type code and status flag. checkParams requires only merchantId and throws
 * PARAMETER_MISSING when it is null. getParams then copies all four values and the service name
 * into a new map, and the reply binds to MobileGetMerchantCardResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetMerchantCardResponse;

/**
 * @功能描述 : 获取品牌推销的礼品卡<br>
 */
public class MobileGetMerchantCardRequest implements GarrezaRequest<MobileGetMerchantCardResponse> {

    private Integer cardSize;    //礼品卡数目
    private Long merchantId;     //品牌id
    /**
     * A Byte code sent unchecked, unlike MobileGetUserCardListRequest, which checks its card type
     * against GarrezaCardCode.
     */
    private Byte cardType;    //礼品卡类型
    private Boolean status;//礼品卡的状态

    public Integer getCardSize() {
        return cardSize;
    }

    public void setCardSize(Integer cardSize) {
        this.cardSize = cardSize;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Byte getCardType() {
        return cardType;
    }

    public void setCardType(Byte cardType) {
        this.cardType = cardType;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_merchant_card";
    }

    @Override
    public Class<MobileGetMerchantCardResponse> getResponseClass() {
        return MobileGetMerchantCardResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // cardSize, cardType and status may be null, and nothing here bounds cardSize; zero or
        // negative values pass.
        if (merchantId==null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("merchantId", this.merchantId);
        params.put("cardSize", this.cardSize);
        // cardType is read straight from the field, so an unset type is put into the map as null
        // rather than as a default.
        params.put("cardType", cardType);
        params.put("status", this.status);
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

/*
 * Builds the request for the user favourite-list call: a token-bearing request that adds a user
 * id, a card type and paging values to the base parameters. checkParams runs the token check
 * first, then requires a user id and a known card type. Unset or out-of-range card type and paging
 * values fall back to defaults in the getters.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetUserFavListResponse;

/**
 * garreza_mobile_get_user_fav_list
 */
public class MobileGetUserFavListRequest extends MobileTokenRequest<MobileGetUserFavListResponse> {

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Starts from the base map, which already carries service and token.
        GarrezaHashMap<String, Object> paramsMap = super.getParams();
        paramsMap.put("userId", userId);
        paramsMap.put("cardType", cardType);
        // Paging goes through the getters, so a pageNo of 0 is sent as 1 and a null pageSize as
        // 10.
        paramsMap.put("pageNo", getPageNo());
        paramsMap.put("pageSize", getPageSize());
        return paramsMap;
    }

    private Byte   cardType;
    private Long   userId;
    private Long   pageNo;
    private Long   pageSize;

    public Byte getCardType() {
        // A null card type reads as the All code, narrowed to a byte.
        return cardType == null ? Byte.valueOf((byte) GarrezaCardCode.All.getCode()) : cardType;
    }

    public void setCardType(Byte cardType) {
        this.cardType = cardType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPageNo() {
        // Null or anything below 1 reads as 1; for example -3 gives 1, while 5 stays 5.
        return pageNo != null && pageNo >= 1 ? pageNo : 1;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public Long getPageSize() {
        return pageSize != null && pageSize >= 1 ? pageSize:10;

    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_user_fav_list";
    }

    @Override
    public Class<MobileGetUserFavListResponse> getResponseClass() {
        return MobileGetUserFavListResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        super.checkParams();
        if (userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        // Rejects a card type with no matching GarrezaCardCode entry; a null type has already
        // become All.
        if(GarrezaCardCode.getGarrezaCardByCode(getCardType()) == null){
            throw new GarrezaApiException(GarrezaErrorCode.INVALID_CARD_TYPE);
        }
        return true;
    }
}

/*
 * Requests a page of a user's gift cards, filtered by card type code and status, building on
 * MobileTokenRequest. checkParams runs the parent check, then requires userId, then requires the
 * card type to match a GarrezaCardCode, using the All default when no type is set. getParams adds
 * the five fields to the map the parent builds.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaCardCode;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetUserCardListResponse;

/**
 * @功能描述 : 获取用户礼品卡<br>
 */
public class MobileGetUserCardListRequest extends MobileTokenRequest<MobileGetUserCardListResponse> {

    private Long pageSize;
    private Long pageNo;
    private Byte cardType;
    private Boolean status;
    private Long userId;

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = super.getParams();
        params.put("userId", this.userId);
        // The field is read directly rather than through getCardType(), so an unset type is put as
        // null even though checkParams validated the All default.
        params.put("cardType", this.cardType);
        params.put("status", this.status);
        // pageSize and pageNo are not checked, so null, zero or negative values go into the map as
        // set.
        params.put("pageSize", this.pageSize);
        params.put("pageNo", this.pageNo);
        return params;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public Long getPageNo() {
        return pageNo;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    // Defaults to all card types when none is set
    public Byte getCardType() {
        if (this.cardType == null) {
            return (byte) GarrezaCardCode.All.getCode();
        }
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
        return "garreza_mobile_get_user_card_list";
    }

    @Override
    public Class<MobileGetUserCardListResponse> getResponseClass() {
        return MobileGetUserCardListResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        super.checkParams();

        // userId is checked after the parent check and before the card type, so a missing id is
        // reported ahead of an invalid type.
        if (userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }

        // Goes through getCardType(), so an unset type falls back to All and must still resolve.
        // Any code with no GarrezaCardCode match fails with INVALID_CARD_TYPE.
        if (GarrezaCardCode.getGarrezaCardByCode(getCardType().byteValue()) == null) {
            throw new GarrezaApiException(GarrezaErrorCode.INVALID_CARD_TYPE);
        }

        return true;
    }
}

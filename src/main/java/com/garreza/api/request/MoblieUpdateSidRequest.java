/*
 * Builds the call that stores a user's token data. As a MobileTokenRequest it runs the base check
 * and then requires userId. It adds userId, mobileToken, refreshToken and expiresIn to the base
 * map.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileUpdateSidResponse;

/**
 * 更新用户sid
 */
public class MoblieUpdateSidRequest extends MobileTokenRequest<MobileUpdateSidResponse> {
    private Long userId;
    /**
     * Kept as a String, not a number, and passed through unchanged.
     */
    private String expiresIn;
    /**
     * Sent as its own mobileToken parameter, apart from the base-class token.
     */
    private String mobileToken;
    private String refreshToken;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_update_sid";
    }

    @Override
    public Class<MobileUpdateSidResponse> getResponseClass() {
        return MobileUpdateSidResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        super.checkParams();
        // Only userId is enforced; mobileToken, refreshToken and expiresIn pass even when null.
        if (this.userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Extends the map from the base class rather than building a new one, so base entries come
        // first.
        GarrezaHashMap<String, Object> txtParams = super.getParams();
        txtParams.put("userId", userId);
        txtParams.put("mobileToken", mobileToken);
        txtParams.put("refreshToken", refreshToken);
        txtParams.put("expiresIn", expiresIn);
        return txtParams;
    }
}

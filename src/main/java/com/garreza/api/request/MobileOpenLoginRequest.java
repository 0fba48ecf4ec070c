/*
 * Builds the open-login request, which carries a third-party identity (type, nick, user id,
 * avatar) along with its token, refresh token and expiry. It implements GarrezaRequest directly
 * rather than extending MobileTokenRequest, so its map is built from scratch and no separate token
 * check applies. checkParams requires only a non-zero open type and a non-blank nick; all other
 * fields may be null and are sent as null.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileOpenLoginResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * 开放登录
 *
 */

public class MobileOpenLoginRequest implements GarrezaRequest<MobileOpenLoginResponse> {
    private String expiresIn;
    private String mobileToken;
    private String refreshToken;
    /**
     * A primitive byte, so an unset type is 0, which checkParams treats as missing.
     */
    private byte   openType;
    private String openNick;
    private Long   openUserId;
    private String openAvatar;

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public byte getOpenType() {
        return openType;
    }

    public void setOpenType(byte openType) {
        this.openType = openType;
    }

    public String getOpenNick() {
        return openNick;
    }

    public void setOpenNick(String openNick) {
        this.openNick = openNick;
    }

    public Long getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(Long openUserId) {
        this.openUserId = openUserId;
    }

    public String getOpenAvatar() {
        return openAvatar;
    }

    public void setOpenAvatar(String openAvatar) {
        this.openAvatar = openAvatar;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_open_login";
    }

    @Override
    public Class<MobileOpenLoginResponse> getResponseClass() {
        return MobileOpenLoginResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Both failures give the same PARAMETER_MISSING code, so the code alone does not tell the
        // caller which field was missing.
        if (openType == 0 || GarrezaUtils.isBlank(openNick)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // A fresh map: each field is put under a key equal to its name, plus service set to the
        // method name.
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("openAvatar", openAvatar);
        params.put("openNick", openNick);
        params.put("openType", openType);
        params.put("openUserId", openUserId);
        params.put("expiresIn", expiresIn);
        params.put("mobileToken", mobileToken);
        params.put("refreshToken", refreshToken);
        params.put("service", getApiMethodName());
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

/*
 * Builds the request that links an outside account to a user. The caller fills in the user id,
 * open-platform type, nick and user id, and the avatar and token data through setters. checkParams
 * validates the required fields before sending, and getParams adds all eight values to the map
 * from MobileTokenRequest.getParams. getApiMethodName and getResponseClass tie the request to the
 * garreza_mobile_bind_sns service and to MobileBindSnsResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileBindSnsResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * 绑定第三方账号
 */
public class MobileBindSnsRequest extends MobileTokenRequest<MobileBindSnsResponse> {
    private Long userId;
    /**
     * A primitive byte, so an unset value is 0, and checkParams rejects 0.
     */
    private byte openType;
    private String openNick;
    private Long openUserId;
    private String avatar;
    private String expiresIn;
    private String mobileToken;
    private String refreshToken;
    
    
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

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Starts from the map built by MobileTokenRequest.getParams and adds this request's fields
        // to it.
        GarrezaHashMap<String,Object> txtParams = super.getParams();
        
        txtParams.put("userId", userId);
        txtParams.put("openType", openType);
        txtParams.put("openNick", openNick);
        txtParams.put("openUserId", openUserId);
        txtParams.put("avatar", avatar);
        txtParams.put("expiresIn", expiresIn);
        txtParams.put("mobileToken", mobileToken);
        txtParams.put("refreshToken", refreshToken);
        
        return txtParams;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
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

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_bind_sns";
    }

    @Override
    public Class<MobileBindSnsResponse> getResponseClass() {
        return MobileBindSnsResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // This override does not call super.checkParams; it tests the token itself through
        // getToken. It requires userId and openUserId to be non-null, openType to be non-zero and
        // openNick to be non-blank. avatar, expiresIn, mobileToken and refreshToken are not
        // checked.
        if(GarrezaUtils.isBlank(this.getToken())||userId==null||openType==0||GarrezaUtils.isBlank(openNick)||openUserId==null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

}

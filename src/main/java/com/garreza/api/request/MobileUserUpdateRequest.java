/*
 * Builds the call that changes a user's details. It extends MobileTokenRequest and layers its own
 * rule and fields on top of the base class. checkParams runs the base check before requiring
 * userId, and getParams adds userId and the four editable fields to the map the base class
 * returns.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileUserUpdateResponse;

/**
 * @功能描述 : 修改用户信息<br>
 */
public class MobileUserUpdateRequest extends MobileTokenRequest<MobileUserUpdateResponse> {

    private Long userId;
    /**
     * Each of these is optional; a null one is left out of the request, so the server keeps
     * the old value.
     */
    private String email;
    private String nick;
    private String password;
    private String picUrl;//头像地址

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_user_update";
    }

    @Override
    public Class<MobileUserUpdateResponse> getResponseClass() {
        return MobileUserUpdateResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // The base check runs first, so its failure is thrown before userId is examined.
        super.checkParams();
        // userId is the only field this class requires; email, nick, password and picUrl may all
        // be null.
        if (this.userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Starts from the base class map, so every entry it adds goes out together with these.
        GarrezaHashMap<String, Object> params = super.getParams();
        // Each put stores the field as it is, null included.
        params.put("userId", this.userId);
        params.put("email", this.email);
        params.put("nick", this.nick);
        params.put("password", this.password);
        params.put("picUrl", this.picUrl);
        return params;
    }
}

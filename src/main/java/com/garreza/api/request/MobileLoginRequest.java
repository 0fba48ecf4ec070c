/*
 * Builds the login call. checkParams rejects a blank account or password by throwing, getParams
 * packs both values plus a service entry into a GarrezaHashMap, and getResponseClass names
 * MobileLoginResponse as the reply type. No file is attached.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileLoginResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * @功能描述 : 用户登录<br>
 */
public class MobileLoginRequest implements GarrezaRequest<MobileLoginResponse> {

    private String account;//昵称或邮箱
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_login";
    }

    @Override
    public Class<MobileLoginResponse> getResponseClass() {
        return MobileLoginResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Either value failing GarrezaUtils.isBlank raises PARAMETER_MISSING, and the account is
        // checked first.
        if (GarrezaUtils.isBlank(this.account) || GarrezaUtils.isBlank(this.password)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        // Failure is signalled only by the exception, so this method never returns false.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("account", this.account);
        params.put("password", this.password);
        // The method name is also put into the map under service, so the parameter map carries it
        // as well.
        params.put("service", this.getApiMethodName());
        return params;
    }

    @Override
    public boolean isFileUpload() {
        return false;
    }

    @Override
    public byte[] getFileData() {
        // Null, matching isFileUpload returning false.
        return null;
    }
}

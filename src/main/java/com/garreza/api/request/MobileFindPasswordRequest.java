/*
 * Builds a password-recovery request from one email address. checkParams first rejects a blank
 * address with PARAMETER_MISSING, then rejects one that fails GarrezaUtils.isValidEmail with
 * INVALID_EMAIL. getParams sends the address together with the service name, and no file data is
 * attached.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileFindPasswordResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * @功能描述 : 用户找回密码<br>
 */
public class MobileFindPasswordRequest implements GarrezaRequest<MobileFindPasswordResponse> {

    private String email;//邮箱地址

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_find_password";
    }

    @Override
    public Class<MobileFindPasswordResponse> getResponseClass() {
        return MobileFindPasswordResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        if (GarrezaUtils.isBlank(this.email)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }

        // The blank check runs first, so a null or empty address reports a missing parameter
        // rather than an invalid email.
        if (!GarrezaUtils.isValidEmail(this.email)) {
            throw new GarrezaApiException(GarrezaErrorCode.INVALID_EMAIL);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("email", this.email);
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

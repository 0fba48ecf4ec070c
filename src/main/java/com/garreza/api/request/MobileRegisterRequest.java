/*
 * Builds the registration call. checkParams requires nick, email and password and then vets the
 * email's form. getParams sends all three values with a service entry, and the reply is read as
 * MobileRegisterResponse. It never carries a file.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileRegisterResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * @功能描述 : 用户注册<br>
 */
public class MobileRegisterRequest implements GarrezaRequest<MobileRegisterResponse> {

    private String nick;//昵称
    private String email;//邮箱地址
    private String password;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_register";
    }

    @Override
    public Class<MobileRegisterResponse> getResponseClass() {
        return MobileRegisterResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // All three fields are tested together before the email format, so a missing value is
        // reported as PARAMETER_MISSING first.
        if (GarrezaUtils.isBlank(this.nick) || GarrezaUtils.isBlank(this.email)
                || GarrezaUtils.isBlank(this.password)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }

        // Only reached once email passed the blank check. For example, an empty email gives
        // PARAMETER_MISSING here, not INVALID_EMAIL.
        if (!GarrezaUtils.isValidEmail(this.email)) {
            throw new GarrezaApiException(GarrezaErrorCode.INVALID_EMAIL);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("nick", this.nick);
        params.put("email", this.email);
        params.put("password", this.password);
        // service holds getApiMethodName() inside the same map as the form values.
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

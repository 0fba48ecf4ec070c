/*
 * Base for requests that need a session token: it holds the token, rejects a blank one in
 * checkParams, and starts the parameter map with service and token. Subclasses call
 * super.getParams() and super.checkParams() and add their own fields on top; file upload is off
 * unless a subclass overrides it.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.GarrezaResponse;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.utils.GarrezaUtils;

/**
 * token request
 *
 */

public abstract class MobileTokenRequest<T extends GarrezaResponse> implements GarrezaRequest<T> {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        if (GarrezaUtils.isBlank(token)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        // getApiMethodName dispatches to the subclass's override, so each subclass gets its own
        // service name without setting it.
        params.put("service", getApiMethodName());
        params.put("token", token);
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

/*
 * Builds the request that asks the server about an app update. It carries no fields of its own and
 * needs no token, and it maps the reply to MobileCheckVersionResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileCheckVersionResponse;

/**
 * 检查更新
 */
public class MobileCheckVersionRequest implements GarrezaRequest<MobileCheckVersionResponse> {

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_check_version";
    }

    @Override
    public Class<MobileCheckVersionResponse> getResponseClass() {
        return MobileCheckVersionResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Always passes, as the request has no fields to validate.
        return true;
    }

    @Override
    public GarrezaHashMap<String,Object> getParams() {
        // Builds a fresh map instead of inheriting one, so the only parameter sent is service,
        // holding this request's method name.
        GarrezaHashMap<String,Object> params = new GarrezaHashMap<String,Object>();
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

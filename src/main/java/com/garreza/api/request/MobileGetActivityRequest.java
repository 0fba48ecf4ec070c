/*
 * Requests activity information limited by an optional count. checkParams accepts any state, so a
 * null count goes into the map unchanged beside the service name, and the reply binds to
 * MobileGetActivityResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetActivityResponse;

/**
 * @功能描述 : 获取活动信息<br>
 */
public class MobileGetActivityRequest implements GarrezaRequest<MobileGetActivityResponse> {

    private Long count;//获取活动信息数目

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_activity";
    }

    @Override
    public Class<MobileGetActivityResponse> getResponseClass() {
        return MobileGetActivityResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // No field is required here: count may be null, zero or negative and this check still
        // passes.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("count", this.count);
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

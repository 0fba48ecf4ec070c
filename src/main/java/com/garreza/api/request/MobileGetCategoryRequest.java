/*
 * Fetches the gift card category list. The request has no fields, so its parameter map holds only
 * the service entry and checkParams has nothing to reject.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetCategoryResponse;

/**
 * @功能描述 : 获取礼品卡分类<br>
 */
public class MobileGetCategoryRequest implements GarrezaRequest<MobileGetCategoryResponse> {

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_category";
    }

    @Override
    public Class<MobileGetCategoryResponse> getResponseClass() {
        return MobileGetCategoryResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // A new map is built on every call, so changes a caller makes to one returned map do not
        // carry into the next call.
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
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

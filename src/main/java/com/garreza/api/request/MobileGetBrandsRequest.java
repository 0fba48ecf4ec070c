/*
 * Requests a page of brand information, passing the page number and page size to the parameter map
 * with the service name. checkParams imposes no rule, so either value may be null and the map then
 * holds null for that key. The reply binds to MobileGetBrandsResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileGetBrandsResponse;

/**
 * @功能描述 : 获取品牌信息<br>
 */
public class MobileGetBrandsRequest implements GarrezaRequest<MobileGetBrandsResponse> {

    private Integer pageNo;       //页码

    private Integer pageSize;     //每页记录数

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_brands";
    }

    @Override
    public Class<MobileGetBrandsResponse> getResponseClass() {
        return MobileGetBrandsResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // No range check is made, so a pageNo of 0 or a negative pageSize goes into the map as
        // given.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("service", this.getApiMethodName());
        params.put("pageNo", this.pageNo);
        params.put("pageSize", this.pageSize);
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

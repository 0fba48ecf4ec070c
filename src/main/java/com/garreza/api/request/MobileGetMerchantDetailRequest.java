/*
 * Asks for one brand's details by merchantId. checkParams throws PARAMETER_MISSING when the id is
 * null, and getParams places the id and the service name in a new map. No file is sent, and the
 * reply binds to MobileGetMerchantDetailResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetMerchantDetailResponse;

/**
 * @功能描述 : 获取品牌详情<br>
 */
public class MobileGetMerchantDetailRequest implements GarrezaRequest<MobileGetMerchantDetailResponse> {

    private Long merchantId;//品牌id

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_merchant_detail";
    }

    @Override
    public Class<MobileGetMerchantDetailResponse> getResponseClass() {
        return MobileGetMerchantDetailResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Only null is rejected; zero or negative ids pass this check and are sent as given.
        if (merchantId==null){
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("merchantId", this.merchantId);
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

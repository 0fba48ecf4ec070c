/*
 * Requests popular gift cards for one brand name, with an optional page number, item count per
 * page and order string. checkParams rejects a blank merchant with PARAMETER_MISSING. The other
 * three values are not checked and go into the parameter map as set, null included, together with
 * the service name. The reply binds to MobileGetHotItemsResponse.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetHotItemsResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * @功能描述 : 获取热门礼品卡<br>
 */
public class MobileGetHotItemsRequest implements GarrezaRequest<MobileGetHotItemsResponse> {

    private Long pageNo;        //页码
    private String order;       //排序
    private String merchant;    //品牌名
    private Long itemCount;     //每页数目

    public Long getPageNo() {
        return pageNo;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public Long getItemCount() {
        return itemCount;
    }

    public void setItemCount(Long itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_hot_items";
    }

    @Override
    public Class<MobileGetHotItemsResponse> getResponseClass() {
        return MobileGetHotItemsResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Only merchant is required; pageNo, itemCount and order may stay null and still pass.
        if (GarrezaUtils.isBlank(this.merchant)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }

        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("merchant", this.merchant);
        params.put("itemCount", this.itemCount);
        // order is passed as a free string, and no set of accepted values is enforced here.
        params.put("order", this.order);
        params.put("pageNo", this.pageNo);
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

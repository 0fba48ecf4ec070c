/*
 * Builds the token-bearing request for the user subscription list, sending a user id plus page
 * number and size. Paging is normalised when set rather than when read, and getOffset turns the
 * page into a zero-based row offset.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileGetUserSubListResponse;

/**
 * garreza_mobile_get_user_sub_list
 */
public class MobileGetUserSubListRequest extends MobileTokenRequest<MobileGetUserSubListResponse> {

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> paramsMap = super.getParams();
        paramsMap.put("userId", userId);
        paramsMap.put("pageNo", pageNo);
        paramsMap.put("pageSize", pageSize);
        return paramsMap;
    }

    private Long   userId;
    private Integer   pageNo;
    private Integer   pageSize;


    /**
     * Rows skipped before the page: pageNo 3 with pageSize 10 gives (3-1)*10 = 20. Throws
     * NullPointerException if either setter was never called, since both fields start null.
     */
    public Integer getOffset() {
        return (pageNo-1)*pageSize;
    }

    public void setPageSize(Integer pageSize) {
        // Sizes below 1 become 10; a null argument fails on unboxing.
        this.pageSize = pageSize < 1 ? 10 : pageSize;
    }

    public void setPageNo(Integer pageNo) {
        // Pages below 1 become 1, so 0 gives 1.
        this.pageNo = pageNo>=1 ? pageNo:1;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_user_sub_list";
    }

    @Override
    public Class<MobileGetUserSubListResponse> getResponseClass() {
        return MobileGetUserSubListResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        super.checkParams();
        // Only the user id is required beyond the token; paging is not checked.
        if(userId == null) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }
}

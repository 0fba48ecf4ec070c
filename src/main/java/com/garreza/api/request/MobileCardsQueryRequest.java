package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.response.MobileCardsQueryResponse;

/**
 * 卡折推荐
 */
public class MobileCardsQueryRequest implements GarrezaRequest<MobileCardsQueryResponse> {
    /**
     * Implements GarrezaRequest directly rather than MobileTokenRequest, so the query needs no
     * token.
     */
    private Byte cardType;
    private Integer categoryId;
    private Integer pageNo;
    private Integer pageSize;
    private Integer orderBy;

    /**
     * cardType
     * @return the cardType
     */
    public Byte getCardType() {
        return cardType;
    }

    /**
     * 卡折类型
     * 
     * @param cardType
     *            the cardType to set
     */
    public void setCardType(Byte cardType) {
        this.cardType = cardType;
    }

    /**
     * categoryId
     * @return the categoryId
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * 分类ID
     * 
     * @param categoryId
     *            the categoryId to set
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * pageNo
     * @return the pageNo
     */
    public Integer getPageNo() {
        // A null, zero or negative page falls back to 1, for example -3 gives 1. getParams sends
        // this value.
        return pageNo!=null&&pageNo>=1?pageNo:1;
    }

    /**
     * 显示第几页
     * 
     * @param pageNo
     *            the pageNo to set
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * pageSize
     * @return the pageSize
     */
    public Integer getPageSize() {
        // A null value or one below 1 gives 10, and anything above 50 is capped at 50. For
        // example, 0 gives 10, 80 gives 50 and 20 stays 20. getParams sends this value.
        return pageSize!=null&&pageSize>=1?pageSize>50?50:pageSize:10;
    }

    /**
     * 每页显示数
     * 
     * @param pageSize
     *            the pageSize to set
     */
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * orderBy
     * @return the orderBy
     */
    public Integer getOrderBy() {
        return orderBy;
    }

    /**
     * 排序方式
     * 
     * @param orderBy
     *            the orderBy to set
     */
    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_cards_query";
    }

    @Override
    public Class<MobileCardsQueryResponse> getResponseClass() {
        return MobileCardsQueryResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // No field is required. Every filter and paging value may be left null.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        // Builds a fresh map rather than extending base parameters, so only the service name and
        // these filters are sent.
        GarrezaHashMap<String,Object> params = new GarrezaHashMap<String,Object>();
        params.put("service", this.getApiMethodName());
        params.put("cardType", cardType);
        params.put("categoryId", categoryId);
        params.put("pageNo", getPageNo());
        params.put("pageSize", getPageSize());
        params.put("orderBy", orderBy);
        return params;
    }

    @Override
    public boolean isFileUpload() {
        return false;
    }

    @Override
    public byte[] getFileData() {
        // Returns null, in line with isFileUpload() returning false.
        return null;
    }
}

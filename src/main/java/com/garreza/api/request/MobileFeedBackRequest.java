/*
 * Carries a user feedback submission. Three strings are set through setters, and checkParams
 * rejects a blank feedback text with PARAMETER_MISSING. getParams then packs the three values,
 * plus a service entry holding the method name, into a new GarrezaHashMap. getResponseClass pairs
 * the request with MobileFeedBackResponse, and no file is attached.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileFeedBackResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * @功能描述 : 用户意见反馈<br>
 */
public class MobileFeedBackRequest implements GarrezaRequest<MobileFeedBackResponse> {

    private String comeFrom;//反馈的来源
    private String contact; //用户联系方式
    private String feedBack;//用户反馈信息

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_feed_back";
    }

    @Override
    public Class<MobileFeedBackResponse> getResponseClass() {
        return MobileFeedBackResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Only the feedback text is required. Contact and comeFrom may be null or blank and still
        // pass, and they are put into the map as they are.
        if (GarrezaUtils.isBlank(this.feedBack)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("feedBack", this.feedBack);
        params.put("contact", this.contact);
        params.put("comeFrom", this.comeFrom);
        // The service entry carries the same string that getApiMethodName returns, so the map
        // names its own operation.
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

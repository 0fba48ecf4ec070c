/*
 * Requests a user's messages since an optional last update time, building on MobileTokenRequest.
 * getParams starts from the map the parent builds, then adds userId, the time rendered as text and
 * the service name.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.response.MobileGetMessageResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @功能描述 : 获取消息<br>
 */
public class MobileGetMessageRequest extends MobileTokenRequest<MobileGetMessageResponse> {

    private Date lastUpdate;//上次更新时间
    private Long userId;//用户id
    /**
     * This pattern gives 24-hour text with zero-padded fields. The formatter is given no zone, so
     * the JVM default time zone applies.
     */
    private String YEAR_MONTH_DAY_HOUR_MINUTE_SECOND = "yyyy-MM-dd HH:mm:ss";

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_get_message";
    }

    @Override
    public Class<MobileGetMessageResponse> getResponseClass() {
        return MobileGetMessageResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Returns true without calling super.checkParams, so no field, userId included, is checked
        // before getParams.
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = super.getParams();
        params.put("userId", this.userId);
        if (this.lastUpdate!=null){
            // A new formatter is created on each call, since SimpleDateFormat holds mutable state
            // and is not thread-safe to share.
            SimpleDateFormat formatter = new SimpleDateFormat(YEAR_MONTH_DAY_HOUR_MINUTE_SECOND);
            params.put("lastUpdate", formatter.format(lastUpdate));
        }else{
            // Only reached when lastUpdate is null, so the key is put with a null value.
            params.put("lastUpdate", this.lastUpdate);
        }
        params.put("service", this.getApiMethodName());
        return params;
    }
}

package com.garreza.api.domain;

import java.io.Serializable;

/**
 * Serializable value object for an activity. Every field is a nullable wrapper or reference, so
 * each getter returns null until its setter has run.
 */
public class Activity implements Serializable {

    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = 3218593165213379147L;
    
    /**
     * @fieldName:activityId
     * @fieldType: Long
     * @Note: activityId
     */
    private Long activityId;
    /**
     * @fieldName:activityPicUrl
     * @fieldType: String
     * @Note: activityPicUrl
     */
    private String activityPicUrl;
    /**
     * @fieldName:type
     * @fieldType: Byte
     * @Note: type
     */
    private Byte type;
    /**
     * @fieldName:urlOrId
     * @fieldType: String
     * @Note: urlOrId
     */
    private String urlOrId;
    /**
     * @return activityId
     */
    public Long getActivityId() {
        return activityId;
    }
    /**
     * @param activityId
     */
    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }
    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        // Static accessor for the serialization id. Changing serialVersionUID stops previously
        // serialized instances from deserializing.
        return serialVersionUID;
    }
    /**
     * @return activityPicUrl
     */
    public String getActivityPicUrl() {
        return activityPicUrl;
    }
    /**
     * @param activityPicUrl
     */
    public void setActivityPicUrl(String activityPicUrl) {
        this.activityPicUrl = activityPicUrl;
    }
    /**
     * @return type
     */
    public Byte getType() {
        return type;
    }
    /**
     * @param type
     */
    public void setType(Byte type) {
        this.type = type;
    }
    /**
     * @return urlOrId
     */
    public String getUrlOrId() {
        return urlOrId;
    }
    /**
     * @param urlOrId
     */
    public void setUrlOrId(String urlOrId) {
        this.urlOrId = urlOrId;
    }
}

package com.garreza.api.domain;

/**
 * 用户sid
 */
public class UserSid {
    /**
     * Holds the session tokens and overtime. Unlike the other domain classes, this one is not
     * Serializable.
     */
    private String refreshToken;
    private String mobileToken;
    private Long overtime;
    /**
     * @return the overtime
     */
    public Long getOvertime() {
        // This is a nullable Long, so unboxing it before setOvertime has run throws
        // NullPointerException.
        return overtime;
    }
    /**
     * @param overtime the overtime to set
     */
    public void setOvertime(Long overtime) {
        this.overtime = overtime;
    }
    /**
     * @return the refreshToken
     */
    public String getRefreshToken() {
        return refreshToken;
    }
    /**
     * @param refreshToken the refreshToken to set
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
    /**
     * @return the mobileToken
     */
    public String getMobileToken() {
        return mobileToken;
    }
    /**
     * @param mobileToken the mobileToken to set
     */
    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }
}

/*
 * Serializable short form of a merchant with an id, a display name and a brand picture address,
 * all nullable, behind plain getters and setters.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 商家精简VO
 */
public class BriefMerchant implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -7553507098585928485L;

    /**
     * A boxed Long that stays null when unset, so comparing it with a primitive id unboxes it and
     * throws on null.
     */
    private Long merchantId;
    private String merchantName;
    private String brandPicUrl;

    public Long getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }
    public String getMerchantName() {
        return merchantName;
    }
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
    public String getBrandPicUrl() {
        return brandPicUrl;
    }
    public void setBrandPicUrl(String brandPicUrl) {
        this.brandPicUrl = brandPicUrl;
    }
}

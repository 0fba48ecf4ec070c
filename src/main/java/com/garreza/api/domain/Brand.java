/*
 * Serializable holder for one brand entry: a merchant id, a display name and a picture address.
 * Every field is a boxed or reference type, so any of them can be null.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 品牌VO
 */
public class Brand implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -6253438417090454437L;

    /**
     * A boxed Long, so an absent id stays null rather than 0; check it before unboxing.
     */
    private Long merchantId;
    private String brandName;
    private String brandPicUrl;

    public Long getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }
    public String getBrandName() {
        return brandName;
    }
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
    public String getBrandPicUrl() {
        return brandPicUrl;
    }
    public void setBrandPicUrl(String brandPicUrl) {
        this.brandPicUrl = brandPicUrl;
    }
}

/*
 * Serializable detail record for one merchant. It carries its own merchantId alongside a separate
 * shopId and shopLevel, plus picture, category, description and share link. Every field is boxed
 * or a reference, so each may be null, and the setters store values without any check.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 商家详细VO
 */
public class Merchant implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -6624625754411290495L;

    /**
     * shopType is text; it equals GarrezaShopTypeCode.SHOP.getCode() for a shop.
     */
    private Long merchantId;
    private String nick;
    private String shopType;
    /**
     * Kept apart from merchantId; both are Long, so neither can stand in for the other without
     * checking which id a call expects.
     */
    private Long shopId;
    private Long shopLevel;
    private String brandPicUrl;
    private Long categoryId;
    private String description;
    private String shareUrl;

    public Long getMerchantId() {
        return merchantId;
    }
    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }
    public String getNick() {
        return nick;
    }
    public void setNick(String nick) {
        this.nick = nick;
    }
    /**
     * Compare with GarrezaShopTypeCode.SHOP.getCode().equals(getShopType()). That form returns
     * false on a null shopType, while calling equals on this value throws.
     */
    public String getShopType() {
        return shopType;
    }
    public void setShopType(String shopType) {
        this.shopType = shopType;
    }
    public Long getShopId() {
        return shopId;
    }
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }
    public Long getShopLevel() {
        return shopLevel;
    }
    public void setShopLevel(Long shopLevel) {
        this.shopLevel = shopLevel;
    }
    public String getBrandPicUrl() {
        return brandPicUrl;
    }
    public void setBrandPicUrl(String brandPicUrl) {
        this.brandPicUrl = brandPicUrl;
    }
    public Long getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getShareUrl() {
        return shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}

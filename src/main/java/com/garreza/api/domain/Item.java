/*
 * Serializable record for one product: id, name, picture, price, volume and a link. All fields are
 * boxed or reference types with plain accessors, so a caller must handle null for each one before
 * using it.
 */
package com.garreza.api.domain;

import java.io.Serializable;

/**
 * 商品VO
 */
public class Item implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = 158092847045414605L;

    /**
     * itemPrice is a Double so that its text always holds a "."; taokeItemUrl is filled in on
     * the client.
     */
    private Long itemId;
    private String itemName;
    private String itemPicUrl;
    private Double itemPrice;
    /**
     * A Long rather than a long, so a missing count reads as null, not 0.
     */
    private Long volume;
    private String taokeItemUrl;

    public Long getItemId() {
        return itemId;
    }
    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
    public String getItemName() {
        return itemName;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    public String getItemPicUrl() {
        return itemPicUrl;
    }
    public void setItemPicUrl(String itemPicUrl) {
        this.itemPicUrl = itemPicUrl;
    }
    /**
     * Returns the boxed value as stored; a null price throws when it is unboxed for arithmetic or
     * formatting.
     */
    public Double getItemPrice() {
        return itemPrice;
    }
    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }
    public Long getVolume() {
        return volume;
    }
    public void setVolume(Long volume) {
        this.volume = volume;
    }
    public String getTaokeItemUrl() {
        return taokeItemUrl;
    }
    public void setTaokeItemUrl(String taokeItemUrl) {
        this.taokeItemUrl = taokeItemUrl;
    }
}

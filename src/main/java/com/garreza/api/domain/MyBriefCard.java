/*
 * Serializable record for one card a user holds. It carries the exchange id, an on/off status, the
 * card's own id, name, type, value and end date, and the merchant, picture and count fields. Every
 * field is boxed or a reference type, so each can be null. The accessors store and return values
 * directly with no checks or copies.
 */
package com.garreza.api.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 我的卡券精简VO
 */
public class MyBriefCard implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = 7459671235719589202L;

    /**
     * BriefCard's fields plus cardExchangeId, status and useCount. Unlike BriefCard, cardType is
     * a nullable Byte here.
     */
    private Long cardExchangeId;
    /**
     * A Boolean, not a boolean, so it has three states, and an if on a null value throws when
     * unboxed.
     */
    private Boolean status;
    /**
     * Separate from cardExchangeId: this one names the card, the other names the held exchange,
     * and both are plain Longs.
     */
    private Long cardId;
    private String cardName;
    private Byte cardType;
    /**
     * Integer, so arithmetic on a missing value throws NullPointerException instead of giving 0.
     */
    private Integer denomination;
    private Date endDate;
    /**
     * Held as plain text, not as a BriefMerchant, so there is no merchant id here beyond shopId.
     */
    private String merchant;
    private Long shopId;
    private String picUrl;
    /**
     * Kept beside picUrl as a second address; nothing here relates the two.
     */
    private String originalPicUrl;
    private Integer moneyCondition;
    private Integer totalCount;
    /**
     * Arithmetic that combines totalCount and useCount unboxes both, so a null in either throws.
     */
    private Integer useCount;

    public Long getCardExchangeId() {
        return cardExchangeId;
    }
    public void setCardExchangeId(Long cardExchangeId) {
        this.cardExchangeId = cardExchangeId;
    }
    public Boolean getStatus() {
        return status;
    }
    public void setStatus(Boolean status) {
        this.status = status;
    }
    public Long getCardId() {
        return cardId;
    }
    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }
    public String getCardName() {
        return cardName;
    }
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
    public Byte getCardType() {
        return cardType;
    }
    public void setCardType(Byte cardType) {
        this.cardType = cardType;
    }
    public Integer getDenomination() {
        return denomination;
    }
    public void setDenomination(Integer denomination) {
        this.denomination = denomination;
    }
    /**
     * Returns the stored Date itself, so changing it through setTime alters this card's endDate
     * too.
     */
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public String getMerchant() {
        return merchant;
    }
    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }
    public Long getShopId() {
        return shopId;
    }
    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }
    public String getPicUrl() {
        return picUrl;
    }
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public String getOriginalPicUrl() {
        return originalPicUrl;
    }
    public void setOriginalPicUrl(String originalPicUrl) {
        this.originalPicUrl = originalPicUrl;
    }
    public Integer getMoneyCondition() {
        return moneyCondition;
    }
    public void setMoneyCondition(Integer moneyCondition) {
        this.moneyCondition = moneyCondition;
    }
    public Integer getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
    public Integer getUseCount() {
        return useCount;
    }
    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }
}

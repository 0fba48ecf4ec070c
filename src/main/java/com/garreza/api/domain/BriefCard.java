/*
 * Holds the short form of a card, as used in the card lists of SearchResult: id, name, type, face
 * value, end date, merchant, shop and picture links. It also carries a spending threshold and a
 * redeemed count that only some card types use. It is a plain Serializable bean with getters and
 * setters, and toString is its only other code.
 */
package com.garreza.api.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 卡折精简VO
 */
public class BriefCard implements Serializable{
	/**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -6770182970680563942L;
    
	private Long cardId;
    private String cardName;
    /**
     * A primitive byte, so an unset type reads as 0, unlike the nullable Byte that CardDetail uses
     * for the same value.
     */
    private byte cardType;
    private Integer denomination;
    private Date endDate;
    private String merchant;
    private Long shopId;
    private String picUrl;
    private String originalPicUrl; //原始图片地址
    //消费金对应 满多少元可用
    private Integer moneyCondition;
    //兑换券  已兑多少张
    private Integer totalCount;
    

    /**
     * @return the originalPicUrl
     */
	public String getOriginalPicUrl() {
		return originalPicUrl;
	}
	/**
	 * @param originalPicUrl the originalPicUrl to set
	 */
	public void setOriginalPicUrl(String originalPicUrl) {
		this.originalPicUrl = originalPicUrl;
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
    public byte getCardType() {
        return cardType;
    }
    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }
    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this card's
     * end date.
     */
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public Integer getDenomination() {
        return denomination;
    }
    public void setDenomination(Integer denomination) {
        this.denomination = denomination;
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
    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // Prints only these eight fields; originalPicUrl, moneyCondition and totalCount never
        // appear in the output, and picUrl is printed before shopId.
        return "BriefCard [cardId=" + cardId + ", cardName=" + cardName
                + ", cardType=" + cardType + ", denomination=" + denomination
                + ", endDate=" + endDate + ", merchant=" + merchant
                + ", picUrl=" + picUrl + ", shopId=" + shopId + "]";
    }
}

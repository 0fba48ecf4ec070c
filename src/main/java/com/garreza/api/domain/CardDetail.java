/*
 * Holds the full description of one card as a Serializable bean. It covers identity and type, shop
 * and merchant links, category, face value and discount rate, and usage thresholds. It also covers
 * quantity and stock counters, the validity window, item and area restrictions, exchange settings,
 * picture and link URLs, cost and merchant id. Every field is a boxed or reference type, so each
 * can be null when the source left it out, and no getter or setter checks or converts anything.
 * Compared with BriefCard, it adds the stock, validity and restriction details and keeps cardType
 * as a nullable Byte.
 */
package com.garreza.api.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 卡折详细VO
 */
public class CardDetail implements Serializable {
    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -1965363505121763456L;
    private Long cardId;
    private String cardName;
    /**
     * Nullable Byte here, while BriefCard takes a primitive byte, so passing a null from this
     * field to BriefCard.setCardType would throw a NullPointerException on unboxing.
     */
    private Byte cardType;
    private Byte shopType;
    private Long shopId;
    private Integer categoryId;// 分类
    private Integer denomination;// 面额
    private Integer discountRate;// 折扣率
    private String picUrl;
    //消费金对应 满多少元可用
    private Integer moneyCondition;
    //兑换券  满多少张可用
    private Integer quantityCondition;
    private String merchant;
    /**
     * limited and remainder are Long while stocks, sold and useCount are Integer, so arithmetic
     * that mixes them is done in long and narrowing back needs a cast.
     */
    private Long limited;// 限量
    private Integer useCount;// 已兑换数
    /**
     * period, timeType, start and end are stored side by side, and nothing in this class relates
     * the period type to the two dates.
     */
    private Integer period;// '有效期类型',
    private Byte timeType;
    private Date start;
    private Date end;
    private Integer stocks;// '库存',
    private Integer sold;// '售出',
    private Long remainder;// '剩余',
    /**
     * Kept as one String rather than a list, so any splitting into separate ids is up to whoever
     * reads it.
     */
    private String itemIds;// '选用产品的IDs',
    /**
     * The JSON text is stored exactly as given; this class neither parses nor validates it.
     */
    private String excludeAreas;// '排除的区域ID', JSON形式
    /**
     * Held as a String, so the note's "0 means nothing to fill in" case is a comparison with the
     * text "0", not with a number.
     */
    private String exchangeType;// '兑换奖品类型', 为空或者为0表示不需要填写
    private String exchangeValue;
    private String originalPicUrl; //原始图片地址
    private String merchantUrl;  //商家官网
    private String shareUrl; //分享链接
    
    private Long cost;
    
    private Long merchantId;
    
    /**
     * @return the cost
     */
	public Long getCost() {
		return cost;
	}

	/**
	 * @param cost the cost to set
	 */
	public void setCost(Long cost) {
		this.cost = cost;
	}

	/**
     * @return the merchantId
     */
	public Long getMerchantId() {
		return merchantId;
	}

	/**
	 * @param merchantId the merchantId to set
	 */
	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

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

    public Byte getCardType() {
        return cardType;
    }

    public void setCardType(Byte cardType) {
        this.cardType = cardType;
    }

    public Byte getShopType() {
        return shopType;
    }

    public void setShopType(Byte shopType) {
        this.shopType = shopType;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getDenomination() {
        return denomination;
    }

    public void setDenomination(Integer denomination) {
        this.denomination = denomination;
    }

    public Integer getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(Integer discountRate) {
        this.discountRate = discountRate;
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

    public Integer getQuantityCondition() {
        return quantityCondition;
    }

    public void setQuantityCondition(Integer quantityCondition) {
        this.quantityCondition = quantityCondition;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public Long getLimited() {
        return limited;
    }

    public void setLimited(Long limited) {
        this.limited = limited;
    }

    public Integer getUseCount() {
        return useCount;
    }

    public void setUseCount(Integer useCount) {
        this.useCount = useCount;
    }

    public Byte getTimeType() {
        return timeType;
    }

    public void setTimeType(Byte timeType) {
        this.timeType = timeType;
    }

    /**
     * Returns the stored Date object itself; changing it changes the start of this card's validity
     * window.
     */
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * Same sharing applies here: the returned Date is the field's own object.
     */
    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public Integer getStocks() {
        return stocks;
    }

    public void setStocks(Integer stocks) {
        this.stocks = stocks;
    }

    public Integer getSold() {
        return sold;
    }

    public void setSold(Integer sold) {
        this.sold = sold;
    }

    public Long getRemainder() {
        return remainder;
    }

    public void setRemainder(Long remainder) {
        this.remainder = remainder;
    }

    public String getItemIds() {
        return itemIds;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    public String getExcludeAreas() {
        return excludeAreas;
    }

    public void setExcludeAreas(String excludeAreas) {
        this.excludeAreas = excludeAreas;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public void setExchangeType(String exchangeType) {
        this.exchangeType = exchangeType;
    }

    public String getExchangeValue() {
        return exchangeValue;
    }

    public void setExchangeValue(String exchangeValue) {
        this.exchangeValue = exchangeValue;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	/**
	 * @return the merchantUrl
	 */
	public String getMerchantUrl() {
		return merchantUrl;
	}

	/**
	 * @param merchantUrl the merchantUrl to set
	 */
	public void setMerchantUrl(String merchantUrl) {
		this.merchantUrl = merchantUrl;
	}

	/**
	 * @return the shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * @param shareUrl the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
    
}

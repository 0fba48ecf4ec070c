/*
 * Builds the search request: keywords are required, while nick, card type, the AccessToSource
 * value and the two count fields are optional and passed through unchanged. The parameter map is
 * assembled directly, with service set to the method name, and nothing is uploaded.
 */
package com.garreza.api.request;

import com.garreza.api.GarrezaApiException;
import com.garreza.api.GarrezaHashMap;
import com.garreza.api.GarrezaRequest;
import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.response.MobileSearchResponse;
import com.garreza.api.utils.GarrezaUtils;

/**
 * 搜索
 *
 */

public class MobileSearchRequest implements GarrezaRequest<MobileSearchResponse> {
    /**
     * This request implements GarrezaRequest directly, so it needs no token and none is sent.
     */
    private Integer cardType;
    /**
     * Its parameter key is spelled AccessToSource, matching the field exactly, including the
     * leading capital.
     */
    private String  AccessToSource;
    private String  nick;
    private String  keywords;
    /**
     * merchantCount and cardCount are sent as given; no defaults or bounds are applied.
     */
    private Long    merchantCount;
    private Long    cardCount;

    public Integer getCardType() {
        return cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public String getAccessToSource() {
        return AccessToSource;
    }

    public void setAccessToSource(String accessToSource) {
        // Assigns the field without this., which works because the parameter name differs in case
        // from the field.
        AccessToSource = accessToSource;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public Long getMerchantCount() {
        return merchantCount;
    }

    public void setMerchantCount(Long merchantCount) {
        this.merchantCount = merchantCount;
    }

    public Long getCardCount() {
        return cardCount;
    }

    public void setCardCount(Long cardCount) {
        this.cardCount = cardCount;
    }

    @Override
    public String getApiMethodName() {
        return "garreza_mobile_search";
    }

    @Override
    public Class<MobileSearchResponse> getResponseClass() {
        return MobileSearchResponse.class;
    }

    @Override
    public boolean checkParams() throws GarrezaApiException {
        // Keywords judged blank by GarrezaUtils.isBlank are rejected; no other field is checked,
        // so the rest may be null.
        if (GarrezaUtils.isBlank(keywords)) {
            throw new GarrezaApiException(GarrezaErrorCode.PARAMETER_MISSING);
        }
        return true;
    }

    @Override
    public GarrezaHashMap<String, Object> getParams() {
        GarrezaHashMap<String, Object> params = new GarrezaHashMap<String, Object>();
        params.put("nick", nick);
        params.put("keywords", keywords);
        params.put("cardCount", cardCount);
        params.put("merchantCount", merchantCount);
        params.put("AccessToSource", AccessToSource);
        // cardType is an Integer here, unlike the Byte used by the favourite-list request.
        params.put("cardType", cardType);
        params.put("service", getApiMethodName());
        return params;
    }

    @Override
    public boolean isFileUpload() {
        return false;
    }

    @Override
    public byte[] getFileData() {
        return null;
    }

}

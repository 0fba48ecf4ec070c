/*
 * Carries the two result lists of a search, one of BriefCard and one of BriefMerchant, as a
 * Serializable bean.
 */
package com.garreza.api.domain;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

    /**
     * @fieldName:serialVersionUID
     * @fieldType: long
     * @Note: serialVersionUID
     */
    private static final long serialVersionUID = -2768903201884585848L;
    
    /**
     * Either list is null until its setter is called; each setter keeps the caller's list object,
     * so later changes to that list show through here.
     */
    private List<BriefCard> briefCards;
    private List<BriefMerchant> briefMerchants;
    
    public List<BriefCard> getBriefCards() {
        return briefCards;
    }
    public void setBriefCards(List<BriefCard> briefCards) {
        this.briefCards = briefCards;
    }
    public List<BriefMerchant> getBriefMerchants() {
        return briefMerchants;
    }
    public void setBriefMerchants(List<BriefMerchant> briefMerchants) {
        this.briefMerchants = briefMerchants;
    }
}

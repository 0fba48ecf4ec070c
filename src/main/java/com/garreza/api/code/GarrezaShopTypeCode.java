/*
 * Unlike the other code enums, the code here is a String, so a match against a field needs
 * equals() rather than ==. Only getters are offered; there is no lookup by code.
 */
package com.garreza.api.code;

public enum GarrezaShopTypeCode {
	/**
	 * The code is the wire value of Merchant.shopType, as text: "1" is a shop.
	 */
	SHOP( "1" , "shop"),					//店铺
	;
	
	private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private GarrezaShopTypeCode(String code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

/*
 * Pairs a numeric code with a text key. Callers read getName() to look a value up in a Message's
 * params map; there is no reverse lookup from code or name.
 */
package com.garreza.api.code;

public enum GarrezaMessageParamsCode {
	/**
	 * The names are the keys of a push Message's params.
	 */
	CARDID( 1 , "cardId"),				//卡券ID
	MERCHANTID( 2 , "merchantId"),		//商家ID
	;
	
	private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private GarrezaMessageParamsCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

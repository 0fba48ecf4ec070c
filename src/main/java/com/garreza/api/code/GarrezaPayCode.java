/*
 * Gives each payment kind a numeric code and a text name. There is no lookup method, so a caller
 * that matches a stored value compares it with getCode() itself.
 */
package com.garreza.api.code;

public enum GarrezaPayCode {
	/**
	 * Compared as text with CardDetail.exchangeType, where empty or 0 means no exchange, so
	 * the codes start at 1.
	 */
	SCORE( 1 , "score"),					//积分
	;
	
	private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    private GarrezaPayCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

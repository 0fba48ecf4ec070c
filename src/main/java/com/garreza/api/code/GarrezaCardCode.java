/*
 * Enumerates card types, each with a numeric code and a lowercase name, including the three
 * non-positive values -2, -1 and 0 ahead of the concrete types 1..7. getGarrezaCardByCode resolves
 * a code through a map filled once at class load and returns null for any code outside -2..7, so
 * callers must handle null.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaCardCode {
	EXCEPTTAOQUAN( -2 , "excepttaoquan"),
    All(-1 , "all"),
    COMPOSITE( 0 , "composite" ),
	COUPON( 1 , "coupon"),					//优惠券
	DISCOUNT( 2 , "discount"),		    	//优惠卷
	POSTAGE( 3 , "postage"),				//邮费卷
	TIERED( 4 , "tiered"),					//阶梯优惠券
	ITEM( 5 , "item"),					    //商品购物劵
	TAOQUAN( 6 , "taoquan"),				//淘券
    TAOQUANVIP( 7 ,"taoquanvip"),			//淘券vip
	;
	
	private static final Map<Integer, GarrezaCardCode> MAP = new HashMap<Integer, GarrezaCardCode>();
	
	static{
		for(GarrezaCardCode q : values()){
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    public static GarrezaCardCode getGarrezaCardByCode(int code){
        return MAP.get(code);
    }
    
    public int getCode() {
        return code;
    }

    /**
     * Lookups are unaffected by this setter, because MAP was keyed by each constant's original
     * code at class load.
     */
    public void setCode( int code ) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    private GarrezaCardCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

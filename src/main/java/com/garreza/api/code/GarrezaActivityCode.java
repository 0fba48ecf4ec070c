/*
 * Enumerates activity kinds, each with a numeric code and a display name. getGarrezaActivityByCode
 * resolves a code through a map filled once in the static block and returns null for any code
 * outside 1..3.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaActivityCode {
	COUPON(1,"卡券"),
	MERCHANT(2,"商家"),
	CUSTOM(3,"自定义");
	
	private static final Map<Integer, GarrezaActivityCode> MAP = new HashMap<Integer, GarrezaActivityCode>();
	
	static{
		for(GarrezaActivityCode q : values()){
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    public static GarrezaActivityCode getGarrezaActivityByCode(int code){
        return MAP.get(code);
    }
    
    public int getCode() {
        return code;
    }

    /**
     * Changing the code here does not update MAP, so lookups keep using the code the constant was
     * declared with.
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

    private GarrezaActivityCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

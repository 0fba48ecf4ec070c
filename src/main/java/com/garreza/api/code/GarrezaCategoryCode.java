/*
 * Enumerates product categories, each with a numeric code and a display name; lookup by code goes
 * through a map built once at class load and returns null for an unknown code such as 10.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaCategoryCode {
	ALL(0,"全部"),
	DRESS(1,"女装"),
	BEAUTY(2,"美妆"),
	ACCESSORY(3,"配饰"),
	WEAR(4,"男装"),
	SHOEANDBAG(5,"鞋包"),
	SPORTS(6,"运动"),
	FOOD(7,"食品"),
	/**
	 * Declaration order differs from code order here, with 9 before 8, so ordinal() and values()
	 * order do not match getCode(); resolve by code instead.
	 */
	DIGITAL(9,"数码"),
	OTHERS(8,"其它");
	
	private static final Map<Integer, GarrezaCategoryCode> MAP = new HashMap<Integer, GarrezaCategoryCode>();
	
	static{
		for(GarrezaCategoryCode q : values()){
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    public static GarrezaCategoryCode getGarrezaCategoryByCode(int code){
        return MAP.get(code);
    }
    
    public int getCode() {
        return code;
    }

    public void setCode( int code ) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    private GarrezaCategoryCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

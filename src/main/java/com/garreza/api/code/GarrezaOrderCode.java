/*
 * Enumerates sort orders, each pairing a numeric code with a name string. Lookup by code goes
 * through a map filled once at class load and never returns null, because any unknown code falls
 * back to DATE.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaOrderCode {
	DATE(1,"gmt_created"),
	HOT(2,"sold" ),
	DENOMINATION(3,"denomination");

	private static final Map<Integer, GarrezaOrderCode> MAP = new HashMap<Integer, GarrezaOrderCode>();
	
	static {
		for (GarrezaOrderCode q : values()) {
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    public static GarrezaOrderCode getGarrezaOrderByCode( int code ){
    	// An unknown code such as 0 or 4 resolves to DATE here, whereas the other code enums
    	// return null in that case.
    	return (MAP.get(code)==null? DATE:MAP.get(code));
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
    
    private GarrezaOrderCode(int code, String name) {
		this.code = code;
		this.name = name;
	}

}

/*
 * Enumerates account sources, each with a numeric code from 0 to 8 and a display name.
 * getGarrezaSnsCodeByCode resolves a code through a map filled once at class load and returns null
 * for any other code.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaSnsCode {
	GARREZA(0,"券搜搜"),
	TAOBAO(1,"淘宝"),
	SINA(2,"新浪"),
	QQ(3,"QQ"),
	DOUBAN(4,"豆瓣"),
	TENCENT(5,"腾讯"),
	NETEASE(6,"网易"),
	RENREN(7,"人人"),
	MSN(8,"MSN");
	
	private static final Map<Integer, GarrezaSnsCode> MAP = new HashMap<Integer, GarrezaSnsCode>();
	
	static{
		for(GarrezaSnsCode q : values()){
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    public static GarrezaSnsCode getGarrezaSnsCodeByCode(int code){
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

    private GarrezaSnsCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

/*
 * Enumerates error results, each with a numeric code from 1 to 38 and a message; the client copies
 * both into a response's error fields. Codes resolve to constants through a map built at class
 * load, and messages resolve back to codes through a linear scan that defaults to SYSTEM_ERROR.
 */
package com.garreza.api.code;

import java.util.HashMap;
import java.util.Map;

public enum GarrezaErrorCode {
	NICK_IS_EXSITS(1,"昵称已存在"),
	INVALID_TOKEN(2,"令牌错误"),
	INVALID_USER_ID(3,"用户ID错误"),
	THIS_TAOBAO_ACCOUNT_IS_BOUND(4,"该淘宝账号已被绑定"),
	PARAMETER_MISSING(5,"遗漏必填参数"),
	SYSTEM_ERROR(6,"系统错误"),
	EMAIL_HAS_BEEN_USED(7,"邮箱已被使用"),
	INVALID_ACCOUNT_OR_PASSWORD(8,"帐户与密码不符"),
	INVALID_CARD_TYPE(9,"错误的卡券类型"),
	INVALID_CATEGORY_ID(10,"错误的类目ID"),
	INVALID_ORDERBY(11,"错误的排序"),
	INVALID_CARD_ID(12,"错误的卡券ID"),
	INVALID_MERCHANT(13,"错误的商家昵称"),
	INVALID_MERCHANT_ID(14,"错误的商家ID"),
	TB_NICK_NOT_BIND(15,"淘宝账号尚未绑定"),
	EXPIRED_CARD(16,"卡券已过期"),
	EXCEED_MAX_COUNT(17,"库存量超出上限"),
	EXCEED_LIMITED(18,"淘宝账号已领取"),
	NOT_ENOUGH_SCORE(19,"积分不足"),
	EXCEED_MAX_SUB_COUNT(20,"关注数达到上限"),
	EXCEED_MAX_WORDS_LIMITED(21,"字数超过上限"),
	INVALID_EMAIL(22,"邮箱未注册"),
	NOT_ENOUGH_COIN(23,"淘金币不足"),
	THIS_SNS_IS_BOUND(24,"该账号已被绑定"),
	REMOTE_SERVER_ERROR(25,"远程调用失败"),
	ERROR_SERVICE(26,"错误的服务"),
	USER_HAS_BOUND_SNS(27,"用户已经绑定过第三方帐号"),
	INSUFFICIENT_PRIVILEGES(28,"权限不足"),
	SUCCESS(29,"调用成功"),
	ILLEGAL_KEY(30,"非法key"),
	ILLEGAL_SIGN(31,"非法签名"),
	UNKNOW_MERCHANT(32,"未知的商家（未入驻）"),
	TARGET_IS_EXSITS(33,"目标已存在（重复提交）"),
	/**
	 * The message keeps a literal {p} placeholder that nothing in this enum fills in, so a lookup
	 * by name only matches text that still contains {p}.
	 */
	ILLEGAL_PARAMETER(34,"非法的参数：{p}"),
	CATEGORY_UNKONW(35,"类目不存在"),
	INVALID_TB_NICK(36,"淘宝昵称错误"),
	TOO_MANY_REQUEST(37,"请求过于频繁"),
	SALES_HAS_PASSED(38,"卡券销售日期已过");
	
	private static final Map<Integer, GarrezaErrorCode> MAP = new HashMap<Integer, GarrezaErrorCode>();
	
	static{
		for(GarrezaErrorCode q : values()){
			MAP.put(q.getCode(), q);
		}
	}
	
	private int code;
    private String name;

    /**
     * Returns null for any code outside 1..38.
     */
    public static GarrezaErrorCode getGarrezaErrorByCode(int code){
        return MAP.get(code);
    }
    
    /**
     * Compares the given text case-insensitively with every message and keeps the code of the last
     * match. If nothing matches, it returns SYSTEM_ERROR's code 6, so an unknown string and "系统错误"
     * both yield 6. A null name matches nothing and also yields 6.
     */
    public static int getGarrezaErrorByName(String name){
    	int code=SYSTEM_ERROR.getCode();
    	for(GarrezaErrorCode q : values()){
            if( q.getName().equalsIgnoreCase( name ) ) {
                code = q.getCode();
            }
        }
        return code;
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

    private GarrezaErrorCode(int code, String name)
    {
        this.code = code;
        this.name = name;
    }
}

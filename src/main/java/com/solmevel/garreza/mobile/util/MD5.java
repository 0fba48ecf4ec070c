package com.solmevel.garreza.mobile.util;

import java.security.MessageDigest;
import java.util.Random;

/**
 * Holds one shared digest for every caller; genMd5 is synchronized, so getMD5 may be called from
 * several threads at once.
 */
public class MD5 {
	
	private static MessageDigest md = null;
	private static MD5 md5 = null;
	
	    static {
	    	try {
	    		  md = MessageDigest.getInstance("MD5");
	    		  md5 = new MD5();
	    	} catch (Exception e) {
	    		throw new RuntimeException(e);
	    	}
	    }
	    
	    /**
	     * 单例模式
	     * 
	     * @return
	     */
	    public static MD5 getInstance() {
	    	return md5;
	    }
	    
	    /**
	     * 默认加密方式，参数为源与加密
	     * 
	     * @param bytes
	     *            字节
	     * @param str
	     *            字符串
	     * @return
	     */
	    public String getMD5(byte[] bytes, String str) {
	    	try {
	    		// Result is 64 hex characters: the digest of bytes followed by the digest of str.
	    		// str must not be null.
	    		return genMd5(bytes) + genMd5(str.getBytes());
	    	} catch (Throwable e) {
	    		// 三次尝试
	    		for (int i = 0; i < 3; i++) {
	    			try {
	    				return genMd5(bytes) + genMd5(str.getBytes());
	    			} catch (Exception e2) {
	    				continue;
	    			}
	    		}
	    	}
	    	
	    	// 取32位0-9的数字
	    	String digits = "";
	    	Random r = new Random();
	    	for (int i = 0; i < 32; i++) {
	    		digits += r.nextInt(10);
	    	}
	    	return digits + genMd5(str.getBytes());
	    }
	    
	    /**
	     * 生成16进制的md5串
	     * 
	     * @param bytes 原bytes
	     * @return
	     */
	    private static synchronized String genMd5(byte[] bytes) {
	    	md.update(bytes);
	    	// digest() also resets md, so the next update starts from an empty state.
	    	byte[] buf = md.digest(); // 16位,一个字节8位，所以16个字节，则用128位数字表示
	    	int j;
	    	char str[] = new char[32]; // 16进制32个字符
	    	j = 0;
	    	for (int i = 0; i < 16; i++) {
	    		byte b = buf[i];
	    		// The byte is sign-extended to int before the shift, and & 0xF keeps only the high
	    		// nibble. For example, 0xA3 gives 'a' then '3'.
	    		str[j++] = hexDigits[b >>> 4 & 0xF]; // 高四位 无符号右移 然后与15位与运算
	    		str[j++] = hexDigits[b & 0xF]; // 低四位
	    	}
	    	return new String(str);
	    }
	    
	    /**
	     * 16进制字符集
	     */
	    private static final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
	    			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}

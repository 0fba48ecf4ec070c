/*
 * Carries the account data of the logged-in user: flags, score, token, nicknames, contact details
 * and the lists of card, favourite and subscription ids. AccountEditActivity builds one from a
 * server account response plus the caller's token and user id, and hands it to UserManager for
 * local storage. It reads the record back to fill its form. The class holds no logic beyond
 * getters, setters and toString.
 */
package com.solmevel.garreza.mobile.module;

import java.util.List;

/**
 * 登陆后的用户信息
 * */
public class UserDO {

	//登陆用户状态
    private boolean isRegister;
    //账户类型
    private int accountType;
    //个人积分
    private Long score;
    //令牌
    private String token;
    //淘宝昵称
    private String tbNick;
    //是否淘宝绑定
    private boolean isTaobaoBound;
    
    private String avatar;
    private String mail;
    private String nick;
    /**
     * These lists are stored as passed, without copying, so later changes to the caller's list
     * show through here; any of them may be null.
     */
    private List<Long> myCardIds;
    private List<Long> myFavIds;
    private List<Long> mySubIds;
    
    private Long userId;

	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public List<Long> getMyCardIds() {
		return myCardIds;
	}
	public void setMyCardIds(List<Long> myCardIds) {
		this.myCardIds = myCardIds;
	}
	public List<Long> getMyFavIds() {
		return myFavIds;
	}
	public void setMyFavIds(List<Long> myFavIds) {
		this.myFavIds = myFavIds;
	}
	public List<Long> getMySubIds() {
		return mySubIds;
	}
	public void setMySubIds(List<Long> mySubIds) {
		this.mySubIds = mySubIds;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public boolean isRegister() {
		return isRegister;
	}
	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}
	public int getAccountType() {
		return accountType;
	}
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}
	public Long getScore() {
		return score;
	}
	public void setScore(Long score) {
		this.score = score;
	}
	public String getTbNick() {
		return tbNick;
	}
	public void setTbNick(String tbNick) {
		this.tbNick = tbNick;
	}
	public boolean isTaobaoBound() {
		return isTaobaoBound;
	}
	public void setTaobaoBound(boolean isTaobaoBound) {
		this.isTaobaoBound = isTaobaoBound;
	}
	
	/**
	 * Fields are written in a fixed order, separated by commas, and null values print as "null".
	 * Each list prints with its own toString inside an extra pair of brackets, so ids 1 and 2 give
	 * "myCardIds:[[1, 2]]". The mail field is not part of the output.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("accountType:" + this.accountType + ",")
		.append("score:" + this.score + ",")
		.append("token:" + this.token + ",")
		.append("tbNick:" + this.tbNick + ",")
		.append("isTaobaoBound:" + this.isTaobaoBound + ",")
		.append("avatar:" + this.avatar + ",")
		.append("isRegister:" + this.isRegister + ",")
		.append("myCardIds:["+ this.myCardIds + "],")
		.append("myFavIds:["+ this.myFavIds+ "],")
		.append("mySubIds:["+ this.mySubIds + "],")
		.append("userId:" + this.userId + ",")
		.append("nick:" + this.nick);
		return sb.toString();
	}
    
}
